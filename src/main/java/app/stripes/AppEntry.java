/*
 * Holds one app listed in a stripe: its name, an optional alias, a summary and whether it is
 * installed, with value equality over all four fields.
 */
package app.stripes;

import kotlin.jvm.internal.Intrinsics;

public final class AppEntry {
    public String appName;
    public String alias;
    public String summary;
    public boolean exists;

    /**
     * A defaults value of 15 sets all four bits, giving appName "", alias null, summary "" and
     * exists false; 0 keeps every argument as passed.
     */
    public AppEntry(String appName, String alias, String summary, boolean exists, int defaults) {
        // Each set bit of defaults replaces the matching argument with its default value
        if ((defaults & 1) != 0) {
            appName = "";
        }
        if ((defaults & 2) != 0) {
            alias = null;
        }
        if ((defaults & 4) != 0) {
            summary = "";
        }
        if ((defaults & 8) != 0) {
            exists = false;
        }
        // After defaults are applied, appName and summary must be non-null or the constructor
        // throws; alias alone may stay null.
        if( appName == null ) {
            Intrinsics.throwNpe("appName");
            throw null;
        }
        if( summary == null ) {
            Intrinsics.throwNpe("summary");
            throw null;
        }

        this.appName = appName;
        this.alias = alias;
        this.summary = summary;
        this.exists = exists;
    }

    /**
     * Same as passing every default, as loadStripes does before filling the fields one by one.
     */
    public AppEntry() {
        this(null, null, null, false, 15);
    }

    public boolean equals(Object obj) {
        return this == obj ? true : ((obj instanceof AppEntry) && Intrinsics.areEqual(this.appName, ((AppEntry) obj).appName) && Intrinsics.areEqual(this.alias, ((AppEntry) obj).alias) && Intrinsics.areEqual(this.summary, ((AppEntry) obj).summary) && this.exists == ((AppEntry) obj).exists);
    }

    /**
     * Combines the fields in declaration order with factor 31, counting a null string as 0 and
     * exists as 1 or 0, so equal entries hash alike.
     */
    public int hashCode() {
        String str = this.appName;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.alias;
        hashCode = ((hashCode + (str2 != null ? str2.hashCode() : 0)) * 31);
        String str3 = this.summary;
        hashCode = ((hashCode + (str3 != null ? str3.hashCode() : 0)) * 31);
        return hashCode + (this.exists ? 1 : 0);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("AppEntry(appName=");
        stringBuilder.append(this.appName);
        stringBuilder.append(", alias=");
        stringBuilder.append(this.alias);
        stringBuilder.append(", summary=");
        stringBuilder.append(this.summary);
        stringBuilder.append(", exists=");
        stringBuilder.append(this.exists);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
