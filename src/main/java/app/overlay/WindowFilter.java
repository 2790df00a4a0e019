/*
 * Supplies two shared single-argument functions over accessibility windows, picked by kind.
 * applicationWindowFilter returns whether a window is an application window that is not shown
 * picture-in-picture. packageNameMapper returns the package name of a window's root node as a
 * String, or null when there is none.
 */
package app.overlay;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WindowFilter extends Lambda implements Function1 {
    public static final WindowFilter applicationWindowFilter = new WindowFilter(1, 0);
    public static final WindowFilter packageNameMapper = new WindowFilter(1, 1);
    public final int kind;

    public WindowFilter(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                // application windows that are not in picture-in-picture mode
                AccessibilityWindowInfo win = (AccessibilityWindowInfo) arg;
                // isInPictureInPictureMode exists from API 26 (O), so on older releases only the
                // window type is checked.
                return win.getType() == AccessibilityWindowInfo.TYPE_APPLICATION
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !win.isInPictureInPictureMode());
            default:
                AccessibilityWindowInfo it = (AccessibilityWindowInfo) arg;
                AccessibilityNodeInfo root = it.getRoot();
                // getRoot can return null and a node may have no package name; either case gives
                // null, so a caller that maps windows must accept null results.
                if (root != null) {
                    CharSequence packageName = root.getPackageName();
                    if (packageName != null) {
                        return packageName.toString();
                    }
                }
                return null;
        }
    }
}
