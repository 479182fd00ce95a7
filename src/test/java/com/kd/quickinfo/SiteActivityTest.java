/*
 * Opens SiteActivity on a demo site written straight into the database and checks what it shows.
 * The tests cover the post list with colours from the site's Settings page, the pager a tapped row
 * opens, the slider of numbered facts, deletion, and leaving during a load. store writes the rows
 * and builds the opening intent, openSite starts the activity and waits for its first fragment,
 * and shownList lays out the list so its rows can be read. The two leaving tests hold AsyncTask
 * work in a list and run it by hand, so the activity can be destroyed between one load and the
 * next.
 */
package com.kd.quickinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.model.Site;
import app.ui.itemlist.ListFragment;
import app.ui.slider.SliderFragment;
import app.ui.swipe.PostsFragment;
import app.ui.web.ArticleFragment;
import app.util.Colors;
import app.util.DbUtils;

@RunWith(RobolectricTestRunner.class)
public class SiteActivityTest {

	/**
	 * Stores the demo site with its "Settings" page and the given posts, opens it as HashTagActivity
	 * does and returns once its list or slider is added.
	 */
	public static SiteActivity openSite(String settings, Post... posts) {
		// setup runs create, start and resume, but the site loads in the background, so the
		// container stays empty until Host.until has let that work finish.
		SiteActivity activity = Robolectric.buildActivity(SiteActivity.class, store(settings, posts)).setup().get();
		Host.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
		return activity;
	}

	/** Stores the demo site with its "Settings" page and the given posts; returns the intent that opens it. */
	private static Intent store(String settings, Post... posts) {
		// Host.start comes first so WorkManager exists before the database or the activity is
		// used.
		SQLiteDatabase db = new DatabaseHelper(Host.start()).getWritableDatabase();
		DbQueries.insertSite(new Site(200001, "demo", "2024-03-01T09:00:00+00:00", 1709251200000L, "Demo",
				"A demo site", "Demo", "https://demo.wordpress.com"), db);
		List<Post> stored = new ArrayList<>(Arrays.asList(posts));
		// The Settings page is always added, its body being the settings text wrapped in a
		// paragraph.
		stored.add(new Post(101, 200001, 20, "Settings", "<p>" + settings + "</p>",
				"2024-01-01T08:00:00+00:00", "2024-01-01T08:00:00+00:00"));
		// Stored as a sync stores them, in the freshness each post was given
		DbUtils.preparePosts(stored);
		ContentValues values = new ContentValues();
		for (Post post : stored) {
			// One ContentValues is refilled for each post, and insertOrThrow fails the test at
			// once on any row the table refuses.
			DbQueries.populatePostValues(values, post, post.freshness);
			db.insertOrThrow("post", null, values);
		}
		// The activity finds the site only through this long extra.
		return new Intent().putExtra("siteExternalId", 200001L);
	}

	private static SiteActivity openListSite() {
		return openSite(LIST_SETTINGS, listPosts());
	}

	/**
	 * Written as a post body carries it, with HTML-entity curly quotes; the tests below show the
	 * app still reads backgroundColor #E3F2FD, the notes that label the more row, and mode 0,
	 * which gives the list.
	 */
	private static final String LIST_SETTINGS = "{&#8220;backgroundColor&#8221;: &#8220;#E3F2FD&#8221;, &#8220;notes&#8221;: &#8220;Archive&#8221;, &#8220;mode&#8221;: 0}";

	private static Post[] listPosts() {
		Post fresh = new Post(104, 200001, 10, "Welcome", "<p>Hello</p>", "2024-01-05T12:00:00+00:00", "2024-01-05T12:00:00+00:00");
		// Freshness 3 is what RefreshTest sees a refresh give a new post, so Welcome is shown as
		// new, coloured and with the snackbar hint.
		fresh.freshness = 3;
		return new Post[]{new Post(202, 200001, 20, "About", "<p>Who we are</p>", "2024-01-02T08:00:00+00:00", "2024-01-02T08:00:00+00:00"),
				fresh};
	}

	private static RecyclerView shownList(SiteActivity activity) {
		RecyclerView list = activity.findViewById(R.id.list);
		Host.until(() -> list.getAdapter() != null);
		// RecyclerView creates view holders only in a layout pass; without this measure and
		// layout, findViewHolderForAdapterPosition would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static String row(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content))
				.getText().toString();
	}

