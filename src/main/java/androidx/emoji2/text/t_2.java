package androidx.emoji2.text;

import android.view.View;

/**
 * Binding of one app row: a is the root, b the icon, c the label, d the switch.
 */
public final class t_2 {
    public final View a;
    public final View b;
    public final View c;
    public final View d;

    public t_2(View a, View b, View c, View d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
