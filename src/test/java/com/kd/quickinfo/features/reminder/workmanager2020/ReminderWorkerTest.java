/*
 * Tests the daily reminder job. Launching HashTagActivity queues the unique "midnight_reminder"
 * work once, with a delay of at most a day. Running ReminderWorker directly posts the day's
 * notifications for the sites whose play mask includes today. The second test stores one site that
 * plays today and one that does not, runs the worker with no network, then checks post and site
 * columns, three notifications, and the sync and reminder work left queued. site builds the mask
 * from the current weekday, so the tests hold on any day.
 */
package com.kd.quickinfo.features.reminder.workmanager2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.kd.quickinfo.HashTagActivity;
import com.kd.quickinfo.Host;
import com.kd.quickinfo.features.sync.workmanager2020.SyncWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class ReminderWorkerTest {
	private static final long PLAYS_TODAY = 200001, PLAYS_OTHER_DAYS = 200002;

	@Test
	public void theAppQueuesTheMidnightJobOnce() throws Exception {
		Application app = Host.start();
		Robolectric.buildActivity(HashTagActivity.class).setup();
		// The id of the first queued run is kept, so the test can show that the second launch
		// leaves that run in place rather than queuing a replacement.
		UUID queued = work(app, "midnight_reminder").get(0).getId();
		Robolectric.buildActivity(HashTagActivity.class).setup();

		List<WorkInfo> work = work(app, "midnight_reminder");
		assertEquals(1, work.size());
		assertEquals(queued, work.get(0).getId());
		assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
		assertTrue(work.get(0).getTags().contains(ReminderWorker.class.getName()));
		// The initial delay is stored in WorkManager's own database, reached through
		// WorkManagerImpl. The query runs on a pool thread via supplyAsync, and get waits for its
		// result.
		long delay = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
				.workSpecDao().getWorkSpec(work.get(0).getId().toString()).initialDelay).get();
		assertTrue(delay > 0 && delay <= TimeUnit.DAYS.toMillis(1));
	}

	@Test
	public void theMidnightJobPostsTheDaysNotifications() throws Exception {
		Application app = Host.start();
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		site(db, PLAYS_TODAY, "one", true);
		site(db, PLAYS_OTHER_DAYS, "two", false);
		DbQueries.insertPosts(Arrays.asList(
				new Post(11, PLAYS_TODAY, 10, "First", "<p>first</p>", "2024-01-01", "2024-01-01"),
				new Post(12, PLAYS_TODAY, 10, "feed", "<p>Intro</p><hr/><p>Tip A</p><hr /><p>Tip B</p>", "2024-01-02", "2024-01-02"),
				new Post(13, PLAYS_TODAY, 10, "reminders", "<ul>\n<li>. Water the plants</li>\n</ul>", "2024-01-03", "2024-01-03"),
				new Post(21, PLAYS_OTHER_DAYS, 10, "Other", "<p>other</p>", "2024-01-01", "2024-01-01")), db);
		// Post 11 gets freshness 3 so that the value can be found again in its freshness_trail
		// after the run.
		db.execSQL("UPDATE post SET freshness = 3 WHERE postExternalId = 11");
		// Without a network the background sync it queues waits
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		OneTimeWorkRequest request = OneTimeWorkRequest.from(ReminderWorker.class);
		WorkManager.getInstance(app).enqueue(request);
		Host.until(() -> Host.state(app, request) == WorkInfo.State.SUCCEEDED);

		assertEquals(3, DatabaseUtils.longForQuery(db, "SELECT freshness_trail FROM post WHERE postExternalId = 11", null));
		assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT feed_offset FROM site WHERE _id = " + PLAYS_TODAY, null));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The feed notification's text is "Tip A". The section before the first separator is
		// dropped, and the next separator, written "<hr />" with a space, still ends the tip.
		assertNotification(notifications.getNotification((int) PLAYS_TODAY + 3), "one", "Tip A");
		assertNotification(notifications.getNotification(1), "1 Reminders / 1 Today / 0 Tomorrow", "Water the plants");
		assertNotification(notifications.getNotification((int) PLAYS_TODAY + 4), "one", "First");
		assertEquals(3, notifications.size()); // none for the site that plays on other days

		List<WorkInfo> sync = work(app, "midnight_sync");
		assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
		assertTrue(sync.get(0).getTags().contains(SyncWorker.class.getName()));
		// A midnight_reminder run is queued again after this run, even though no activity was
		// built in this test.
		assertEquals(WorkInfo.State.ENQUEUED, work(app, "midnight_reminder").get(0).getState());
	}

	/** A play mask as UserConfigActivity.encodeDays writes it: "1", then Monday to Sunday. */
	private static void site(SQLiteDatabase db, long id, String alias, boolean playsToday) {
		DbQueries.insertSite(new Site(id, alias, null, 0, alias, "", alias, "https://" + alias + ".wordpress.com"), db);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so adding 5 modulo 7 gives Monday 0
		// through Sunday 6, the mask's digit order. On a Wednesday (4), today is 2. A site that
		// plays today then gets 10010000, and one that plays on other days gets 11101111.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		StringBuilder mask = new StringBuilder("1");
		for (int day = 0; day < 7; day++) mask.append((day == today) == playsToday ? '1' : '0');
		// The mask has eight digits, so it is at most 11111111, which fits in an int; parseInt
		// cannot overflow here.
		db.execSQL("UPDATE site SET play = ? WHERE _id = ?", new Object[]{Integer.parseInt(mask.toString()), id});
	}

	private static void assertNotification(Notification notification, String title, String text) {
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
	}

	private static List<WorkInfo> work(Context context, String name) throws Exception {
		return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
	}
}
