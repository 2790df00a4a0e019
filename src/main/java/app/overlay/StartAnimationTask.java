/*
 * Runnable that drives a PauseOverlay, with kind choosing the action. Kind 0 fades in the content
 * over 250 ms, starts an endless pulse on the pulse view and starts an ExpiryCountdown for the
 * owner's seconds, keeping it in the owner's countDownTimer field. Any other kind calls the
 * owner's dismiss.
 */
package app.overlay;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import databinding.CountdownBinding;

public final class StartAnimationTask implements Runnable {
    public final PauseOverlay owner;
    public final int kind;

    public StartAnimationTask(PauseOverlay owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CountdownBinding binding = owner.binding;

                binding.contentView.animate().alpha(1.0f).setDuration(250L).start();

                // Scales both axes from 0.72 to full size, with both pivots at half the view's own
                // size so it grows about its centre.
                Animation pulse = new ScaleAnimation(
                        0.72f, 1.0f, 0.72f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                );

                pulse.setDuration(5000L);
                pulse.setRepeatCount(Animation.INFINITE);
                // REVERSE with INFINITE repeats makes it grow then shrink, 5 s each way, so one
                // full cycle takes 10 s.
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setInterpolator(new AccelerateDecelerateInterpolator());
                binding.pulseView.startAnimation(pulse);

                // For example, 10 seconds give a 10000 ms countdown.
                long waitTime = owner.seconds * 1000L;
                // start returns the timer itself, so the owner keeps a reference to the running
                // countdown.
                owner.countDownTimer = new ExpiryCountdown(owner, waitTime).start();
                return;
            }
            default: {
                owner.dismiss();
                return;
            }
        }
    }
}
