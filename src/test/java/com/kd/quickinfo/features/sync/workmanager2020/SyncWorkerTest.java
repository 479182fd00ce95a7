/*
 * Runs SyncWorker against a local HTTP server that Host.api starts over the test's temporary
 * folder. Before the run, the test edits that folder's site and post files so the server answers
 * with changes. The main test checks in one pass what each stage of the sync leaves behind: older
 * posts filled in, new and edited posts stored with a notification, deleted posts removed, and the
 * site's name and icon updated. The other two tests start from a site that was never checked. sync
 * enqueues one run, waits for it to finish and asserts its final state.
 */
package com.kd.quickinfo.features.sync.workmanager2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.kd.quickinfo.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.model.Site;
import app.util.DbUtils;

@RunWith(RobolectricTestRunner.class)
public class SyncWorkerTest {
	private static final long DEMO = 200001;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@After
	public void stopApi() {
		// Each test sets server, through Host.api or neverCheckedDemo, before it is stopped here
		// with no delay.
		server.stop(0);
	}

	@Test
	public void theBackgroundSyncStoresWhatChangedOnTheSite() throws Exception {
		Application app = Host.start();
		Path data = folder.getRoot().toPath();
		server = Host.api(data);
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// The demo site as checked yesterday, with its newer posts and no icon yet
		DbQueries.insertSite(new Site(DEMO, "demo", "2024-03-01T09:00:00+00:00",
				DbUtils.currentTimestamp() - TimeUnit.DAYS.toMillis(1), "Demo", "A demo site for local runs", "demo",
				"https://demo.wordpress.com"), db);
		// The stored copy holds 102, 103 and 105 as they were. The files on disk are then changed
		// so that 105 is edited, 106 is new, 103 is gone and the site is renamed.
		DbQueries.insertPosts(Arrays.asList(
				new Post(102, DEMO, 10, "reminders", "<ul>\n<li>. Water the plants</li>\n</ul>", "2024-01-11T09:00:00+00:00", "2024-03-01T09:00:00+00:00"),
				new Post(103, DEMO, 10, "feed", "<p>Tip 1</p>", "2024-01-12T10:00:00+00:00", "2024-02-20T10:00:00+00:00"),
				new Post(105, DEMO, 10, "Packing list & checklist", "<p>Bring</p>", "2024-01-20T15:30:00+00:00", "2024-02-01T07:45:00+00:00")), db);

		Path site = data.resolve("sites/demo.wordpress.com");
		// String replacements rewrite the served JSON in place. The server reads its files on
		// every request, so the changes apply to the next sync.
		Files.writeString(site.resolve("site.json"), Files.readString(site.resolve("site.json")).replace("\"Demo\"", "\"Demo Daily\""));
		Files.writeString(site.resolve("posts/105.json"), Files.readString(site.resolve("posts/105.json"))
				.replace("2024-02-01T07:45:00+00:00", "2024-04-01T10:00:00+00:00").replace("Charger", "Adapter"));
		Files.writeString(site.resolve("posts/106.json"), "{\"ID\": 106, \"title\": \"Trip notes\", \"content\": \"<p>Day one</p>\","
				+ " \"date\": \"2024-04-02T08:00:00+00:00\"}");
		Files.delete(site.resolve("posts/103.json"));

		NotificationManager manager = sync(app, WorkInfo.State.SUCCEEDED);

		// PostSync: the older posts, and the site marked complete
		assertEquals(0, number(db, "SELECT freshness FROM post WHERE postExternalId = 104"));
		// Posts 104 and 101 were never stored before the sync, so finding them shows that older
		// posts were fetched, 104 with freshness 0.
		assertNotNull(DbQueries.findPost(DEMO, 101, db));
		assertEquals(1, number(db, "SELECT got_all_posts FROM site WHERE _id = " + DEMO));
		// ReminderSync: the edited and the new post, the site's modified and stamp, one notification
		assertEquals(2, number(db, "SELECT freshness FROM post WHERE postExternalId = 105"));
		// Post 105, whose modified time moved to 2024-04-01, is stored with freshness 2; post 106,
		// which is new, gets 3.
		assertEquals(3, number(db, "SELECT freshness FROM post WHERE postExternalId = 106"));
		assertTrue(DbQueries.findPost(DEMO, 105, db).content.contains("Adapter"));
		Site stored = DbQueries.querySite(DEMO, db);
		// The site's modified time becomes that of its newest post, 106, and its updateChecked
		// becomes the current stamp.
		assertEquals("2024-04-02T08:00:00+00:00", stored.modified);
		assertEquals(DbUtils.currentTimestamp(), stored.updateChecked);
		// The change notification is looked up under DEMO + 2, which is 200003. It lists new posts
		// before edited ones, joined by " | ".
		Notification changes = shadowOf(manager).getNotification((int) DEMO + 2);
		assertEquals("demo", changes.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New: Trip notes | Edited: Packing list & checklist",
				changes.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// PostCleanup: the deleted post is gone, the others stay
		assertNull(DbQueries.findPost(DEMO, 103, db));
		// Five posts remain, 101, 102, 104, 105 and 106, with 103 deleted.
		assertEquals(5, DbUtils.countRows("post", DbQueries.siteSelection(DEMO), db));
		// SiteSync: the new name and the icon
		assertEquals("Demo Daily", stored.name);
		assertNotNull(stored.iconUrl);
		assertNotNull(DbQueries.querySiteImage(DEMO, db));
	}

	@Test
	public void oneEditedPostIsNoticedWithItsExcerpt() throws Exception {
		Application app = Host.start();
		SQLiteDatabase db = neverCheckedDemo(app);
		Path data = folder.getRoot().toPath();
		DbQueries.insertPosts(Arrays.asList(new Post(105, DEMO, 10, "Packing list & checklist", "<p>Bring</p>",
				"2024-01-20T15:30:00+00:00", "2024-02-01T07:45:00+00:00")), db);
		Path post = data.resolve("sites/demo.wordpress.com/posts/105.json");
		Files.writeString(post, Files.readString(post).replace("2024-02-01T07:45:00+00:00", "2024-04-01T10:00:00+00:00"));

		Notification notice = shadowOf(sync(app, WorkInfo.State.SUCCEEDED)).getNotification((int) DEMO + 2);
		assertEquals("Edited: Packing list & checklist", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The big text is the served excerpt as plain text, so it holds words that the stored
		// content "<p>Bring</p>" lacks. The text line uses the title, not the excerpt.
		assertEquals("Bring Passport Charger Back home", notice.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	@Test
	public void aReplyMissingAFieldIsCountedAndTheSyncGoesOn() throws Exception {
		Application app = Host.start();
		SQLiteDatabase db = neverCheckedDemo(app);
		Path data = folder.getRoot().toPath();
		// 106.json is given no title field, so this reply cannot be stored as a post.
		Files.writeString(data.resolve("sites/demo.wordpress.com/posts/106.json"),
				"{\"ID\": 106, \"content\": \"<p>Untitled</p>\", \"date\": \"2024-04-02T08:00:00+00:00\"}");

		// The failed reply is counted: the job ends as failed, with the rest of its work done
		sync(app, WorkInfo.State.FAILED);
		// The failed reply leaves no post 106 and no change to the site's modified time. The site
		// icon is still fetched and stored.
		assertNull(DbQueries.findPost(DEMO, 106, db));
		assertEquals("2024-03-01T09:00:00+00:00", DbQueries.querySite(DEMO, db).modified);
		assertNotNull(DbQueries.querySiteImage(DEMO, db));
	}

	/** The demo site as stored and never checked since, with the API stand-in on a copy of its data. */
	private SQLiteDatabase neverCheckedDemo(Application app) {
		server = Host.api(folder.getRoot().toPath());
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		DbQueries.insertSite(new Site(DEMO, "demo", "2024-03-01T09:00:00+00:00", 0, "Demo", "", "demo",
				"https://demo.wordpress.com"), db);
		return db;
	}

	/** Runs the background sync to its end in that state; returns the notifications it may have posted. */
	private static NotificationManager sync(Application app, WorkInfo.State state) {
		OneTimeWorkRequest request = OneTimeWorkRequest.from(SyncWorker.class);
		WorkManager.getInstance(app).enqueue(request);
		// isFinished covers SUCCEEDED, FAILED and CANCELLED, so the wait also ends on failure, and
		// the expected state is asserted afterwards.
		Host.until(() -> Host.state(app, request).isFinished());
		assertEquals(state, Host.state(app, request));
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static long number(SQLiteDatabase db, String sql) {
		return DatabaseUtils.longForQuery(db, sql, null);
	}
}
