/*
 * Reaches the advice page through HashTagActivity's menu and checks the HTML that AdviceActivity
 * loads into its web view. The first test stores two sites with feed and reminders posts, then
 * checks the order and content of the sections. The second test runs with nothing stored and
 * expects only the warning. Both tests go through advicePage, which follows the started intent and
 * waits for the web view's data before reading it.
 */
package com.kd.quickinfo.features.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.kd.quickinfo.HashTagActivity;
import com.kd.quickinfo.Host;
import com.kd.quickinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {

	/** Opens the advice page from HashTagActivity's menu and returns the HTML it shows. */
	private static String advicePage() {
		HashTagActivity list = Robolectric.buildActivity(HashTagActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_advice);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(AdviceActivity.class.getName(), started.getComponent().getClassName());
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class, started).setup().get();
		Host.until(() -> shadowOf(advice.webView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(advice.webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsTodaysRemindersThenEachSitesLatestFeedSection() {
		SQLiteDatabase db = new DatabaseHelper(Host.start()).getWritableDatabase();
		DbQueries.insertSite(new Site(11, "zeta", null, 0, "Zeta", "", "Zeta", "https://zeta.wordpress.com"), db);
		DbQueries.insertSite(new Site(12, "alpha", null, 0, "Alpha", "", "alpha", "https://alpha.wordpress.com"), db);
		// Feed posts are matched whatever the case of their title ("Feed", "feed"). Site 12 has
		// two of them, and only the newer one, dated 2024-02-01, is shown. Only its first section
		// after the first <hr/> is shown, so Intro, Tip B and the older Stale tip stay out.
		DbQueries.insertPosts(Arrays.asList(
				new Post(1, 11, 10, "Feed", "<p>Zeta tip</p>", "2024-01-01", "2024-01-01"),
				new Post(2, 12, 10, "feed", "<p>Old</p><hr/><p>Stale tip</p>", "2024-01-01", "2024-01-01"),
				new Post(3, 12, 10, "feed", "<p>Intro</p><hr/><p>Tip A</p><hr/><p>Tip B</p>", "2024-02-01", "2024-02-01"),
				new Post(4, 12, 10, "reminders", "<ul>\n<li>. Water the plants</li>\n</ul>", "2024-01-01", "2024-01-01")), db);

		String html = advicePage();

		int reminders = html.indexOf("Reminders <span class=\"badge\">1</span>");
		int alpha = html.indexOf("<h5>alpha <small>#1</small></h5><hr/><div style=\"font-size:18px\"><p>Tip A</p></div>");
		int zeta = html.indexOf("<h5>Zeta <small>#1</small></h5><hr/><div style=\"font-size:18px\">Zeta tip</div>");
		// alpha's section must follow the reminders and come before Zeta's, even though Zeta's
		// site was stored first with the lower id. The heading uses the seventh Site argument.
		// Zeta's content has no <hr/>, so it appears whole, without its paragraph tags.
		assertTrue(html, reminders >= 0 && reminders < alpha && alpha < zeta);
		// The reminder row sits under the Today row, without the leading ". " of its list item.
		assertTrue(html, html.contains("<tr class=\"bg-danger\"><td colspan=\"2\" align=\"center\">Today</td></tr>"
				+ "<tr><td>Water the plants</td>"));
		assertFalse(html, html.contains("Stale tip"));
		assertFalse(html, html.contains(Host.start().getString(R.string.no_feed_title)));
	}

	@Test
	public void withoutFeedsOrRemindersTheNoFeedMessageShows() {
		Host.start();
		String html = advicePage();
		assertTrue(html, html.contains("<div class=\"alert alert-warning\">"));
		assertTrue(html, html.contains("<h5>No sites yet</h5><hr/><div style=\"font-size:18px\"><p>Add a site with the + button</p></div>"));
		assertFalse(html, html.contains("Reminders"));
	}
}
