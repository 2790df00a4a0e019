/*
 * AppListLoader posts this to the UI thread. run replaces items first, so filterApps works on the
 * new list; it passes an empty string when the field's getText returns null.
 */
package ui;

import android.text.Editable;

import com.google.android.material.textfield.TextInputEditText;
import com.valvitor.pause.AppsActivity;

import java.util.List;

/**
 * Runs on the UI thread once the apps are loaded (kind 5, the only one): gives the screen its
 * items and shows them through the search typed so far.
 */
public final class ShowAppsTask implements Runnable {
    public final AppsActivity activity;
    public final List entries;

    public ShowAppsTask(AppsActivity activity, int kind, List entries) {
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public final void run() {
        activity.items = entries;
        // The cast requires detailView on this screen to be a TextInputEditText; any other view
        // there throws ClassCastException.
        Editable query = ((TextInputEditText) activity.binding.detailView).getText();
        AppsActivity.filterApps(activity, query != null ? query.toString() : "");
    }
}
