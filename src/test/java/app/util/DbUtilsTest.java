/*
 * Checks DbUtils in several parts. savePosts stores only new or changed posts and updates the
 * site's counts and times. It also checks the URLs for asking the posts API, the day stamp of
 * update checks, whereEquals, and parseJson reading a settings post. setUp opens a writable
 * database before each test, which every test and the posts helper share.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.kd.quickinfo.Host;
import com.kd.quickinfo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.CategoryInfo;
import app.model.Post;
import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = new DatabaseHelper(Host.start()).getWritableDatabase();
	}

	@Test
	public void savePostsStoresNewAndChangedPostsOnly() throws JSONException {
		Site site = new Site(200001, "demo", "2024-01-10T08:00:00+00:00", 0, "Demo", "", "Demo", "https://demo.wordpress.com");
		DbQueries.insertSite(site, db);
		DbQueries.insertPosts(Arrays.asList(
				new Post(101, 200001, 10, "Welcome", "<p>Hi</p>", "2024-01-05T12:00:00+00:00", "2024-01-05T12:00:00+00:00"),
				new Post(102, 200001, 10, "Packing", "<p>Old</p>", "2024-01-06T12:00:00+00:00", "2024-01-10T08:00:00+00:00")), db);
		// Post 101 is given freshness 1, so the test can show that an unchanged post keeps its
		// mark.
		db.execSQL("UPDATE post SET freshness = 1 WHERE postExternalId = 101");
		// The reply repeats 101 unchanged, gives 102 a later modified time and new content, and
		// adds 103.
		JSONObject reply = new JSONObject().put("found", 3).put("posts", new JSONArray()
				.put(post(101, "Welcome", "<p>Hi</p>", "2024-01-05T12:00:00+00:00"))
				.put(post(102, "Packing", "<p>New</p>", "2024-02-01T07:45:00+00:00"))
				.put(post(103, "News", "<p>Fresh</p>", "2024-03-01T09:00:00+00:00")));

		List<Post> changed = DbUtils.savePosts(reply, site, db);

		// Only 102 and 103 come back, in reply order, with freshness 2 for edited and 3 for new.
		assertEquals(2, changed.size());
		assertEquals(102, changed.get(0).postId);
		assertEquals(2, changed.get(0).freshness);
		assertEquals(103, changed.get(1).postId);
		assertEquals(3, changed.get(1).freshness);
		// The list and the drawer show these priorities as "edited" and "new"
		assertEquals(R.drawable.ic_edit_black_24px, DbUtils.iconForPriority(2).resourceId);
		assertEquals(R.drawable.ic_freshness_fiber_new_black_24px, DbUtils.iconForPriority(3).resourceId);
		// Each stored row reads id:freshness:trail:content. Saved posts get their title as an h3
		// in front of their content and a trail equal to their freshness, while 101 keeps the row
		// it had.
		assertEquals("101:1:0:<p>Hi</p> 102:2:2:<h3>Packing</h3><p>New</p> 103:3:3:<h3>News</h3><p>Fresh</p>", posts());
		Site stored = DbQueries.querySite(200001, db);
		// One post was inserted and one updated.
		assertEquals("1/1", stored.postsInserted + "/" + stored.postsUpdated);
		// The site's modified time moves to the latest modified time in the reply, which is that
		// of 103.
		assertEquals("2024-03-01T09:00:00+00:00", stored.modified);
		// The check time is the day stamp from currentTimestamp.
		assertEquals(DbUtils.currentTimestamp(), stored.updateChecked);

		// The same reply again changes nothing
		db.execSQL("UPDATE site SET updatechecked = 0 WHERE _id = 200001");
		// With every post matching its stored row, savePosts returns null rather than an empty
		// list and leaves the counts as they were.
		assertNull(DbUtils.savePosts(reply, DbQueries.querySite(200001, db), db));
		stored = DbQueries.querySite(200001, db);
		assertEquals("1/1", stored.postsInserted + "/" + stored.postsUpdated);
		assertEquals(DbUtils.currentTimestamp(), stored.updateChecked);
	}

	@Test
	public void updateCheckAsksOncePerDayForPostsModifiedAfterTheStoredTime() throws InterruptedException {
		Site site = new Site();
		site.siteId = 200001;
		site.modified = "2024-01-10T08:00:00+00:00";
		String url = DbUtils.buildUpdateUrl(site);
		// Posts are requested by site id from the public WordPress REST API.
		assertTrue(url, url.startsWith("https://public-api.wordpress.com/rest/v1.1/sites/200001/posts/?"));
		// The stored modified time is passed as modified_after, URL-encoded, so ':' and '+' are
		// escaped.
		assertTrue(url, url.contains("&modified_after=2024-01-10T08%3A00%3A00%2B00%3A00&"));
		// $site and $modified are replaced in the template, and a null modified time leaves its
		// parameter empty.
		assertEquals("s/7?modified_before=&n=1", DbUtils.buildPostsUrl("s/$site?modified_before=$modified&n=1", null, 7));

		long stamp = DbUtils.currentTimestamp();
		// Two calls a few milliseconds apart must give the same value, so the stamp can't be the
		// raw clock time.
		Thread.sleep(5);
		assertEquals(stamp, DbUtils.currentTimestamp());
		long now = System.currentTimeMillis();
		// The stamp lies at or before now and less than a day earlier. With the check above, this
		// means it names the day of the call rather than the moment.
		assertTrue(stamp <= now && now - stamp < 24 * 3600 * 1000L);
	}

	@Test
	public void whereEqualsIgnoresCaseAndEscapesTheValue() {
		// The stored hashtags differ in case from the values searched for, and one holds a quote.
		DbQueries.insertSite(new Site(1, "o'reilly", null, 0, "", "", "O'Reilly", ""), db);
		DbQueries.insertSite(new Site(2, "Demo", null, 0, "", "", "Demo", ""), db);
		// Matching ignores case, and the quote in the value is escaped so it stays part of the
		// compared string.
		assertEquals(1, DbQueries.querySites(DbUtils.whereEquals("hashtag", "O'REILLY"), db)[0].siteId);
		assertEquals(2, DbQueries.querySites(DbUtils.whereEquals("hashtag", "demo"), db)[0].siteId);
		// A value made of quotes and an always-true comparison matches no site, because it is
		// compared as one literal. querySites returns null when no row matches.
		assertNull(DbQueries.querySites(DbUtils.whereEquals("hashtag", "x' or '1'='1"), db));
	}

	@Test
	public void parseJsonReadsTheSettingsPost() {
		// As stored: the title heading, then WordPress's paragraph with curled quotes
		CategoryInfo info = DbUtils.parseJson("<h3>Settings</h3><p>{&#8220;backgroundColor&#8221;: &#8220;#E3F2FD&#8221;, "
				+ "&#8220;mode&#8221;: 2, &#8220;notes&#8221;: &#8220;1 One|Start here&#8221;, "
				+ "&#8220;token&#8221;: &#8220;Home&#8221;, &#8220;accentDisabled&#8221;: true}</p>\n");
		assertEquals(Color.parseColor("#E3F2FD"), info.backgroundColor);
		assertEquals(2, info.mode);
		assertEquals("1 One|Start here", info.notes);
		assertEquals("Home", info.token);
		assertTrue(info.accentDisabled);

		// A null input and one without these keys both fall back to the defaults, and only mode is
		// read from the second.
		for (String js : new String[]{null, "{\"mode\": 1}"}) {
			info = DbUtils.parseJson(js);
			// Colors default to -1 and the text fields to the empty string.
			assertEquals(-1, info.backgroundColor);
			assertEquals(-1, info.iconColor);
			assertEquals(js == null ? 0 : 1, info.mode);
			assertEquals("", info.notes);
			assertEquals("", info.token);
			assertFalse(info.accentDisabled);
		}
	}

	/**
	 * Builds one post as the posts API reply lists it, each for site 200001 with the same creation
	 * time.
	 */
	private static JSONObject post(long id, String title, String content, String modified) throws JSONException {
		return new JSONObject().put("ID", id).put("site_ID", 200001).put("type", "post").put("title", title)
				.put("content", content).put("date", "2024-01-05T12:00:00+00:00").put("modified", modified);
	}

	private String posts() {
		// The inner query orders the rows by post id, so group_concat joins them as 101, 102, 103.
		return DatabaseUtils.stringForQuery(db, "SELECT group_concat(postExternalId || ':' || freshness || ':' ||"
				+ " freshness_trail || ':' || content, ' ') FROM (SELECT * FROM post WHERE siteExternalId = 200001"
				+ " ORDER BY postExternalId)", null);
	}
}
