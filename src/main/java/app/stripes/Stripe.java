/*
 * Holds one stripe: a title, the app entries under it and a color int, compared by value using the
 * list's own equality.
 */
package app.stripes;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Stripe {
    public String title;
    public List<app.stripes.AppEntry> appEntries;
    public int color;
    
    /**
     * title and appEntries must be non-null or the constructor throws; the list reference is
     * stored as passed, so later changes to that list show in the stripe.
     */
    public Stripe(String title, List<AppEntry> appEntries, int color) {
        if (title == null) {
            Intrinsics.throwNpe("title");
            throw null;
        }
        if (appEntries == null) {
            Intrinsics.throwNpe("appEntries");
            throw null;
        }

        this.title = title;
        this.appEntries = appEntries;
        this.color = color;
     }

    public final List<app.stripes.AppEntry> getAppEntries() {
        return this.appEntries;
    }

    /**
     * Stripes are equal only when titles, entry lists and colors all match, and List equality
     * compares elements in order.
     */
    public boolean equals(Object obj) {
        return this == obj ? true : ((obj instanceof Stripe) && Intrinsics.areEqual(this.title, ((Stripe) obj).title) && Intrinsics.areEqual(this.appEntries, ((Stripe) obj).appEntries) && this.color == ((Stripe) obj).color);
    }

    public int hashCode() {
        String str = this.title;
        return ((((str != null ? str.hashCode() : 0) * 31) + (this.appEntries != null ? this.appEntries.hashCode() : 0)) * 31) + Integer.hashCode(this.color);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Stripe(title=");
        stringBuilder.append(this.title);
        stringBuilder.append(", appEntries=");
        stringBuilder.append(this.appEntries);
        stringBuilder.append(", color=");
        stringBuilder.append(this.color);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
