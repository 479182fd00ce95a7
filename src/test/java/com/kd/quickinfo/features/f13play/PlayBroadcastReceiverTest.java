/*
 * Drives the play notification that NotificationHelper posts for a site, and the broadcasts its
 * action buttons send. Each test stores sites and posts, calls showNotification with NEXT, then
 * reads the posted notification through Robolectric's NotificationManager shadow. press sends one
 * action's PendingIntent and returns the text shown afterwards. A site's notification is looked up
 * under the site id plus 4, so each site has its own.
 */
package com.kd.quickinfo.features.f13play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.kd.quickinfo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.main.core.features.player.NotificationHelper;
import app.main.core.features.player.SeekControl;
import app.model.Post;
import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class PlayBroadcastReceiverTest {
	/**
	 * The notification id derived from it, (int) SITE + 4, is 200005; the cast applies before the
	 * addition.
	 */
	private static final long SITE = 200001;

	@Test
	public void theNotificationButtonsMoveThroughTheSitesPosts() throws Exception {
		Application app = Host.start();
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		Site site = new Site(SITE, "demo", null, 0, "Demo", "", "demo", "https://demo.wordpress.com");
		DbQueries.insertSite(site, db);
		DbQueries.insertPosts(Arrays.asList(
				new Post(11, SITE, 10, "First", "<p>1</p>", "", ""),
				new Post(12, SITE, 10, "Reminders", "<ul>\n<li>. Skipped</li>\n</ul>", "", ""),
				new Post(13, SITE, 10, "Second", "<p>2</p>", "", ""),
				new Post(14, SITE, 10, "Third", "<p>3</p>", "", "")), db);
		// The first NEXT shows the first post, "First". The post titled "Reminders" is skipped,
		// both here and when stepping.
		new NotificationHelper(db, app).showNotification(site, SeekControl.SeekTarget.NEXT);
		assertEquals("First", shown(app));

		assertEquals("Second", press(app, 0)); // NEXT, past the reminders post
		assertEquals("Third", press(app, 0));
		assertEquals("First", press(app, 0)); // wraps to the first
		// From "First", PREV wraps to "Third" rather than to the reminders post, and REWIND then
		// returns to the first playable post.
		assertEquals("Third", press(app, 1)); // PREV wraps to the last
		assertEquals("First", press(app, 2)); // REWIND
	}

	@Test
	public void aSiteWithNoPostToPlayGetsNoNotification() {
		Application app = Host.start();
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		Site site = new Site(SITE, "demo", null, 0, "Demo", "", "demo", "https://demo.wordpress.com");
		DbQueries.insertSite(site, db);
		DbQueries.insertPosts(Arrays.asList(new Post(12, SITE, 10, "Reminders", "<ul>\n<li>. Skipped</li>\n</ul>", "", "")), db);
		new NotificationHelper(db, app).showNotification(site, SeekControl.SeekTarget.NEXT);

		// With only a reminders post there is nothing to play, so no notification is posted at
		// all, not even an empty one.
		assertEquals(0, shadowOf(manager(app)).size());
	}

	@Test
	public void eachSitesNotificationOpensItsOwnSiteAndPost() {
		Application app = Host.start();
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		Site first = new Site(SITE, "demo", null, 0, "Demo", "", "demo", "https://demo.wordpress.com");
		Site second = new Site(SITE + 1, "shop", null, 0, "Shop", "", "shop", "https://shop.wordpress.com");
		DbQueries.insertSite(first, db);
		DbQueries.insertSite(second, db);
		DbQueries.insertPosts(Arrays.asList(new Post(11, SITE, 10, "First", "<p>1</p>", "", ""),
				new Post(21, SITE + 1, 10, "Other", "<p>2</p>", "", "")), db);
		new NotificationHelper(db, app).showNotification(first, SeekControl.SeekTarget.NEXT);
		new NotificationHelper(db, app).showNotification(second, SeekControl.SeekTarget.NEXT);

		// Each tap intent carries the extras of its own site and post, so the second
		// showNotification call left the first site's notification as it was.
		assertEquals(Arrays.asList(SITE, 11L), opens(app, SITE));
		assertEquals(Arrays.asList(SITE + 1, 21L), opens(app, SITE + 1));
	}

	private static List<Long> opens(Context context, long site) {
		// getSavedIntents gives every intent the content PendingIntent was made with; the extras
		// are read from the last of them.
		Intent[] tap = shadowOf(shadowOf(manager(context)).getNotification((int) site + 4).contentIntent)
				.getSavedIntents();
		Intent intent = tap[tap.length - 1];
		return Arrays.asList(intent.getLongExtra("siteExternalId", 0), intent.getLongExtra("postExternalId", 0));
	}

	private static String press(Context context, int button) throws Exception {
		Notification notification = shadowOf(manager(context)).getNotification((int) SITE + 4);
		notification.actions[button].actionIntent.send();
		Host.until(() -> true);
		return shown(context);
	}

	private static String shown(Context context) {
		return shadowOf(manager(context)).getNotification((int) SITE + 4).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
