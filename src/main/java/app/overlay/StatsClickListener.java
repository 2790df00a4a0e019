/*
 * Click listener for two StatsActivity buttons. Kind 0 closes the activity. Any other kind asks
 * for confirmation in a dialog whose positive button runs the stats reset in DialogClickListener
 * kind 2.
 */
package app.overlay;

import android.view.View;

import com.valvitor.pause.R;
import com.valvitor.pause.StatsActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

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

                dialog.setTitle(R.string.stats_reset_title);
                dialog.setMessage(R.string.stats_reset_message);

                // Kind 2 makes DialogClickListener cast the owner to StatsActivity, which this
                // activity is.
                DialogClickListener resetAction = new DialogClickListener(this.activity, 2);

                dialog.setPositiveButton(R.string.stats_reset_confirm, resetAction);
                // A null listener means the negative button only closes the dialog and changes
                // nothing.
                dialog.setNegativeButton(R.string.stats_reset_cancel, null);

                dialog.create().show();
                return;
            }
        }
    }
}
