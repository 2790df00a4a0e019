/*
 * Holds one app row's data: package name, display label, icon and a mutable blocked flag that
 * ToggleListener flips in place. Equality, hashing and toString cover all four fields, so two
 * entries match only if the blocked state matches too.
 */
package app.overlay;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class AppEntry {
    public final String packageName;
    public final String label;
    public final Drawable icon;
    public boolean blocked;

    public AppEntry(String packageName, String label, Drawable icon, boolean blocked) {
        // Only label is checked for null here, yet hashCode calls packageName.hashCode and
        // icon.hashCode directly, so both must be non-null for hashing to work.
        Intrinsics.checkNotNullParameter(label, "label");
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.blocked = blocked;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppEntry)) return false;
        AppEntry otherEntry = (AppEntry) other;
        if (!Intrinsics.areEqual(this.packageName, otherEntry.packageName))
            return false;
        if (!Intrinsics.areEqual(this.label, otherEntry.label))
            return false;
        if (!Intrinsics.areEqual(this.icon, otherEntry.icon))
            return false;
        return this.blocked == otherEntry.blocked;
    }

    @Override
    public final int hashCode() {
        // Computes ((packageName * 31 + label) * 31 + icon) * 31 + blocked from the field hashes,
        // so flipping blocked changes the result.
        return ((this.icon.hashCode() + ((this.label.hashCode() + (this.packageName.hashCode() * 31)) * 31)) * 31) + Boolean.hashCode(this.blocked);
    }

    @Override
    public final String toString() {
        return "AppEntry(packageName=" + this.packageName + ", label=" + this.label + ", icon=" + this.icon + ", blocked=" + this.blocked + ")";
    }
}
