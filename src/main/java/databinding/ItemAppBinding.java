package databinding;

import android.view.View;

/**
 * Binding of one app row (layout item_app).
 */
public final class ItemAppBinding {
    public final View root;
    public final View appIcon;
    public final View appLabel;
    public final View appSwitch;

    public ItemAppBinding(View root, View appIcon, View appLabel, View appSwitch) {
        this.root = root;
        this.appIcon = appIcon;
        this.appLabel = appLabel;
        this.appSwitch = appSwitch;
    }
}
