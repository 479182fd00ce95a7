/*
 * A check for whether a name is rejected; each filter decides how.
 */
package app.settings.filter;

/**
 * A set of names that a filter rejects.
 */
public interface Blocklist {
    boolean contains(String name);
}
