/*
 * Key listener for a PauseOverlay that hides it and runs its onCancel callback when the back key
 * comes up; other keys are left alone.
 */
package app.overlay;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements View.OnKeyListener {
    public final PauseOverlay owner;

    public BackKeyListener(PauseOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        PauseOverlay self = this.owner;
        // releasing the back key cancels
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The down event of the back key falls through to false, so only the up event is
            // consumed and hides the overlay.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                self.hide(self.onCancel);
                return true;
            }
        }
        return false;
    }
}
