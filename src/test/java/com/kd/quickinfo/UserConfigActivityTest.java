/*
 * Checks that the site settings screen, opened from a site's menu, shows the stored weekday mask
 * in its switches and writes the mask back when one weekday is toggled.
 */
package com.kd.quickinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.DbQueries;

@RunWith(RobolectricTestRunner.class)
public class UserConfigActivityTest {

	@Test
	public void aWeekdayToggleStoresTheWeekMaskOfTheSite() {
		SiteActivity site = SiteActivityTest.openSite("{\"mode\": 0}");
		// Sunday was chosen before
		site.dbHelper.getWritableDatabase().execSQL("UPDATE site SET play = 10000001 WHERE _id = 200001");

		shadowOf(site).clickMenuItem(R.id.action_site_settings);
		Intent intent = shadowOf(site).getNextStartedActivity();
		assertEquals(UserConfigActivity.class.getName(), intent.getComponent().getClassName());
		UserConfigActivity activity = Robolectric.buildActivity(UserConfigActivity.class, intent).setup().get();
		assertEquals("Demo", ((TextView) activity.findViewById(R.id.play_textView_site_alias)).getText().toString());
		CompoundButton sunday = activity.findViewById(R.id.switch_sun);
		Host.until(sunday::isChecked);

		activity.findViewById(R.id.switch_mon).performClick();

		// The mask is "1" followed by one digit per day from Monday to Sunday, so 10000001 is
		// Sunday only. Switching Monday on sets the second digit, which gives 11000001, and leaves
		// Sunday's digit and its switch as they were.
		Host.until(() -> DbQueries.querySite(200001, activity.dbHelper.getReadableDatabase()).play == 11000001);
		assertTrue(sunday.isChecked());
	}
}
