/*
 * Regex helpers for post HTML: IMAGE_PATTERN finds img tags and CAPTION_PATTERN takes out caption
 * text in group 1. CAROUSEL_CONTROLS is the fixed previous and next markup for the carousel, and
 * ImageEntry holds one image's tag, end offset and caption.
 */
package app.ui.html;

import java.util.regex.Pattern;

/**
 * Finds the images of a post and their captions, for the image snackbar and the carousel.
 */
public final class ContentChecker {

    /** One img tag, attributes included. */
    public static final Pattern IMAGE_PATTERN = Pattern.compile("<\\s*img\\s[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * A figcaption, or an element whose class names a WordPress caption (wp-caption-text,
     * gallery-caption, tiled-gallery-caption); group 1 is the caption text.
     */
    public static final Pattern CAPTION_PATTERN = Pattern.compile(
            "(?:<\\s*figcaption[^>]*>|<\\s*(?:p|div|dd|span)\\s[^>]*class\\s*=\\s*\"[^\"]*(?:caption-text|gallery-caption)[^\"]*\"[^>]*>)"
                    + "\\s*(.*?)\\s*<\\s*/\\s*(?:figcaption|p|div|dd|span)\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Bootstrap 3 previous / next controls of the carousel with id "myC". */
    public static final String CAROUSEL_CONTROLS =
            "<a class=\"left carousel-control\" href=\"#myC\" role=\"button\" data-slide=\"prev\">"
                    + "<span class=\"glyphicon glyphicon-chevron-left\" aria-hidden=\"true\"></span>"
                    + "<span class=\"sr-only\">Previous</span></a>"
                    + "<a class=\"right carousel-control\" href=\"#myC\" role=\"button\" data-slide=\"next\">"
                    + "<span class=\"glyphicon glyphicon-chevron-right\" aria-hidden=\"true\"></span>"
                    + "<span class=\"sr-only\">Next</span></a>";

    /**
     * Never instantiated; every member is static.
     */
    private ContentChecker() {
    }

    /**
     * Reports whether the content has at least one img tag.
     */
    public static boolean containsImages(String content) {
        // find() looks anywhere in the text, so "x <IMG src=a> y" matches (case is ignored).
        // "<img>" with no space before the closing bracket does not match. A null content throws.
        return IMAGE_PATTERN.matcher(content).find();
    }

    /** An image of the carousel: its tag, where the tag ends, and its caption (null for none). */
    public static class ImageEntry {
        /**
         * The img tag as it was matched, attributes included.
         */
        public String html;
        /**
         * An offset into the post content, kept together with the tag it belongs to.
         */
        public int end;
        public String caption;
    }
}
