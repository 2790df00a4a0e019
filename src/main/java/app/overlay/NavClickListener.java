/*
 * On any click, whatever view it comes from, finishes the activity held since construction, so one
 * instance can close that screen from every view it is set on.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

/**
 * Toolbar navigation click (kind 4, the only one): closes the activity.
 */
public final class NavClickListener implements View.OnClickListener {
    public final Activity activity;

    public NavClickListener(int kind, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
