/*
 * Checks what HTML an ArticleFragment page is given for a post, for the site overview and for a
 * knowledge post. Each test opens a site through SiteActivityTest.openSite and picks a drawer
 * entry with openFromDrawer. It then reads the data last passed to the page's WebView through its
 * Robolectric shadow. The drawer item ids used match the entries' positions in the drawer.
 */
package app.ui.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.kd.quickinfo.Host;
import com.kd.quickinfo.SiteActivity;
import com.kd.quickinfo.SiteActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.db.DbQueries;
import app.model.Post;
import app.model.Site;
import app.ui.swipe.PostsFragment;

@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

	/**
	 * Settings JSON with mode 0, used by the tests that open ordinary posts.
	 */
	private static final String PLAIN = "{\"mode\": 0}";

	/** Picks the drawer entry, as the user does, and returns the HTML its page was given. */
	private static String openFromDrawer(SiteActivity activity, int item, long postId) {
		activity.navigationView.getMenu().performIdentifierAction(item, 0);
		// The pager fragment is added under the tag "swipe_posts" once the drawer choice is
		// handled, so the page can't be looked up before then.
		Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("swipe_posts") != null);
		return shown(activity, postId);
	}

	/** The HTML the pager's page of that post was given. */
	private static String shown(SiteActivity activity, long postId) {
		ArticleFragment page = SiteActivityTest.page(
				(PostsFragment) activity.getSupportFragmentManager().findFragmentByTag("swipe_posts"), postId);
		// The page loads its HTML with loadDataWithBaseURL, possibly after the fragment appears,
		// so the test waits until the shadow records a call.
		Host.until(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aPostOpensAsAPageWithItsMarkupConverted() {
		Post post = new Post(102, 200001, 10, "reminders", "<p>!!red-box Mind the dates</p><p>!!ok!! Done</p>"
				+ "<ul>\n<li>mon Team meeting</li>\n<li>15 Pay the card</li>\n<li>someday Call mum</li>\n</ul>"
				+ "<p><img src=\"https://demo.files/pic.jpg\" alt=\"pic\"></p>",
				"2024-01-11T09:00:00+00:00", "2024-03-01T09:00:00+00:00");
		// The post's url is what the page's "See" link points to.
		post.url = "https://demo.wordpress.com/reminders/";
		SiteActivity activity = SiteActivityTest.openSite(PLAIN, post);
		String html = openFromDrawer(activity, 1, 102L);

		assertTrue(html, html.contains("<div class=\"alert alert-danger\" role=\"alert\">Mind the dates</div>"));
		assertTrue(html, html.contains("<span class=\"glyphicon glyphicon-ok\" aria-hidden=\"true\"></span> Done"));
		// Each reminder line becomes a table row, with the date form in a non-wrapping first cell
		// and the task in the second.
		assertTrue(html, html.contains("<tr><td class=\"text-nowrap\">mon</td><td>Team meeting</td></tr>"));
		// Images get the lazyload class, with their address moved to data-src, and the lazysizes
		// script is included to load them.
		assertTrue(html, html.matches("(?s).*<img class=\"img-responsive lazyload\"[^>]* data-src=\"https://demo.files/pic.jpg\".*"));
		assertTrue(html, html.contains("lazysizes/lazysizes.min.js"));
		assertTrue(html, html.contains("href=\"https://demo.wordpress.com/reminders/\">See / "));
		// The heading shows the post's modified time, not its creation time.
		assertTrue(html, html.contains("reminders<small><small> Mar 1, 2024</small></small></h3>"));
		// A reminder whose date form is none comes first as an error
		assertTrue(html, html.contains("<body><div class=\"alert alert-danger\" role=\"alert\"><span class=\"glyphicon "
				+ "glyphicon-warning-sign\" aria-hidden=\"true\"></span> 1 Date error: <br>someday Call mum</div>"));

		// A tapped link opens in another app; one that no app opens leaves the page as it is
		WebView view = SiteActivityTest.page((PostsFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("swipe_posts"), 102L).webView;
		// With checkActivities on, Robolectric fails a startActivity that no activity resolves, so
		// the link below meets that failure as it would on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The tapped link's start fails here, yet no exception reaches the test, and true means
		// the WebView was told not to load the address.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nosuchapp://open"));
	}

	@Test
	public void theOverviewPageSummarisesTheSiteAndSuggestsBlogsNotStored() {
		SiteActivity activity = SiteActivityTest.openSite(PLAIN);
		// The test writes straight into the activity's own database after opening, so the overview
		// reads these rows when it is built from the drawer.
		SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
		DbQueries.insertSite(new Site(200002, "cookbook", null, 0, "Cookbook", "", "Cookbook", "https://cookbook.wordpress.com"), db);
		// Each SimilarBlogs line is a group of blog names separated by "|".
		DbQueries.insertPosts(Arrays.asList(new Post(19, 139625870, 20, "SimilarBlogs",
				"<ul>\n<li>demo|cookbook|travelnotes</li>\n<li>cookbook|gardening</li>\n</ul>\n",
				"2024-01-15T10:00:00+00:00", "2024-01-15T10:00:00+00:00")), db);
		// updatechecked holds milliseconds, which the overview shows as a date.
		db.execSQL("UPDATE site SET updatechecked = ? WHERE _id = ?", new Object[]{1709640000000L, 200001});

		// The overview page is looked up with post id -1.
		String html = openFromDrawer(activity, 0, -1L);

		assertTrue(html, html.contains("Last modified</td><td class=\"text-capitalize\">Mar 1, 2024</td>"));
		assertTrue(html, html.contains("Update checked</td><td class=\"text-capitalize\">Mar 5, 2024</td>"));
		assertTrue(html, html.contains("Total items</td><td>1</td>"));
		// Only the lines naming this blog, less the blogs stored already
		assertTrue(html, html.contains("Suggested Blogs</div><ol class=\"text-primary\"><li>travelnotes</li></ol>"));
		// The page also gets bootstrap and a script run when the document is ready.
		assertTrue(html, html.contains("bootstrap.min.js\"></script><script>$(function"));
	}

	@Test
	public void aKnowledgePostListsTheItemsThatAreNoFacts() {
		// These posts use the "*" titles and numbered list items of the knowledge format, with the
		// site set to mode 2.
		SiteActivity activity = SiteActivityTest.openSite("{\"mode\": 2}",
				new Post(301, 200001, 20, "*Numbers", "<ul><li>1 first fact</li><li>oops no number</li><li>2 - 4 ranged</li></ul>",
						"2024-01-02T08:00:00+00:00", "2024-01-02T08:00:00+00:00"),
				new Post(302, 200001, 20, "*Clean", "<ul><li>1, 3 listed fact</li></ul>",
						"2024-01-03T08:00:00+00:00", "2024-01-03T08:00:00+00:00"));
		// The drawer: Overview, Settings, *Numbers, *Clean
		String html = openFromDrawer(activity, 2, 301L);
		// The one list item without a leading number is listed as an error under the singular
		// "Error" heading.
		assertTrue(html, html.contains(" 1 Error</p><table class=\"table table-hover table-bordered table-condensed text-danger\"><tr><td>"
				+ "<span class=\"glyphicon glyphicon-warning-sign\" aria-hidden=\"true\"></span> oops no number</td></tr></table>"));

		// The next page, which the pager has made too
		String clean = shown(activity, 302L);
		assertTrue(clean, clean.contains("No errors"));
		// The check is case-sensitive: "No errors" holds no capital "Error", so this shows that no
		// error heading or table was added.
		assertFalse(clean, clean.contains("Error"));
	}
}
