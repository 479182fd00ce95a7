/*
 * Checks that querySites maps each column of a site row onto its Site field, and that querySite
 * gives null for an id with no row. The row is written with raw SQL and holds a distinct value in
 * every column, so a column read into the wrong field fails an assertion.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.kd.quickinfo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class DbQueriesTest {

	@Test
	public void querySitesFillsTheSiteFromItsRow() {
		SQLiteDatabase db = new DatabaseHelper(Host.start()).getWritableDatabase();
		db.execSQL("INSERT INTO site (_id, hashtag, name, description, imageurl, posts_inserted, posts_updated,"
				+ " modified, updatechecked, hashtagAlias, got_all_posts, play, last_read_post_external_id)"
				+ " VALUES (200001, 'demo', 'Demo', 'A demo', 'https://demo/icon.png', 3, 4,"
				+ " '2024-03-01T09:00:00+00:00', 1700000000000, 'My Demo', 1, 62, 105)");

		// querySites returns an array. The id selection matches the one inserted row, so element 0
		// is that site.
		Site site = DbQueries.querySites(DbQueries.idSelection(200001), db)[0];
		assertEquals(200001, site.siteId);
		assertEquals("demo", site.domain);
		assertEquals("Demo", site.name);
		assertEquals("A demo", site.description);
		assertEquals("https://demo/icon.png", site.iconUrl);
		assertEquals(3, site.postsInserted);
		assertEquals(4, site.postsUpdated);
		assertEquals("2024-03-01T09:00:00+00:00", site.modified);
		assertEquals(1700000000000L, site.updateChecked);
		assertEquals("My Demo", site.alias);
		assertEquals(1, site.gotAllPosts);
		assertEquals(62, site.play);
		assertEquals(105, site.lastReadPostId);

		// No row has id 8, so querySite returns null rather than an empty Site.
		assertNull(DbQueries.querySite(8, db));
	}
}
