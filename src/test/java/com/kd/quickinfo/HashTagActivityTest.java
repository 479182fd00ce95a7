/*
 * Checks the site list screen against sites written straight into the app database. Each test gets
 * WorkManager and the database from Host.start, inserts two sites and builds HashTagActivity
 * through its whole start-up. It then uses Host.until to let the background load reach the list or
 * the share intent before asserting. The sites go in before the activity is built, so its first
 * load already sees them.
 */
package com.kd.quickinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class HashTagActivityTest {

	@Test
	public void listsTheStoredSites() {
		SQLiteDatabase db = new DatabaseHelper(Host.start()).getWritableDatabase();
		DbQueries.insertSite(new Site(11, "zeta", null, 0, "Zeta Notes", "", "Zeta", "https://zeta.wordpress.com"), db);
		DbQueries.insertSite(new Site(12, "alpha", null, 0, "Alpha Daily", "", "alpha", "https://alpha.wordpress.com"), db);

		HashTagActivity activity = Robolectric.buildActivity(HashTagActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.hashTagsListView);
		// Rows come from a background load, so the count is polled; exactly 2 also shows that
		// nothing else, such as the sample site, is listed.
		Host.until(() -> list.getAdapter().getCount() == 2);
		list.layout(0, 0, 480, 800);

		// Sorted by alias, case-insensitively; the built-in sample site is not listed
		assertEquals("alpha", text(list, 0, R.id.siteListItemTitleTextView));
		assertEquals("Alpha Daily", text(list, 0, R.id.siteListItemNameTextView));
		assertEquals("Zeta", text(list, 1, R.id.siteListItemTitleTextView));
	}

	@Test
	public void sharingSendsTheStoredSitesWithTheInstallInstruction() {
		SQLiteDatabase db = new DatabaseHelper(Host.start()).getWritableDatabase();
		DbQueries.insertSite(new Site(11, "zeta", null, 0, "Zeta Notes", "", "Zeta", "https://zeta.wordpress.com"), db);
		DbQueries.insertSite(new Site(12, "alpha", null, 0, "Alpha Daily", "", "Alpha", "https://alpha.wordpress.com"), db);

		HashTagActivity activity = Robolectric.buildActivity(HashTagActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_share_sites);
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The built-in sample site is not shared
		assertEquals("Add in Quick Info:\nAlpha\nZeta\n\n" + activity.getString(R.string.app_install_instruction),
				send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	/**
	 * Builds a fresh row through the adapter with no recycled view, so a row can be read whether
	 * or not the list has laid it out; RefreshTest reuses it.
	 */
	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
