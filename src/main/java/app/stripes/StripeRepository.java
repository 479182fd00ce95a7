/*
 * Turns one stored post into app stripes. loadStripes reads post 18 of site 139625870 and splits
 * its HTML at horizontal rules into blocks. In each block the first list item gives title and
 * color and each later item an AppEntry. Entries found in the installed list are marked, and those
 * not installed are moved first. insertSampleData writes a site and post under those same ids, so
 * calling it beforehand gives loadStripes data; extractTitle and displayName format text for
 * display.
 */
package app.stripes;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;

import app.db.DbQueries;
import app.model.Post;
import app.model.Site;

import app.util.DbUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads app store data structures from site lists.
 */
public final class StripeRepository {
    /**
     * Without DOTALL the dot does not cross a line break, so an item whose text spans lines is not
     * matched.
     */
    public static final Regex liPattern = new Regex("<\\s*li\\s*>\\s*(.*?)\\s*<\\s*/\\s*li\\s*>", RegexOption.IGNORE_CASE);
    public static final Regex closingLiPattern = new Regex("/\\s*li\\s*>", RegexOption.IGNORE_CASE);
    public static final Regex hrPattern = new Regex("<\\s*hr\\s*/\\s*>", RegexOption.IGNORE_CASE);
    /**
     * The separator absorbs spaces around "|", so "At Interesting | A new experiment" splits into
     * "At Interesting" and "A new experiment".
     */
    public static final Regex separatorPattern = new Regex("\\s*\\|\\s*");
    public static final Regex slashPattern = new Regex("\\s*/\\s*");
    /**
     * Greedy, so it spans from the first "(" to the last ")": "Foo (bar (baz))" yields "bar
     * (baz)".
     */
    public static final Regex titlePattern = new Regex("\\((.*)\\)");

    /**
     * Returns the text of each list item, with HTML markup removed.
     */
    public static final Sequence<String> splitListItems(String html) {
        if (html == null) {
            Intrinsics.throwNpe("html");
            throw null;
        }

        // The sequence is lazy; Html.fromHtml turns each item's markup and entities into plain
        // text only when that item is read.
        return SequencesKt.map(liPattern.findAll(html, 0),
                match -> Html.fromHtml(match.getGroupValues().get(1)).toString());
    }

    /**
     * Inserts a sample site and its app list post.
     * @param db The database.
     */
    public static final void insertSampleData(SQLiteDatabase db) {
        if (db == null) {
            Intrinsics.throwNpe("db");
            throw null;
        }

        Site site = new Site(139625870, "demoshop",
                "2017-12-06T12:18:35+00:00",
                1512498600000L, "", "", "Demo Shop",
        "https://demoshop.example");

        // The first list of the sample becomes stripe "A" with three entries, and the second,
        // after the rule, becomes stripe "B" with one.
        List<Post> posts = CollectionsKt.listOf(
            new Post(18, 139625870, 10, "App List",
                    "<ol><li>A|#1E90FF</li><li>About Demo Suite|Help</li><li>The Good River|Quote a day</li>"
                            + "<li>Art of Shakespeare|Quote a day</li></ol><hr />"
                            + "<ol><li>B|#9932CC</li><li>At Interesting | A new experiment</li></ol>",
                    "2017-12-06T12:18:35+00:00", "2017-12-06T12:18:35+00:00"));

        DbQueries.insertSite(site, db);
        DbQueries.insertPosts(posts, db);
    }

    /**
     * Returns the text between the outer parentheses of the title, or the title unchanged.
     */
    public static final CharSequence extractTitle(CharSequence title) {
        if (title == null) {
            Intrinsics.throwNpe("title");
            throw null;
        }

        MatchResult matchResult = titlePattern.find(title, 0);
        if (matchResult != null) {
            List groupValues = matchResult.getGroupValues();
            if (groupValues != null) {
                CharSequence value = (CharSequence) groupValues.get(1);
                if (value != null) {
                    title = value;
                }
            }
        }
        return title;
    }

    public static final String displayName(AppEntry entry) {
        if (entry == null) {
            Intrinsics.throwNpe("entry");
            throw null;
        }

        // An alias gives "alias (appName)", e.g. alias "Y" with appName "X" gives "Y (X)"; without
        // an alias the name alone is returned.
        String str = entry.alias;
        if (str != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(str);
            stringBuilder.append(" (");
            stringBuilder.append(entry.appName);
            stringBuilder.append(")");
            String stringBuilder2 = stringBuilder.toString();
            if (stringBuilder2 != null) {
                return stringBuilder2;
            }
        }
        return entry.appName;
    }

