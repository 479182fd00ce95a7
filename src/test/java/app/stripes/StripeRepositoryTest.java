/*
 * Checks three things in StripeRepository. It reads list items, builds the stripes of the built-in
 * App List from a fresh database, and marks entries whose blog is already stored. An entry's label
 * also maps back to the name that goes into the site field.
 */
package app.stripes;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.kd.quickinfo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Site;
import app.util.DbUtils;
import kotlin.sequences.SequencesKt;

@RunWith(RobolectricTestRunner.class)
public class StripeRepositoryTest {

	@Test
	public void splitListItemsGivesEachItemsText() {
		// Items are found whatever the tag's case. Inner tags are dropped and entities decoded, so
		// "&amp;" becomes "&".
		assertEquals("[demo|cookbook, Tom & Jerry, a b]", SequencesKt.toList(StripeRepository.splitListItems(
				"<ul><li>demo|cookbook</li><li>Tom &amp; <b>Jerry</b></li>\n<LI>a b</LI></ul>")).toString());
	}

	@Test
	public void loadStripesBuildsTheAppListAndMarksStoredBlogs() {
		// A fresh database holds the built-in App List; a stored site named as an entry's blog
		SQLiteDatabase db = new DatabaseHelper(Host.start()).getWritableDatabase();
		// The stored hashtag is what knownBlogName gives for "The Good River", which is how that
		// entry comes out marked as existing.
		DbQueries.insertSite(new Site(5, "thegoodriver", null, 0, "", "", "River", ""), db);

		List<Stripe> stripes = StripeRepository.loadStripes(db);

		assertEquals(2, stripes.size());
		assertEquals("A", stripes.get(0).title);
		// Colors are full-alpha ARGB ints, so 0xFF leads the RGB value.
		assertEquals(0xFF1E90FF, stripes.get(0).color);
		// Entries read appName, summary and exists. Only the entry whose blog is stored has true.
		assertEquals("[About Demo Suite|Help|false, Art of Shakespeare|Quote a day|false, "
				+ "The Good River|Quote a day|true]", entries(stripes.get(0)));
		assertEquals("B", stripes.get(1).title);
		assertEquals(0xFF9932CC, stripes.get(1).color);
		assertEquals("[At Interesting|A new experiment|false]", entries(stripes.get(1)));

		// A box's label gives back the name that fills the site field
		assertEquals("goodriver", StripeRepository.extractTitle(StripeRepository.displayName(
				new AppEntry("goodriver", "The Good River", "", false, 0))).toString());
		// With a null second argument the label is built from the first alone, and extractTitle
		// gives that back as it is.
		assertEquals("The Good River", StripeRepository.extractTitle(StripeRepository.displayName(
				new AppEntry("The Good River", null, "", false, 0))).toString());
		assertEquals("thegoodriver", DbUtils.knownBlogName("The Good River"));
	}

	/**
	 * Joins each entry's app name, summary and exists flag with "|", so a stripe's entries compare
	 * as one string.
	 */
	private static String entries(Stripe stripe) {
		List<String> entries = new ArrayList<>();
		for (AppEntry e : stripe.getAppEntries()) {
			entries.add(e.appName + "|" + e.summary + "|" + e.exists);
		}
		return entries.toString();
	}
}
