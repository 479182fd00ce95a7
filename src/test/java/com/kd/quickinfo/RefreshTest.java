/*
 * Drives one refresh end to end. setUp stores a demo site whose stored modified time is
 * 2024-03-01T09:00 together with one old post, and serves a fresh copy of the data tree. The test
 * edits that copy's post files, taps refresh and waits for the done snackbar. It then reads post
 * freshness, site times and the list's counts from the same database. tearDown stops the server
 * after each test.
 */
package com.kd.quickinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.model.Site;
import app.util.DbUtils;

/**
 * A refresh from the site list's menu asks the stand-in for each stored site's posts modified
 * since the site's stored time.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private SQLiteDatabase db;
	private Path posts;

	@Before
	public void setUp() {
		db = new DatabaseHelper(Host.start()).getWritableDatabase();
		server = Host.api(tmp.getRoot().toPath());
		// The server reads posts from this folder of the copy, so writing here changes what the
		// refresh receives.
		posts = tmp.getRoot().toPath().resolve("sites/demo.wordpress.com/posts");
		// The built-in site was checked today, so opening the list starts no refresh by itself
		ContentValues checked = new ContentValues();
		checked.put("updatechecked", DbUtils.currentTimestamp());
		DbQueries.updateSite(139625870L, checked, db);
		// The stored modified time, 2024-03-01T09:00, is where the refresh asks from; post 104
		// keeps its January times.
		DbQueries.insertSite(new Site(200001, "demo", "2024-03-01T09:00:00+00:00", 0, "Demo", "", "demo",
				"https://demo.wordpress.com"), db);
		DbQueries.insertPosts(Collections.singletonList(new Post(104, 200001, 10, "Welcome to the demo",
				"<p>Old</p>", "2024-01-05T12:00:00+00:00", "2024-01-05T12:00:00+00:00")), db);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void storesEditedAndNewPostsAndShowsTheCounts() throws IOException {
		Path welcome = posts.resolve("104.json");
		// Only a time directly followed by the URL key is moved to 2024-04-01, after the site's
		// stored time, so post 104 comes back as edited; the text change shows its new body was
		// stored.
		Files.writeString(welcome, Files.readString(welcome)
				.replace("2024-01-05T12:00:00+00:00\",\n  \"URL", "2024-04-01T10:00:00+00:00\",\n  \"URL")
				.replace("Edit its files", "Edited for the refresh"));
		// An id not yet stored, dated 2024-04-02, arrives as a new post.
		Files.writeString(posts.resolve("106.json"), "{\"ID\": 106, \"title\": \"Fresh news\", \"content\": \"<p>New</p>\","
				+ " \"date\": \"2024-04-02T08:00:00+00:00\"}");

		HashTagActivity activity = Robolectric.buildActivity(HashTagActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Host.until(() -> activity.getString(R.string.refresh_done).equals(AcquireSiteActivityTest.snackbarText(activity)));

		// Freshness 2 marks the edited post and 3 the new one.
		assertEquals(2, freshness(104));
		assertTrue(DbQueries.findPost(200001, 104, db).content.contains("Edited for the refresh"));
		assertEquals(3, freshness(106));
		assertEquals("Fresh news", DbQueries.findPost(200001, 106, db).title);
		Site site = DbQueries.querySite(200001, db);
		// The site's modified time becomes the newest post time seen, 2024-04-02T08:00.
		assertEquals("2024-04-02T08:00:00+00:00", site.modified);
		assertEquals(DbUtils.currentTimestamp(), site.updateChecked);

		ListView list = activity.findViewById(R.id.hashTagsListView);
		// Only the demo site is listed; its row counts one new post and one edited post.
		Host.until(() -> list.getAdapter().getCount() == 1 && "1".equals(HashTagActivityTest.text(list, 0, R.id.siteListItemNewPostsCount)));
		assertEquals("1", HashTagActivityTest.text(list, 0, R.id.siteListItemUpdatedPostsCount));
	}

	private long freshness(long postId) {
		// longForQuery reads the first column of the first row and throws when no post row
		// matches.
		return DatabaseUtils.longForQuery(db, "select freshness from post where siteExternalId=200001 and postExternalId=?",
				new String[]{Long.toString(postId)});
	}
}
