/*
 * Checks AcquireSiteActivity from input to stored site. A name is typed, picked from the App List
 * or shared as a link, then looked up against a local HTTP server and shown in a dialog. Once
 * confirmed, the site is stored with its posts before SiteActivity opens. Each test gets a fresh
 * database and a server serving files from a temporary folder, and waits for the activity's first
 * load, shown by the progress view going away, before it acts. Unknown and already stored sites
 * are refused, and leaving the activity during a lookup brings the form back.
 */
package com.kd.quickinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.model.Site;
import app.refresh.dialog.ItemDialogFragment;
import app.refresh.dialog.ItemInfoDialogFragment;
import app.util.DbUtils;

@RunWith(RobolectricTestRunner.class)
public class AcquireSiteActivityTest {
	/**
	 * Temporary folder the test server reads from, where a test can add site files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private SQLiteDatabase db;
	private AcquireSiteActivity activity;

	@Before
	public void setUp() {
		db = new DatabaseHelper(Host.start()).getWritableDatabase();
		// The server answers from the temporary folder, so files written there, such as a
		// site.json, become lookups the activity can make.
		server = Host.api(tmp.getRoot().toPath());
		activity = Robolectric.buildActivity(AcquireSiteActivity.class).setup().get();
		// The activity shows progress while it loads at start, and the form is only ready once
		// that view is gone.
		Host.until(() -> activity.progressView.getVisibility() == View.GONE);
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting for exchanges in progress.
		server.stop(0);
	}

	@Test
	public void addsATypedSiteWithItsPostsAndOpensIt() {
		DialogFragment dialog = submit("demo");
		// A site with an icon is shown in ItemDialogFragment, and the progress view is hidden once
		// the dialog is up.
		assertTrue(dialog instanceof ItemDialogFragment);
		assertEquals(View.GONE, activity.progressView.getVisibility());
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		// The site's icon loads after the dialog appears, so confirming waits until the icon view
		// has a drawable.
		Host.until(() -> ((ImageView) alert.findViewById(android.R.id.icon)).getDrawable() != null);
		// Confirming stores the site and its posts, then finishes the activity.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SiteActivity.class.getName(), next.getComponent().getClassName());
		// SiteActivity is started with the new site's id under "siteExternalId".
		assertEquals(200001L, next.getLongExtra("siteExternalId", -1));
		Site site = DbQueries.querySite(200001L, db);
		assertEquals("demo", site.domain);
		assertEquals("Demo", site.name);
		// The alias starts out equal to the hashtag.
		assertEquals("demo", site.alias);
		assertEquals("2024-03-01T09:00:00+00:00", site.modified);
		// The icon is stored as the site's image.
		assertNotNull(DbQueries.querySiteImage(200001L, db));
		ArrayList<Post> posts = DbQueries.queryPosts(DbQueries.siteIdSelection(200001L), "postExternalId", db);
		// Posts come back ordered by postExternalId, so index 4 is the one with the highest id.
		assertEquals(5, posts.size());
		assertEquals("Packing list & checklist", posts.get(4).title);
		assertTrue(posts.get(4).content.contains("<li>Passport</li>"));
		// All five posts are stored with freshness 0, so a newly added site marks none of them as
		// new.
		assertEquals(5, DatabaseUtils.queryNumEntries(db, "post", "siteExternalId=200001 and freshness=0"));
	}

	@Test
	public void aSiteWithoutIconShowsTheInfoDialogAndIsStoredWithoutImage() {
		DialogFragment dialog = submit("cookbook");
		// A site without an icon gets ItemInfoDialogFragment instead.
		assertTrue(dialog instanceof ItemInfoDialogFragment);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(activity::isFinishing);

		assertEquals("cookbook", DbQueries.querySite(200002L, db).domain);
		// Without an icon, no image is stored.
		assertNull(DbQueries.querySiteImage(200002L, db));
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "post", "siteExternalId=200002"));
	}

	@Test
	public void anUnknownOrStoredSiteIsRefused() {
		type("nosuchsite");
		Host.until(() -> snackbarText(activity) != null);
		// A failed lookup shows the site404 message in a snackbar and puts the form back without a
		// dialog.
		assertEquals(activity.getString(R.string.site404), snackbarText(activity));
		assertEquals(View.VISIBLE, activity.loginFormView.getVisibility());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("item"));
		// Only the site a fresh database holds is there, so nothing was stored for the failed
		// name.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "site"));

		DbQueries.insertSite(new Site(200001, "demo", null, 0, "Demo", "", "My Demo", "https://demo.wordpress.com"), db);
		// A full address is reduced to its hashtag and matched against the stored site.
		type("https://demo.wordpress.com/");
		// The refusal puts the stored site's alias, "My Demo", in the field's error.
		assertEquals(activity.getString(R.string.error_site_already_exists, "My Demo"), activity.emailField.getError().toString());
		// The check is made before any lookup starts, so the progress view is not shown even right
		// after typing.
		assertEquals(View.GONE, activity.progressView.getVisibility());
	}

	@Test
	public void leavingWhileASiteIsLookedUpBringsTheFormBack() {
		// A controller is built here so the test can drive the activity's lifecycle.
		ActivityController<AcquireSiteActivity> controller = Robolectric.buildActivity(AcquireSiteActivity.class).setup();
		activity = controller.get();
		Host.until(() -> activity.progressView.getVisibility() == View.GONE);
		type("demo");
		// The lookup is still running when the activity is paused.
		assertEquals(View.VISIBLE, activity.progressView.getVisibility());
		// Going through stop and restart during the lookup drops it. The form shows again with no
		// progress view and no dialog.
		controller.pause().stop().restart().start().resume();
		Host.until(() -> true);

		assertEquals(View.VISIBLE, activity.loginFormView.getVisibility());
		assertEquals(View.GONE, activity.progressView.getVisibility());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("item"));
		// A new lookup after coming back works as before.
		assertTrue(submit("demo") instanceof ItemDialogFragment);
	}

	@Test
	public void theAppListAddsANewEntryAndRefusesAStoredOne() throws IOException {
		// A site.json under sites/ and the blog's host is what the server gives for that blog,
		// here with no icon.
		Path river = Files.createDirectories(tmp.getRoot().toPath().resolve("sites/thegoodriver.wordpress.com"));
		Files.writeString(river.resolve("site.json"), "{\"ID\": 300001, \"name\": \"The Good River\","
				+ " \"description\": \"Quote a day\", \"URL\": \"https://thegoodriver.wordpress.com\"}");
		// The blog of Art of Shakespeare is stored under the name knownBlogName gives, so its
		// entry shows as existing.
		DbQueries.insertSite(new Site(300002, DbUtils.knownBlogName("Art of Shakespeare"), null, 0, "Art", "", "Art",
				"https://artofshakespeare.wordpress.com"), db);
		// The activity is built again so its App List is made after the site above was stored.
		activity = Robolectric.buildActivity(AcquireSiteActivity.class).setup().get();
		Host.until(() -> activity.progressView.getVisibility() == View.GONE);

		// The field, the button, then a row per list of the sample site's "App List" post
		ViewGroup form = activity.findViewById(R.id.email_login_form);
		// Four children: the field, the button, and one row for each of the two stripes.
		assertEquals(4, form.getChildCount());
		// Child 2 is stripe A's row, and its first child holds the entries.
		ViewGroup row = (ViewGroup) ((ViewGroup) form.getChildAt(2)).getChildAt(0);
		assertEquals(3, row.getChildCount());
		assertEquals("About Demo Suite", appName(row, 0).getText().toString());
		// Entry names take their stripe's color.
		assertEquals(Color.parseColor("#1E90FF"), appName(row, 0).getCurrentTextColor());
		assertEquals("Art of Shakespeare", appName(row, 2).getText().toString());
		// An entry whose blog is stored gets a light gray background.
		assertEquals(Color.LTGRAY, ((ColorDrawable) row.getChildAt(2).getBackground()).getColor());

		row.getChildAt(2).performClick();
		Host.until(() -> snackbarText(activity) != null);
		// Tapping a stored entry refuses it in a snackbar, naming it by its App List name rather
		// than the stored alias.
		assertEquals(activity.getString(R.string.error_site_already_exists, "Art of Shakespeare"), snackbarText(activity));

		row.getChildAt(1).performClick();
		// Tapping a new entry fills the field with its name and looks it up. The server's
		// site.json has no icon, so the info dialog opens.
		assertEquals("The Good River", activity.emailField.getText().toString());
		Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("item") != null);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("item") instanceof ItemInfoDialogFragment);
	}

	@Test
	public void aSharedLinkIsLookedUpAsItsSite() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "https://demo.wordpress.com/2024/01/hello");
		// The manifest makes this activity a target for shared plain text.
		assertEquals(AcquireSiteActivity.class.getName(),
				activity.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
		activity = Robolectric.buildActivity(AcquireSiteActivity.class, share).setup().get();
		// The shared link is reduced to its hashtag in the field, and the lookup starts without
		// the user submitting.
		assertEquals("demo", activity.emailField.getText().toString());
		Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("item") != null);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("item") instanceof ItemDialogFragment);
	}

	private static TextView appName(ViewGroup row, int index) {
		return row.getChildAt(index).findViewById(R.id.app_name);
	}

	/**
	 * Fills the field and fires the Go action, as the keyboard's Go key would.
	 */
	private void type(String name) {
		activity.emailField.setText(name);
		activity.emailField.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	/**
	 * Types the name and returns the dialog fragment added under the tag "item" once the lookup
	 * ends.
	 */
	private DialogFragment submit(String name) {
		type(name);
		Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("item") != null);
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("item");
	}

	/** The text of the snackbar the activity shows, or null. */
	static String snackbarText(Activity activity) {
		// The snackbar view sits in the window's view tree, so it is found by searching from the
		// decor view.
		TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}

	private static TextView find(View view, int id) {
		// Searches depth first and returns the first view with the id, cast to TextView.
		if (view.getId() == id) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		// Returns null when no view in the tree has the id, e.g. while no snackbar is shown.
		return null;
	}
}
