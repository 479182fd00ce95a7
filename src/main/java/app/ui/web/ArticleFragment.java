/*
 * Displays one post in a WebView, reading it from the host's database off the main thread and
 * rewriting its HTML before display. onCreateView starts LoadPostTask. Its doInBackground either
 * loads the stored post or, for post id -1, builds an overview post for the blog with statistics
 * and suggested blogs. onPostExecute rewrites the HTML and loads it against the app's asset
 * folder. The activity must implement FragmentHost, because onAttach stores it and later steps use
 * it for the database, the display settings and the stop callback.
 */
package app.ui.web;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.R;

import app.knowledge.DataAttributeName;
import app.knowledge.DataAttributeNameAlt;
import app.knowledge.ErrorCellFormatter;
import app.knowledge.HtmlTransformsKt;
import app.knowledge.HtmlValidator;
import app.knowledge.LazyLoadSelector;
import app.knowledge.LazyLoadSelectorAlt;
import app.knowledge.MatchExtractor;
import app.knowledge.MatchGroupOne;
import app.knowledge.PostUtils;
import app.db.DbQueries;
import app.db.DatabaseHelper;
import app.model.CategoryInfo;
import app.model.Post;
import app.model.Site;
import app.main.core.features.lookup.LookupFunction;
import app.stripes.StripeRepository;
import app.ui.html.ContentChecker;
import app.util.PaletteColors;
import app.util.DbUtils;
import lambdas.ErrorFilters;
import lambdas.SuggestionFilter;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a single post in a WebView.
 */
public class ArticleFragment extends Fragment {
    /**
     * Created in onCreateView; onPostExecute fills it and onDestroyView blanks it.
     */
    public WebView webView;
    public ImageView imageView;
    /**
     * Read from the "param1" argument; the overview branch of LoadPostTask uses this field
     * directly instead of the task parameter.
     */
    public long blogId;

