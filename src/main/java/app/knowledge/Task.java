/*
 * Holds a task's on string, a one-character visibility flag, its what text and a date index, with
 * equality, hashing and a text form built over all four fields.
 */
package app.knowledge;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringBuilders;

public final class Task {
    public String on;
    public char visibility;
    public final String what;
    public int dateIndex;

    /**
     * A null on or what is rejected with an exception; visibility and dateIndex accept any value.
     */
    public Task(String on, char visibility, String what, int dateIndex) {
        if (on == null) {
            Intrinsics.throwNpe("on");
            throw null;
        }
        if (what == null) {
            Intrinsics.throwNpe("what");
            throw null;
        }
        this.on = on;
        this.visibility = visibility;
        this.what = what;
        this.dateIndex = dateIndex;
    }

    /**
     * Two tasks are equal when all four fields match. Because on, visibility and dateIndex can be
     * reassigned, changing one alters the equality and the hash of a task already stored in a hash
     * set or map.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Task) {
                Task other = (Task) o;
                if (Intrinsics.areEqual(this.on, other.on) && this.visibility == other.visibility && Intrinsics.areEqual(this.what, other.what) && this.dateIndex == other.dateIndex) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String on = this.on;
        int result = ((on != null ? on.hashCode() : 0) * 31 + Character.hashCode(this.visibility)) * 31;
        String what = this.what;
        return (result + (what != null ? what.hashCode() : 0)) * 31 + Integer.hashCode(this.dateIndex);
    }

    @Override
    public String toString() {
        return StringBuilders.newBuilder("Task(on=").append(this.on).append(", visibility=").append(this.visibility).append(", what=").append(this.what).append(", dateIndex=").append(this.dateIndex).append(")").toString();
    }
}
