/*
 * Returns the source's title unchanged; a null source throws NullPointerException.
 */
package app.knowledge;

public final class TitleUtils {
    private TitleUtils() {
    }

    public static String displayTitle(TitleSource source) {
        return source.getTitle();
    }
}
