package app.knowledge;

import android.text.TextUtils;

import app.model.Post;
import app.model.Site;
import common.DbUtils;
import kotlin.jvm.internal.Intrinsics;
import support.StringHelper;

import java.util.List;

public final class PostUtils {
    public static final h.j.h_2 ABOUT = new h.j.h_2("about", h.j.i.IGNORE_CASE);
    public static final h.j.h_2 CONTACT;
    public static final h.j.h_2 QUESTION;
    public static final h.j.h_2 REMINDER;
    public static final h.j.h_2 PHOTO;

    /**
     * Returns the position of the first post whose externalId equals postId, or -1 when none does.
     */
    public static final int indexOfPost(List<Post> posts, long postId) {
        if (posts == null) {
            Intrinsics.throwParameterIsNullException("posts");
            throw null;
        }
        int index = 0;
        for (Post post : posts) {
            if (post.externalId == postId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static final String blogHost(String hashTag) {
        if (hashTag == null) {
            Intrinsics.throwParameterIsNullException("hashTag");
            throw null;
        }
        // A hashtag without a dot is a bare blog name and gets its hosting domain appended
        if (!h.j.m.a(hashTag, ".", false)) {
            // A bare name containing "+" gets the home.blog form instead of wordpress.com.
            if (DbUtils.contains(hashTag, "+", false, 2)) {
                return DbUtils.replace(hashTag, "+", ".home.blog", false, 4);
            }
            return StringHelper.concat(hashTag, ".wordpress.com");
        }
        return hashTag;
    }

    public static final String blogUrl(String hashTag) {
        if (hashTag != null) {
            return StringHelper.builder("https://").append(blogHost(hashTag)).toString();
        }
        Intrinsics.throwParameterIsNullException("hashTag");
        throw null;
    }

    public static final int categoryForTitle(String title) {
        if (title == null) {
            Intrinsics.throwParameterIsNullException("title");
            throw null;
        }
        // Checks run in this order and the first that succeeds decides the result: 8, 5, 6, 9, 10,
        // or 7 when none does. Reordering them changes the category of any title that satisfies
        // more than one check.
        if (QUESTION.a(title)) {
            return 8;
        }
        if (ABOUT.a(title)) {
            return 5;
        }
        if (CONTACT.a(title)) {
            return 6;
        }
        return REMINDER.a(title) ? 9 : PHOTO.a(title) ? 10 : 7;
    }

    public static final String siteInfoPanel(Site site, String tableHtml, String footNote, String relatedBlogNamesHtml) {
        if (site == null) {
            Intrinsics.throwParameterIsNullException("site");
            throw null;
        }
        if (tableHtml == null) {
            Intrinsics.throwParameterIsNullException("tableHtml");
            throw null;
        }
        if (footNote == null) {
            Intrinsics.throwParameterIsNullException("footNote");
            throw null;
        }
        if (relatedBlogNamesHtml != null) {
            // Alias, name and description are HTML-encoded. tableHtml, footNote and
            // relatedBlogNamesHtml are inserted as given, so they must already be markup.
            return StringHelper.builder("<div class=\"panel panel-primary\"><div class=\"panel-heading\">!!info-sign!! ").append(htmlText(site.hashtagAlias)).append("</div><div class=\"panel-body\">").append("<h5>" + htmlText(site.name) + "</h5><p class=\"text-muted text-left\">\u2014 " + htmlText(site.description) + "</p>").append("</div>").append(tableHtml).append("</div>").append(footNote).append(relatedBlogNamesHtml).toString();
        }
        Intrinsics.throwParameterIsNullException("relatedBlogNamesHtml");
        throw null;
    }

    private static String htmlText(String text) {
        // A null field stays null. In the name and description lines it becomes the text "null".
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    static {
        CONTACT = new h.j.h_2("contact", h.j.i.IGNORE_CASE);
        QUESTION = new h.j.h_2("\\?|faq|question|why", h.j.i.IGNORE_CASE);
        REMINDER = new h.j.h_2("reminder", h.j.i.IGNORE_CASE);
        PHOTO = new h.j.h_2("camera|photo|gallery|gallary|landscape|picture", h.j.i.IGNORE_CASE);
    }
}
