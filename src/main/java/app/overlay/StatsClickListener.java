package app.overlay;

import android.view.View;

import com.valvitor.pause.StatsActivity;

import compat.DialogParams;
import dialogs.DialogBuilder;
import internal.Intrinsics;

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
                int flags = StatsActivity.DEFAULT_FLAG;
                StatsActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                this.activity.finish();
                return;
            }
            default: {
                int flags = StatsActivity.DEFAULT_FLAG;
                StatsActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                DialogBuilder dialog = new DialogBuilder(this.activity);
                DialogParams factory = (DialogParams) dialog.params;

                factory.title = factory.context.getText(2131689678);
                factory.message = factory.context.getText(2131689675);

                // Kind 2 performs the reset. The negative button has no listener, so it only
                // closes the dialog.
                DialogClickListener resetAction = new DialogClickListener(this.activity, 2);

                factory.positiveText = factory.context.getText(2131689677);
                factory.positiveListener = resetAction;
                factory.negativeText = factory.context.getText(2131689676);
                factory.negativeListener = null;

                dialog.create().show();
                return;
            }
        }
    }
}
