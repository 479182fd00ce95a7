/*
 * Helpers for posts and sites: locating a post in a list, turning a hashtag into a blog host and
 * https URL, picking a numeric category code from a title by case-insensitive patterns, and
 * building an HTML info panel for a site. A null argument for a non-null parameter is rejected
 * with an exception before any work is done. The patterns are compiled once in the static
 * initializer and shared by every call.
 */
package app.knowledge;

import android.text.TextUtils;

import app.model.Post;
import app.model.Site;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import app.util.StringBuilders;

import java.util.List;

public final class PostUtils {
    public static final Regex ABOUT = new Regex("about", RegexOption.IGNORE_CASE);
    public static final Regex CONTACT;
    public static final Regex QUESTION;
    public static final Regex REMINDER;
    public static final Regex PHOTO;

    /**
     * Returns the position of the first post whose postId equals postId, or -1 when none does.
     */
    public static final int indexOfPost(List<Post> posts, long postId) {
        if (posts == null) {
            Intrinsics.throwNpe("posts");
            throw null;
        }
        int index = 0;
        for (Post post : posts) {
            if (post.postId == postId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static final String blogHost(String hashTag) {
        if (hashTag == null) {
            Intrinsics.throwNpe("hashTag");
            throw null;
        }
        // A hashtag without a dot is a bare blog name and gets its hosting domain appended
        if (!StringsKt.contains(hashTag, ".", false)) {
            // In a dotless hashtag, every plus is replaced by an alternate host suffix, so name+
            // becomes name followed by that suffix; a hashtag without a plus gets the default
            // suffix appended.
            if (StringsKt.contains(hashTag, "+", false)) {
                return StringsKt.replace(hashTag, "+", ".home.blog", false);
            }
            return StringBuilders.concat(hashTag, ".wordpress.com");
        }
        // A hashtag with a dot is taken as a full host and returned unchanged.
        return hashTag;
    }

    public static final String blogUrl(String hashTag) {
        if (hashTag != null) {
            return StringBuilders.newBuilder("https://").append(blogHost(hashTag)).toString();
        }
        Intrinsics.throwNpe("hashTag");
        throw null;
    }

    /**
     * Tests the patterns in a fixed priority and returns the first hit's code: QUESTION 8, ABOUT
     * 5, CONTACT 6, REMINDER 9, PHOTO 10, otherwise 7. Matching is by substring, so About our
     * photo gallery gives 5 and Contact FAQ gives 8.
     */
    public static final int categoryForTitle(String title) {
        if (title == null) {
            Intrinsics.throwNpe("title");
            throw null;
        }
        if (QUESTION.containsMatchIn(title)) {
            return 8;
        }
        if (ABOUT.containsMatchIn(title)) {
            return 5;
        }
        if (CONTACT.containsMatchIn(title)) {
            return 6;
        }
        return REMINDER.containsMatchIn(title) ? 9 : PHOTO.containsMatchIn(title) ? 10 : 7;
    }

    public static final String siteInfoPanel(Site site, String tableHtml, String footNote, String relatedBlogNamesHtml) {
        if (site == null) {
            Intrinsics.throwNpe("site");
            throw null;
        }
        if (tableHtml == null) {
            Intrinsics.throwNpe("tableHtml");
            throw null;
        }
        if (footNote == null) {
            Intrinsics.throwNpe("footNote");
            throw null;
        }
        if (relatedBlogNamesHtml != null) {
            // Alias, name and description are HTML-escaped, while tableHtml, footNote and
            // relatedBlogNamesHtml are appended as given, so callers must pass finished markup.
            return StringBuilders.newBuilder("<div class=\"panel panel-primary\"><div class=\"panel-heading\">!!info-sign!! ").append(htmlText(site.alias)).append("</div><div class=\"panel-body\">").append("<h5>" + htmlText(site.name) + "</h5><p class=\"text-muted text-left\">\u2014 " + htmlText(site.description) + "</p>").append("</div>").append(tableHtml).append("</div>").append(footNote).append(relatedBlogNamesHtml).toString();
        }
        Intrinsics.throwNpe("relatedBlogNamesHtml");
        throw null;
    }

    /**
     * Escapes markup characters with TextUtils.htmlEncode and passes null through unchanged.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    static {
        CONTACT = new Regex("contact", RegexOption.IGNORE_CASE);
        QUESTION = new Regex("\\?|faq|question|why", RegexOption.IGNORE_CASE);
        REMINDER = new Regex("reminder", RegexOption.IGNORE_CASE);
        PHOTO = new Regex("camera|photo|gallery|gallary|landscape|picture", RegexOption.IGNORE_CASE);
    }
}
