/*
 * Holds immutable counts of interruptions, opens and cancels for one package name. Two stats are
 * equal only when the package and all three counts match, and hashCode mixes the same four values,
 * which lets stats be compared or kept in hash-based collections by value.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;

public final class AppStat {
    public final String packageName;
    public final int interruptions;
    public final int opens;
    public final int cancels;

    public AppStat(String packageName, int interruptions, int opens, int cancels) {
        // packageName must be non-null; hashCode below calls packageName.hashCode without a null
        // check.
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        this.packageName = packageName;
        this.interruptions = interruptions;
        this.opens = opens;
        this.cancels = cancels;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof AppStat)) {
            return false;
        }

        AppStat otherStat = (AppStat) other;

        if (!Intrinsics.areEqual(this.packageName, otherStat.packageName)) {
            return false;
        }

        if (this.interruptions != otherStat.interruptions) {
            return false;
        }

        if (this.opens != otherStat.opens) {
            return false;
        }

        return this.cancels == otherStat.cancels;
    }

    @Override
    public final int hashCode() {
        // Example: with a package hash h and counts 1, 2, 3 the result is ((h * 31 + 1) * 31 + 2)
        // * 31 + 3, since Integer.hashCode returns the int itself.
        int result = this.packageName.hashCode() * 31;
        result = (result + Integer.hashCode(this.interruptions)) * 31;
        result = (result + Integer.hashCode(this.opens)) * 31;
        return result + Integer.hashCode(this.cancels);
    }

    @Override
    public final String toString() {
        return "AppStat(packageName=" + this.packageName + ", interruptions=" + this.interruptions + ", opens=" + this.opens + ", cancels=" + this.cancels + ")";
    }
}