	/** The pager's page of that post, once the pager has made it. */
	public static ArticleFragment page(PostsFragment pager, long postId) {
		// Every child fragment is cast to ArticleFragment, so the pager must hold only those; the
		// wait ends once the page for postId exists and has made its WebView.
		Host.until(() -> pager.getChildFragmentManager().getFragments().stream()
				.anyMatch(f -> ((ArticleFragment) f).postId == postId && ((ArticleFragment) f).webView != null));
		return (ArticleFragment) pager.getChildFragmentManager().getFragments().stream()
				.filter(f -> ((ArticleFragment) f).postId == postId).findFirst().get();
	}

	@Test
	public void showsTheSitesPostsWithItsSettings() {
		SiteActivity activity = openListSite();
		RecyclerView list = shownList(activity);

		// Overview first, the pages (not Settings), the "more" row labelled by the settings' notes,
		// then the new posts in their colour, with the hint how to clear them
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals("Overview", row(list, 0));
		assertEquals("About", row(list, 1));
		assertEquals("Archive\u2026", row(list, 2));
		assertEquals("Welcome", row(list, 3));
		// The new post's row takes Colors.LIGHT_CYAN as its card colour.
		assertEquals(Colors.LIGHT_CYAN, ((ColorDrawable) list.findViewHolderForAdapterPosition(3).itemView
				.findViewById(R.id.card_area).getBackground()).getColor());
		assertTrue(activity.snackbar.isShownOrQueued());

		Menu menu = activity.navigationView.getMenu();
		assertEquals(3, menu.size());
		assertEquals("Overview", menu.getItem(0).getTitle().toString());
		assertEquals("About", menu.getItem(1).getTitle().toString());
		// Posts in the drawer menu are numbered; pages are not.
		assertEquals("1. Welcome", menu.getItem(2).getTitle().toString());
		assertEquals("Demo", activity.getSupportActionBar().getTitle().toString());

		// After the fade the content shows in the settings' background colour and the spinner is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, activity.contentContainer.getVisibility());
		assertEquals(View.GONE, activity.progressView.getVisibility());
		// -1 is white, so the background fades from white through the settings colour back to
		// white.
		assertArrayEquals(new int[]{-1, Color.parseColor("#E3F2FD"), -1},
				((GradientDrawable) activity.contentContainer.getBackground()).getColors());
	}

	@Test
	public void withoutABackgroundColourTheSiteIsShownInItsIconsColour() {
		Site withIcon = new Site();
		withIcon.siteId = 200001;
		// The icon has a single colour, #1E90FF, which the test then expects in the middle of the
		// gradient.
		withIcon.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		withIcon.icon.eraseColor(Color.parseColor("#1E90FF"));
		// The image row, keyed by siteId 200001, is stored before store writes the site itself.
		DbQueries.insertSiteImage(new DatabaseHelper(Host.start()).getWritableDatabase(), withIcon);

		SiteActivity activity = openSite("{\"mode\": 0, \"accentDisabled\": false}");
		assertArrayEquals(new int[]{-1, Color.parseColor("#1E90FF"), -1},
				((GradientDrawable) activity.contentContainer.getBackground()).getColors());
	}