    /**
     * Read from "param2"; -1 selects the generated overview post instead of a stored one.
     */
    public long postId;
    /**
     * When true, onStop does not notify the host and no image snackbar is shown.
     */
    public boolean fromSwipeView;
    public Context context;
    /**
     * Set in onAttach, so it is available before onCreateView and the task use it.
     */
    public FragmentHost host;
    /** Snackbar shown when the post contains images. */
    public Snackbar snackbar;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ArticleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, blogId and postId stay 0 and fromSwipeView stays false.
        if (getArguments() != null) {
            blogId = getArguments().getLong("param1");
            postId = getArguments().getLong("param2");
            getArguments().getString("js");
            fromSwipeView = getArguments().getBoolean("ARG_FROM_SWIPE_VIEW");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Any host that does not implement FragmentHost fails at attach time rather than later at
        // the first host call.
        if (context instanceof FragmentHost) {
            host = (ArticleFragment.FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ActivityFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_magical_web_view, container, false);

        // Fallback order, for example: backgroundColor -1, iconColor 0xFF336699 and accentDisabled
        // false give the icon color; accentDisabled true gives the palette default.
        CategoryInfo cfg = host.getDisplayConfig();
        // -1 means no color is set
        int color = cfg.backgroundColor != -1 ? cfg.backgroundColor :
                cfg.iconColor != -1 && !cfg.accentDisabled ? cfg.iconColor : PaletteColors.DEFAULT_BACKGROUND;
        rootView.setBackgroundColor(color);

        imageView = rootView.findViewById(R.id.imageView2);
        webView = rootView.findViewById(R.id.magicalwebview);
        // The client receives this fragment so link handling can reach its state.
        webView.setWebViewClient(new LinkWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        DbUtils.configureWebView(webView);

        // Passes blogId as ids[0] and postId as ids[1]; only the stored-post branch reads ids[0].
        new LoadPostTask().execute(blogId, postId);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Fragments shown inside a swipe view leave the stop notification to their container.
        if (!fromSwipeView) {
            host.onFragmentStopped();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
        // Replaces the page so the WebView no longer holds the post content after the view is
        // gone.
        webView.loadUrl("about:blank");
    }

    /**
     * Loads the post, or builds an overview post for the blog when the post id is -1.
     */
    public class LoadPostTask extends AsyncTask<Long, Void, Post> {

        /**
         * Returns either a generated overview post (postId -1) or the stored post, both already
         * passed through the DbUtils preparation step.
         */
        @Override
        public Post doInBackground(Long... ids) {
            // get the data from the database in a background thread as soon as possible
            SQLiteDatabase db = host.getDatabaseHelper().getWritableDatabase();
            Post post;
            if (ids[1] == -1) {
                Site site = DbQueries.querySite(blogId, db);
                long totalPosts = DatabaseUtils.queryNumEntries(db, "post",
                        DbQueries.siteSelection(blogId));
                List<String> suggestedBlogs = null;
                // The suggestion source is a post titled SimilarBlogs under a fixed site id; only
                // the first match's content is used, and an empty result leaves suggestedBlogs
                // null.
                List<Post> similarBlogs = DbQueries.queryPosts(DbQueries.siteSelection(139625870L) +
                        " and " + DbUtils.whereEquals("title", "SimilarBlogs"), null, db);
                String similarBlogsStr = (similarBlogs == null || similarBlogs.size() == 0)
                        ? null : similarBlogs.get(0).content;
                String hashTag = site.domain;
                if (similarBlogsStr != null) {
                    List<String> knownBlogs = DbUtils.loadKnownBlogs(db);
                    // Items are filtered against the current domain, expanded through
                    // LookupFunction, then filtered against the known blogs list.
                    Sequence candidates = SequencesKt.filter(StripeRepository.splitListItems(similarBlogsStr),
                            new SuggestionFilter(0, hashTag));
                    Sequence newBlogs = SequencesKt.filter(SequencesKt.flatMap(candidates, LookupFunction.instance),
                            new SuggestionFilter(1, knownBlogs));
                    // Distinct suggestions, sorted
                    ArrayList distinctBlogs = new ArrayList<>();
                    // The sequence is lazy, so the lookups and filters run here while it is copied
                    // into a list.
                    Iterator iterator = SequencesKt.distinct(newBlogs).iterator();
                    while (iterator.hasNext()) {
                        distinctBlogs.add(iterator.next());
                    }
                    // Sorted in natural order after de-duplication, so suggestions appear
                    // alphabetically and at most once.
                    CollectionsKt.sort(distinctBlogs);
                    suggestedBlogs = CollectionsKt.toList(distinctBlogs);
                }

                post = new Post();
                post.siteId = blogId;
                post.postId = -1;
                post.title = getString(R.string.TitleOfArtificialPost);
                post.url = PostUtils.blogUrl(site.domain);
                post.modified = site.modified;
                // Example: gotAllPosts 0 with 150 posts sets the flag, adding an asterisk to the
                // count and the "more scheduled" footnote; 99 posts or gotAllPosts 1 do not.
                boolean moreScheduled = site.gotAllPosts == 0 && totalPosts >= 100L;
                String totalRow = String.format("<tr><td>%s</td><td>%s</td><td>%d%s</td></tr>",
                        "<span style=\"color: #329932;\">!!grain!!</span>",
                        context.getString(R.string.total_items), totalPosts,
                        moreScheduled ? "<span class=\"text-muted\">*</span>" : "");
                String menuHint = HtmlTransformsKt.alert("success", "!!arrow-right!! Slide from left edge for menu");
                String table = String.format("<table><tr><td style=\"color: #ff6600;\">!!pencil!!</td><td>" +
                                context.getString(R.string.last_modified) +
                                "</td><td class=\"text-capitalize\">%s</td></tr><tr>" +
                                "<td style=\"color: #3366ff;\">!!time!!</td><td>" +
                                context.getString(R.string.update_checked) +
                                "</td><td class=\"text-capitalize\">%s</td></tr>" +
                                totalRow + "</table>",
                        DbUtils.formatDate(site.modified), DbUtils.formatChecked(site.updateChecked));
                // A limit of -1 means no truncation, so every suggestion becomes a list item.
                String suggestions = suggestedBlogs != null && !suggestedBlogs.isEmpty()
                        ? HtmlTransformsKt.alert("info", "Suggested Blogs") +
                        CollectionsKt.joinToString(suggestedBlogs, "</li><li>", "<ol class=\"text-primary\"><li>",
                                "</li></ol>", -1, "...", null) : "";
                post.content = menuHint + PostUtils.siteInfoPanel(site, table,
                        moreScheduled ? "<p class=\"text-muted\"><small>* More scheduled at midnight.</small>" +
                                "<p>" : "",
                        suggestions);
                // preparePosts takes a list, so the single generated post is wrapped in one.
                ArrayList<Post> posts = new ArrayList<>();
                posts.add(post);
                DbUtils.preparePosts(posts);
            } else {
                // Looks the post up by both blog id and post id.
                post = DbQueries.findPost(ids[0], ids[1], db);
                DbUtils.preparePost(post, db);
            }
            return post;
        }

        /**
         * Runs on the main thread, so it can touch the WebView and show the snackbar.
         */
        @Override
        public void onPostExecute(Post post) {
            super.onPostExecute(post);

            // The content page
            String html = post.content;

            // The comparison ignores case, so "Reminders" also gets definition-list formatting.
            if ("reminders".equalsIgnoreCase(post.title)) {
                html = HtmlTransformsKt.formatDefinitionList(html);
            }

            CategoryInfo cfg = host.getDisplayConfig();

            html = HtmlTransformsKt.prepareHtml(html);

            // Replace gallery divs with plain divs and show captions as warnings
            if (StringsKt.contains(html, "gallery", true)) {
                // Each pattern matches an opening div whose class attribute starts with the given
                // text, and the whole tag, attributes included, becomes a bare div.
                String[] galleryClasses = {"tiled-gallery\\s+", "gallery-", "tiled-gallery-item"};
                ArrayList<Regex> galleryPatterns = new ArrayList<>(galleryClasses.length);
                for (String galleryClass : galleryClasses) {
                    galleryPatterns.add(new Regex("<\\s*div\\s+class=\"" + galleryClass + "[^>]+>",
                            RegexOption.IGNORE_CASE));
                }
                for (Regex galleryPattern : galleryPatterns) {
                    html = galleryPattern.replace(html, "<div>");
                }
                // Caption divs survive the loop above because "tiled-gallery-caption" is followed
                // by "-caption", not whitespace or "item", and does not start with "gallery-".
                html = new Regex("<\\s*div\\s+class=\"tiled-gallery-caption\"", RegexOption.IGNORE_CASE)
                        .replace(html, "<div class=\"alert alert-warning\" role=\"alert\"");
            }

            // Add links to the original page below the divider
            String divider = "<div  class=\"text-center\"><span class=\"glyphicon glyphicon-option-horizontal\" aria-hidden=\"true\"></span></div>";
            // The URL is HTML-encoded before going into the href; posts without a URL get no
            // buttons, and only the overview post gets the popover help button.
            String linkButtons = post.url == null ? "" :
                    "<a class=\"btn btn-danger btn-xs\" role=\"button\" href=\"" + TextUtils.htmlEncode(post.url) + "\">See / "
                            + HtmlTransformsKt.glyphiconSpan("thumbs-up") + "</a> "
                            + (post.postId == -1L
                            ? "<button type=\"button\" class=\"btn btn-info btn-xs\" data-container=\"body\" data-toggle=\"popover\" data-placement=\"top\" title=\"See / Like\" data-content=\"By opening original page in browser author knows that someone was interested.\">"
                            + HtmlTransformsKt.glyphiconSpan("question-sign") + "</button>" : "");
            // The buttons are added after every occurrence of the exact divider markup; pages
            // without it get none.
            html = StringsKt.replace(html, divider,
                    divider + "<div class=\"text-left\"> " + linkButtons + "</div>", false);

            String modifiedDate = post.modified == null ? "" : " " + DbUtils.formatDate(post.modified);
            // Only the first </h3> gets the date, so the first heading carries it.
            html = HtmlTransformsKt.cleanUpHtml(StringsKt.replaceFirst(html, "</h3>",
                    "<small><small>" + modifiedDate + "</small></small></h3>", false));
            // These four rewrites prepare iframes and images for the lazysizes script that is
            // injected into the head next.
            html = HtmlTransformsKt.IFRAME_IMG_SRC_PATTERN.replace(html, DataAttributeName.INSTANCE);
            html = HtmlTransformsKt.IFRAME_IMG_SRCSET_PATTERN.replace(html, DataAttributeNameAlt.INSTANCE);
            html = HtmlTransformsKt.IFRAME_RESPONSIVE_PATTERN.replace(html, LazyLoadSelector.INSTANCE);
            html = HtmlTransformsKt.IMG_RESPONSIVE_PATTERN.replace(html, LazyLoadSelectorAlt.INSTANCE);
            html = StringsKt.replace(html, "</head>",
                    "<script src=\"lazysizes/lazysizes.min.js\" async=\"\"></script></head>", false);

            // Overview posts need bootstrap's popovers
            if (post.postId == -1L) {
                // The scripts are appended only if the page ends with exactly "</body></html>";
                // otherwise the popover button stays inert.
                html = StringsKt.replace(html, "</body></html>",
                        "<script src=\"bootstrap-3.3.7/lib/jquery-1.12.4.min.js\"></script><script src=\"bootstrap-3.3.7/js/bootstrap.min.js\"></script><script>$(function () { $('[data-toggle=\"popover\"]').popover() })</script></body></html>",
                        false);
            }

            // List the errors found in the page after the first </div>
            if (cfg.mode == 2) {
                String title = post.title;
                if (StringsKt.startsWith(title, "*", false) && !HtmlValidator.isExempt(title)) {
                    // The sequence is lazy and is walked three times below (count, join, emptiness
                    // check), so the regex and filters run again each time.
                    Sequence errors = SequencesKt.filterNot(SequencesKt.filterNot(SequencesKt.filterNot(
                            SequencesKt.map(HtmlValidator.ERROR_PATTERN.findAll(html, 0), MatchGroupOne.INSTANCE),
                            ErrorFilters.PRIMARY), ErrorFilters.SECONDARY), ErrorFilters.TERTIARY);
                    // Example: 1 gives "1 Error", 3 gives "3 Errors"; 0 takes the "No errors"
                    // branch instead.
                    int errorCount = SequencesKt.count(errors);
                    String errorTable = SequencesKt.joinToString(errors, "</td></tr><tr><td>",
                            "<table class=\"table table-hover table-bordered table-condensed text-danger\"><tr><td>",
                            "</td></tr></table>", -1, "...", ErrorCellFormatter.INSTANCE);
                    String message = DbUtils.transformToGlyphIcons(!errors.iterator().hasNext()
                            ? "<p>!!green# !!ok!! No errors</p>"
                            : "<p>!!red# !!alert!! " + errorCount + " Error" + (errorCount != 1 ? "s" : "")
                            + "</p>" + errorTable);
                    // The message goes right after the first closing div.
                    html = StringsKt.replaceFirst(html, "</div>", "</div>" + message, false);
                }
            }

            // Runs after the error scan, so the scan sees the HTML before this rewrite.
            html = HtmlTransformsKt.MATCH_GROUP_PATTERN.replace(html, MatchGroupOne.INSTANCE);
            // The asset base URL lets the relative lazysizes and bootstrap script paths resolve to
            // files bundled in the app.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

            // The image check uses the untransformed post content; the indefinite snackbar stays
            // until its action is used or onDestroyView dismisses it.
            if (!fromSwipeView && ContentChecker.containsImages(post.content)) {
                snackbar = Snackbar
                        .make(webView, R.string.contains_images,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.play, new HtmlLinkClickListener(ArticleFragment.this, post));
                snackbar.setActionTextColor(Color.CYAN);
                snackbar.show();
            }
        }
    }

    /**
     * Implemented by the activity and cast in onAttach; getDisplayConfig is read both when
     * building the view and when the post is shown.
     */
    public interface FragmentHost {
        DatabaseHelper getDatabaseHelper();
        CategoryInfo getDisplayConfig();
        void onFragmentStopped();
    }
}
