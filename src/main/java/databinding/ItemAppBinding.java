/*
 * Stores the root and the three row views exactly as passed, with no lookup. Whoever builds it
 * must already have found the icon, label and switch under that same root.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Binding of one app row (layout item_app).
 */
public final class ItemAppBinding {
    public final LinearLayout root;
    public final ImageView appIcon;
    public final TextView appLabel;
    public final MaterialSwitch appSwitch;

    public ItemAppBinding(LinearLayout root, ImageView appIcon, TextView appLabel, MaterialSwitch appSwitch) {
        this.root = root;
        this.appIcon = appIcon;
        this.appLabel = appLabel;
        this.appSwitch = appSwitch;
    }
}
