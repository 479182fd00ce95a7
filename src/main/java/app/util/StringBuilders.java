/*
 * Static helpers around StringBuilder; appendAndBuild changes the builder it is given, so repeated
 * calls add to the same text.
 */
package app.util;

/**
 * Small helpers for building strings step by step.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    /** A new builder holding the given start text. */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Appends the value and the suffix, and returns the built text. */
    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        // Example: newBuilder("a"), then ("b", "/") gives "ab/", and a second call with ("c", "/")
        // gives "ab/c/".
        return builder.toString();
    }

    /** The parts joined in order. */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // A null part adds the text "null".
            builder.append(part);
        }
        return builder.toString();
    }
}
