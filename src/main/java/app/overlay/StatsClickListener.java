package app.overlay;

import android.view.View;

import com.valvitor.pause.StatsActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Kind 0 closes the stats screen. Any other kind asks for confirmation before a reset.
 */
public final class StatsClickListener implements View.OnClickListener {
    public final StatsActivity activity;
    public final int kind;

    public StatsClickListener(StatsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                this.activity.finish();
                return;
            }
            default: {

                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this.activity);

                dialog.setTitle(2131689678);
                dialog.setMessage(2131689675);

                // Kind 2 performs the reset. The negative button has no listener, so it only
                // closes the dialog.
                DialogClickListener resetAction = new DialogClickListener(this.activity, 2);

                dialog.setPositiveButton(2131689677, resetAction);
                dialog.setNegativeButton(2131689676, null);

                dialog.create().show();
                return;
            }
        }
    }
}