    /**
     * Builds the stripes from the lists of the app list post.
     * @param db Database
     * @return stripes
     */
    public static final List<Stripe> loadStripes(SQLiteDatabase db) {
        if (db == null) {
            Intrinsics.throwNpe("db");
            throw null;
        }

        List<String> installed = DbUtils.loadKnownBlogs(db);

        Post post = DbQueries.findPost(139625870, 18, db);
        if (post == null) {
            // A missing post yields an empty list rather than null.
            return CollectionsKt.emptyList();
        }

        // One list item per line, then one block per horizontal rule
        String s = closingLiPattern.replace(post.content, "/li>\n");
        // Splitting at "<hr />" gives one block per list; the sample content gives two.
        Iterable<String> elements = hrPattern.split(s, 0);
        ArrayList<String> filteredElements = new ArrayList<>();

        for (String element : elements) {
            // Blocks with no list item, such as text after the last rule, are dropped.
            if (liPattern.containsMatchIn(element)) {
                filteredElements.add(element);
            }
        }

        ArrayList<Stripe> stripes = new ArrayList<Stripe>(CollectionsKt.collectionSizeOrDefault(filteredElements, 10));

        for (String element : filteredElements) {
            List<AppEntry> appEntries = new ArrayList<>();
            Iterator<String> iter5 = splitListItems(element).iterator();

            // Title and color start as "" and -1, and stay so if the block's first item lacks
            // those fields.
            Stripe stripe = new Stripe("", appEntries, -1);
            // j counts items in the block; only item 0 is read as title and color.
            int j = 0;

            while (iter5.hasNext()) {
                String line = iter5.next();

                if (j == 0) {
                    // First item: "title|color"
                    Iterable<String> titleParts = separatorPattern.split(line, 0);
                    int n = 0;

                    for (String me : titleParts) {
                        if (n == 0) {
                            stripe.title = me;
                        } else if (n == 1) {
                            int c = -1;

                            try {
                                // Color.parseColor accepts forms like "#1E90FF" and throws
                                // IllegalArgumentException for text it cannot read.
                                c = Color.parseColor(me);
                            } catch (IllegalArgumentException e) {
                                // an invalid color keeps the default
                            }
                            stripe.color = c;
                        }
                        n++;
                    }
                } else {
                    // Other items: "appName/alias|summary"
                    AppEntry appEntry = new AppEntry(null, null, null, false, 15);
                    Iterable<String> fields = separatorPattern.split(line, 0);
                    int k = 0;

                    for (String it : fields) {
                        // In "X/Y|S", X becomes appName, Y alias and S summary; with more slashes
                        // the last part becomes the alias, and fields after the second are
                        // ignored.
                        if (k == 0) {
                            Iterable<String> names = slashPattern.split(it, 0);
                            int l = 0;

                            for (String check : names) {
                                if (l == 0) {
                                    appEntry.appName = check;
                                } else {
                                    appEntry.alias = check;
                                }
                                l++;
                            }
                        } else if (k == 1) {
                            appEntry.summary = it;
                        }
                        k++;
                    }

                    // With no installed list, exists stays false for every entry.
                    if (installed != null) {
                        // A binary search answers correctly only if installed is sorted in natural
                        // order; the name is first mapped through DbUtils.knownBlogName before the
                        // search.
                        appEntry.exists = CollectionsKt.binarySearch(installed, DbUtils.knownBlogName(appEntry.appName), 0, installed.size()) >= 0;
                    }
                    appEntries.add(appEntry);
                }
                j++;
            }
            stripes.add(stripe);
        }

        // Order each stripe's entries by their exists flag, false before true
        for (Stripe stripe1 : stripes) {
            List<AppEntry> sortedEntries = new ArrayList<>();
            Map<Boolean, List<AppEntry>> groups = new LinkedHashMap<>();

            for (AppEntry entry : stripe1.getAppEntries()) {
                Boolean key = entry.exists;
                List<AppEntry> group = groups.get(key);

                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(key, group);
                }
                group.add(entry);
            }

            // Each group keeps the entries in item order, so not-installed apps come first in
            // their list order and installed ones follow in theirs.
            Iterable<List<AppEntry>> orderedGroups = MapsKt.toSortedMap(groups).values();
            for (List<AppEntry> group : orderedGroups) {
                sortedEntries.addAll(group);
            }
            stripe1.appEntries = sortedEntries;
        }

        return stripes;
    }

    public static final Regex getSeparatorPattern() {
        return separatorPattern;
    }
}
