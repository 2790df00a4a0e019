/*
 * Shows whole seconds left on a PauseOverlay, ticking every 100 ms and writing into the owner's
 * countdown text. When time runs out it shows 0 and fades in the finish view over 300 ms.
 */
package app.overlay;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import databinding.CountdownBinding;

public final class ExpiryCountdown extends CountDownTimer {
    public final PauseOverlay owner;

    public ExpiryCountdown(PauseOverlay owner, long delayMillis) {
        // A 100 ms interval lets the shown second change close to each boundary instead of lagging
        // by up to a second.
        super(delayMillis, 100L);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        CountdownBinding binding = owner.binding;

        binding.countdownText.setText("0");
        binding.finishView.setAlpha(0.0f);
        binding.finishView.setVisibility(View.VISIBLE);
        binding.finishView.animate().alpha(1.0f).setDuration(300L).start();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        CountdownBinding binding = owner.binding;

        // Rounds up: 2,350 ms left gives ceil(2.35) = 3, so a number is shown until its whole
        // second has passed.
        int rawTime = (int) Math.ceil(millisUntilFinished / 1000.0);
        TextView countLabel = binding.countdownText;

        // Covers a tick with 0 ms left, so the tick display never drops below 1 and "0" appears
        // only from onFinish.
        if (rawTime < 1) {
            rawTime = 1;
        }

        String countText = String.valueOf(rawTime);
        countLabel.setText(countText);
    }
}
