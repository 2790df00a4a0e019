/*
 * Refilters the apps list on every edit by passing the whole current text to
 * AppsActivity.filterApps; the before and during hooks are not needed and do nothing.
 */
package app.overlay;

import android.text.Editable;
import android.text.TextWatcher;

import com.valvitor.pause.AppsActivity;

public final class SearchWatcher implements TextWatcher {
    public final AppsActivity activity;

    public SearchWatcher(AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // A null Editable is treated as an empty query.
        String text = s != null ? s.toString() : null;
        if (text == null) {
            text = "";
        }

        AppsActivity.filterApps(activity, text);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
