/*
 * Holds a LinearLayout root, five slots typed only as View, and an int kind. It does no lookup or
 * casting, so each user casts a slot back to the view it put there; the apps screen, for example,
 * casts detailView to TextInputEditText.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Binding of the apps screen (kind 2) and the stats screen (kind 3); each screen puts its own
 * views in the slots and casts them back.
 */
public final class ActivityBinding {
    public final LinearLayout root;
    public final View mainView;
    public final View secondaryView;
    public final View extraView;
    public final View detailView;
    public final View toolbar;
    public final int kind;

    public ActivityBinding(LinearLayout root, View mainView, View secondaryView, View extraView, View detailView, View toolbar,
            int kind) {
        this.root = root;
        this.mainView = mainView;
        this.secondaryView = secondaryView;
        this.extraView = extraView;
        this.detailView = detailView;
        this.toolbar = toolbar;
        this.kind = kind;
    }
}
