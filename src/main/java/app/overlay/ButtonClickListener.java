/*
 * Click listener shared by two PauseOverlay buttons: kind 0 hides the overlay and runs onCancel,
 * any other kind hides it and runs onConfirm. Both paths go through hide, which receives the
 * callback to run.
 */
package app.overlay;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final PauseOverlay owner;
    public final int kind;

    public ButtonClickListener(PauseOverlay owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                PauseOverlay self = this.owner;
                self.hide(self.onCancel);
                return;
            }
            default: {
                PauseOverlay self = this.owner;
                self.hide(self.onConfirm);
                return;
            }
        }
    }
}