	@Test
	public void tappingAPostOpensThePagerOnItsPage() {
		SiteActivity activity = openListSite();
		RecyclerView list = shownList(activity);

		// Position 1 is About, the first page after Overview.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("swipe_posts") != null);
		PostsFragment pager = (PostsFragment) activity.getSupportFragmentManager().findFragmentByTag("swipe_posts");
		// The pager opens on item 1, the index the row had in the list.
		assertEquals(1, pager.viewPager.getCurrentItem());
		ArticleFragment page = page(pager, 202L);
		// The WebView is filled asynchronously, so the test waits for the first
		// loadDataWithBaseURL before reading it.
		Host.until(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Who we are"));
	}

	@Test
	public void theMenuWaitsForTheSiteAndLeavingWhileTheListLoadsBreaksNothing() {
		List<Runnable> held = new ArrayList<>();
		// From here every AsyncTask the app starts lands in held instead of running, so each load
		// happens only when the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<SiteActivity> controller = Robolectric.buildActivity(SiteActivity.class,
				store(LIST_SETTINGS, listPosts())).setup();
		SiteActivity activity = controller.get();
		// The site is still loading: delete and settings do nothing yet
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar1)).getMenu();
		// Both actions go through the toolbar's menu as a tap would, while the site load still
		// waits in held.
		menu.performIdentifierAction(R.id.action_delete_app, 0);
		menu.performIdentifierAction(R.id.action_site_settings, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// No confirm dialog and no started activity show that both actions were ignored.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// remove(0) takes tasks in the order the app queued them; the idle then delivers the
		// result on the main thread, which adds the ListFragment.
		held.remove(0).run(); // the site and its posts
		shadowOf(Looper.getMainLooper()).idle();
		ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		held.remove(0).run(); // the list's rows, with a new post to clear, as the user leaves
		// The activity is torn down while the row load's result still waits on the main looper;
		// the idle after delivers it to a destroyed fragment, which must be left without an
		// adapter.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(list.adapter);
	}

	@Test
	public void aKnowledgeSiteShowsTheSliderWhoseSeekMovesTheFact() {
		// The notes hold "3 Three", a numbered description, and "Read on", a plain note, split by
		// the bar; the *Numbers post lists facts numbered 1 and 2 to 4.
		SiteActivity activity = openSite("{\"mode\": 2, \"token\": \"Home\", \"notes\": \"3 Three|Read on\"}",
				new Post(301, 200001, 20, "*Numbers", "<ul><li>1 first fact</li><li>2 - 4 ranged fact</li></ul>",
						"2024-01-02T08:00:00+00:00", "2024-01-02T08:00:00+00:00"));
		SliderFragment slider = (SliderFragment) activity.getSupportFragmentManager().findFragmentByTag("slider");
		Host.until(() -> slider.seekBar != null && slider.seekBar.isEnabled());
		assertEquals(" Home", slider.textView.getText().toString());
		// The maximum, 4, is the top of the highest fact range, 2 - 4.
		assertEquals(4, slider.seekBar.getMax());
		// Home: the notes that are no numbered descriptions, then the descriptions
		String home = shadowOf(slider.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(home, home.contains("<div class=\"panel-body\">Read on</div>"));
		assertTrue(home, home.contains("<span class=\"badge\">3</span><span class=\"glyphicon glyphicon-chevron-right\" aria-hidden=\"true\"></span> Three</a>"));

		slider.seekBar.setProgress(3);
		// setProgress alone does not call onStopTrackingTouch, so the test calls it to make the
		// slider act on the new value.
		shadowOf(slider.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(slider.seekBar);
		assertEquals(" 3 Three", slider.textView.getText().toString());
		String html = shadowOf(slider.webView).getLastLoadDataWithBaseURL().data;
		// At 3 only facts whose number or range covers 3 show: "2 - 4 ranged fact" does, "1 first
		// fact" does not.
		assertTrue(html, html.contains("ranged fact"));
		assertFalse(html, html.contains("first fact"));
	}

	@Test
	public void leavingWhileTheSliderLoadsBreaksNothing() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<SiteActivity> controller = Robolectric.buildActivity(SiteActivity.class, store("{\"mode\": 2}",
				new Post(301, 200001, 20, "*Numbers", "<ul><li>1 first fact</li></ul>", "2024-01-02T08:00:00+00:00",
						"2024-01-02T08:00:00+00:00"))).setup();
		held.remove(0).run(); // the site and its posts
		shadowOf(Looper.getMainLooper()).idle();
		SliderFragment slider = (SliderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("slider");
		controller.pause().stop().destroy();
		// The facts task runs only after destroy, so its result reaches a slider that has already
		// gone.
		held.remove(0).run(); // the facts, read after the slider has gone
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(slider.facts);
	}

	@Test
	public void deletingTheSiteRemovesItsRowsAndNotificationsAndCloses() {
		SiteActivity activity = openListSite();
		SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
		Site withIcon = new Site();
		withIcon.siteId = 200001;
		withIcon.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		DbQueries.insertSiteImage(db, withIcon);
		// Two notifications are posted for site 200001 so that the delete has something to cancel.
		DbUtils.postNotification(activity, db, DbUtils.notificationBuilder(activity, "Feed"), 200001, 3);
		DbUtils.postNotification(activity, db, DbUtils.notificationBuilder(activity, "Play"), 200001, 4);
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		assertEquals(2, shadowOf(notifications).size());

		((Toolbar) activity.findViewById(R.id.toolbar1)).getMenu().performIdentifierAction(R.id.action_delete_app, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The delete action shows a confirm dialog under the tag dialog; only its positive button
		// starts the delete.
		DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for isFinishing lets the background delete run before the rows are checked.
		Host.until(activity::isFinishing);

		assertNull(DbQueries.querySite(200001L, db));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "post", "siteExternalId=200001"));
		assertNull(DbQueries.querySiteImage(200001L, db));
		assertEquals(0, shadowOf(notifications).size());
		// The built-in sample site and its app list stay
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "site"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "post", "siteExternalId=139625870"));
	}
}
