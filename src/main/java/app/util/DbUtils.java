/*
 * Static helpers used across the app; the only shared state is the lazily built Volley
 * RequestQueue. The main data path is savePosts: it parses an update reply, preparePosts adds the
 * title heading, and each post is inserted or updated inside one transaction. The site row and the
 * Site object then get today's stamp and the latest modified time. preparePost upgrades older
 * stored rows the same way before they are shown. The other helpers format dates, build URLs, read
 * the settings post, pick icons, post and cancel notifications keyed by site id plus an offset,
 * and schedule the midnight reminder.
 */
package app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.HashTagActivity;
import com.kd.quickinfo.R;
import com.kd.quickinfo.SiteActivity;
import com.kd.quickinfo.features.advice.AdviceActivity;
import com.kd.quickinfo.features.reminder.workmanager2020.ReminderWorker;

import app.db.DbQueries;
import app.knowledge.ColorIcon;
import app.knowledge.HtmlTransformsKt;
import app.knowledge.PostUtils;
import app.knowledge.Reminders;
import app.main.core.features.feed.SiteRow;
import app.model.CategoryInfo;
import app.model.Post;
import app.model.Site;
import app.stripes.StripeRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers for the database, the WordPress.com requests, notifications and views.
 */
public class DbUtils {

	/**
	 * The prefix that newRequestQueue swaps for the override base; UPDATE_URL starts with it, so
	 * update requests follow the override.
	 */
	private static final String API_BASE = "https://public-api.wordpress.com";
	/**
	 * Posts modified after the site's stored modified time. The excerpt feeds the update
	 * notification.
	 */
	private static final String UPDATE_URL = "https://public-api.wordpress.com/rest/v1.1/sites/$site/posts/?fields=ID%2Csite_ID%2Cdate%2Cmodified%2Ctitle%2Ccontent%2Cexcerpt%2Ctype%2CURL&modified_after=$modified&order_by=modified&type=any&number=100";
	/**
	 * The notification channel that every builder here uses.
	 */
	private static final String CHANNEL_ID = "Quick Info";
	/**
	 * The unique work name, so KEEP and APPEND_OR_REPLACE both act on the same single reminder
	 * chain.
	 */
	private static final String REMINDER_WORK = "midnight_reminder";
	/**
	 * The ui_version fillPostValues writes: the stored content starts with the title heading.
	 */
	private static final int UI_VERSION = 1;
	/**
	 * Matches a trailing zone offset such as +05:30, so formatDate can remove the colon and get
	 * +0530, the form that SimpleDateFormat's Z parses.
	 */
	private static final Pattern OFFSET_COLON_PATTERN = Pattern.compile("([+-]\\d\\d):(\\d\\d)$");

	/**
	 * Built once by newRequestQueue and shared after that; the synchronized static method guards
	 * it.
	 */
	private static RequestQueue requestQueue;

	// Selections

	/**
	 * Matches the column ignoring case, e.g. lower(title)=lower('Reminders').
	 */
	public static String whereEquals(String column, String value) {
		// sqlEscapeString quotes the value and doubles any single quotes in it, so the value
		// cannot end the literal early. The column name goes in unescaped, so callers pass a fixed
		// column name.
		return String.format("lower(%s)=lower(%s)", column, DatabaseUtils.sqlEscapeString(value));
	}

	public static String likeClause(String column, String pattern) {
		// The pattern is escaped as a string literal, but its % and _ still work as LIKE
		// wildcards; the column goes in as written.
		return String.format("%s LIKE %s", column, DatabaseUtils.sqlEscapeString(pattern));
	}

	public static long countRows(String table, String where, SQLiteDatabase db) {
		// Counts the rows that match the where clause; a null where counts the whole table.
		return DatabaseUtils.queryNumEntries(db, table, where);
	}

	// Requests

	/**
	 * One queue for the whole app. With the system property quickinfo.api set (e.g.
	 * http://localhost:8089), requests to the WordPress.com API go to that base instead.
	 */
	public static synchronized RequestQueue newRequestQueue(Context context) {
		// The first call builds the queue from the application context, so the static field never
		// holds an activity.
		if (requestQueue == null) {
			Context appContext = context.getApplicationContext();
			// The rewriter runs for every request and reads the property each time. Example: with
			// base B, a URL starting with API_BASE followed by /rest/v1.1/sites/42 becomes
			// B/rest/v1.1/sites/42. URLs for other hosts pass through unchanged.
			HurlStack stack = new HurlStack(url -> {
				String base = System.getProperty("quickinfo.api");
				return base != null && url.startsWith(API_BASE) ? base + url.substring(API_BASE.length()) : url;
			});
			// Responses are cached on disk in the "volley" folder under the app's cache directory.
			requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
					new BasicNetwork(stack));
			// start() launches the queue's dispatcher threads; requests added to a queue that was
			// never started would not run.
			requestQueue.start();
		}
		return requestQueue;
	}

	public static String buildUpdateUrl(Site site) {
		// Asks for posts modified after the stored site.modified; when none is stored,
		// modified_after is sent empty.
		return buildPostsUrl(UPDATE_URL, site.modified, site.siteId);
	}

	/**
	 * Fills $site with the site id and $modified with the encoded time stamp.
	 */
	public static String buildPostsUrl(String template, String modified, long siteId) {
		// Example: siteId 42 and a time ending in +00:00 give sites/42, and the time is
		// percent-encoded, with + as %2B and : as %3A, so the query keeps the plus sign. A null
		// modified leaves the parameter empty.
		return template.replace("$site", Long.toString(siteId)).replace("$modified", modified == null ? "" : Uri.encode(modified));
	}

	// Time

	/**
	 * The start of today in local time: one stamp per day for updatechecked.
	 */
	public static long currentTimestamp() {
		// Calendar.getInstance uses the device's default time zone, so "today" follows the
		// device's zone.
		return startOfDay(Calendar.getInstance()).getTimeInMillis();
	}

	private static Calendar startOfDay(Calendar calendar) {
		// HOUR_OF_DAY is the 24-hour field, so afternoon hours are cleared as well; all four
		// fields are reset to get exactly midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private static long millisToMidnight() {
		Calendar midnight = startOfDay(Calendar.getInstance());
		// Adding one day to today's midnight gives the next midnight; add carries over month and
		// year ends.
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		// Example: at 23:00 this returns about 3,600,000 ms.
		return midnight.getTimeInMillis() - System.currentTimeMillis();
	}

	/**
	 * A WordPress date such as 2020-01-31T10:00:00+00:00 as a short local date. Text that does
	 * not parse is returned as it is.
	 */
	public static String formatDate(String modifiedText) {
		// A new format is made on each call because SimpleDateFormat keeps state while parsing;
		// Locale.US makes the parsing independent of the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		try {
			// Example: an offset of +01:00 becomes +0100 before parsing. A null text throws
			// NullPointerException, which the catch below does not handle.
			Date date = format.parse(OFFSET_COLON_PATTERN.matcher(modifiedText).replaceFirst("$1$2"));
			// The result is written in the device's default locale and time zone, so near midnight
			// it can show a different day from the one in the text.
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
		} catch (ParseException e) {
			return modifiedText;
		}
	}

	public static String formatChecked(long stampMillis) {
		// Formats a stamp such as the one from currentTimestamp as a medium-length local date.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(stampMillis));
	}

	// Posts

	/**
	 * Fills the new site's stored fields from its posts: the latest modified time, today's stamp
	 * and the alias, which is the name the site was asked for.
	 */
	public static void attachPosts(Site site, List<Post> posts) {
		// Stays null until a post is read; with an empty list the site's modified stays null, and
		// buildPostsUrl later sends an empty modified_after.
		String modified = null;
		for (Post post : posts) {
			// Every post.modified must be non-null, because later calls compareTo on the second
			// argument.
			modified = later(modified, post.modified);
		}
		site.modified = modified;
		site.updateChecked = currentTimestamp();
		site.alias = site.url;
	}

	/**
	 * The later of two WordPress times (null is earliest); they compare as text.
	 */
	private static String later(String modified, String other) {
		// Comparing as text matches time order only when both times have the same layout and the
		// same offset, as in ...T10 after ...T09.
		return modified == null || other.compareTo(modified) > 0 ? other : modified;
	}

	/**
	 * Before posts are stored or shown: the content starts with the title as heading, which the
	 * page's modified date follows.
	 */
	public static void preparePosts(List<Post> posts) {
		for (Post post : posts) {
			// The title is HTML-escaped so its characters show as text. Example: the title A&B
			// gives <h3>A&amp;B</h3> in front of the existing content.
			post.content = "<h3>" + TextUtils.htmlEncode(post.title) + "</h3>" + post.content;
			// Marks the heading as present; preparePost checks this value, so the heading is never
			// added twice.
			post.uiVersion = UI_VERSION;
		}
	}

	/**
	 * Before a stored post is shown: a row stored before the heading gets it (and keeps it), and a
	 * reminders post gets its date errors in front.
	 */
	public static void preparePost(Post post, SQLiteDatabase db) {
		// Rows stored before UI_VERSION have no heading: it is added here and the row is written
		// back, so the next time this post is shown this step is skipped.
		if (post.uiVersion < UI_VERSION) {
			preparePosts(Collections.singletonList(post));
			ContentValues values = new ContentValues();
			// fillPostValues writes the new content together with ui_version, which makes this
			// upgrade happen only once.
			DbQueries.fillPostValues(values, post);
			DbQueries.updatePost(post.siteId, post.postId, values, db);
		}
		// The title match ignores case. The date errors are added to the post in memory after the
		// write-back above, so they are not part of the row stored here.
		if ("reminders".equalsIgnoreCase(post.title)) {
			Reminders.INSTANCE.prependDateErrors(post);
		}
	}

	/**
	 * Stores an update-check reply: new posts with freshness 3, changed ones with 2. The site gets
	 * today's stamp, and with changes its counters and latest modified time too.
	 *
	 * @return the new and changed posts with their freshness, or null when nothing changed
	 */
	public static List<Post> savePosts(JSONObject response, Site site, SQLiteDatabase db) throws JSONException {
		// If parsing throws JSONException, no transaction has started yet and the database is left
		// untouched.
		ArrayList<Post> posts = JsonParser.parsePosts(response);
		// Headings are added before the posts are stored, so stored content always starts with the
		// title.
		preparePosts(posts);
		ArrayList<Post> changed = new ArrayList<>();
		int inserted = 0;
		int updated = 0;
		// Starts from the stored time and only ever moves later through later().
		String modified = site.modified;
		long stamp = currentTimestamp();
		ContentValues values = new ContentValues();
		// The inserts, updates and the site row change commit together; if anything throws before
		// setTransactionSuccessful, all of them are rolled back.
		db.beginTransaction();
		try {
			for (Post post : posts) {
				// Looked up by site id and post id; no row means the post is new.
				Post stored = DbQueries.findPost(post.siteId, post.postId, db);
				if (stored == null) {
					DbQueries.populatePostValues(values, post, 3);
					db.insertOrThrow("post", null, values);
					post.freshness = 3;
					inserted++;
				} else if (!TextUtils.equals(stored.modified, post.modified)) {
					values.clear();
					DbQueries.fillPostValues(values, post);
					// Freshness 2 is the edited state that iconForPriority maps to the edited
					// icon; freshness_trail gets the same value.
					values.put("freshness", 2);
					values.put("freshness_trail", 2);
					DbQueries.updatePost(post.siteId, post.postId, values, db);
					post.freshness = 2;
					updated++;
				} else {
					// Unchanged posts are not returned and do not move the latest modified time.
					continue;
				}
				changed.add(post);
				modified = later(modified, post.modified);
			}
			// When nothing changed, only the check stamp is updated; modified and the counters
			// stay as they were.
			if (changed.isEmpty()) {
				db.execSQL("UPDATE site SET updatechecked = ? WHERE _id = ?",
						new Object[]{stamp, site.siteId});
			} else {
				// IFNULL lets the counters start from a null column. Example: posts_inserted is
				// null and 2 posts are inserted, so it becomes 2.
				db.execSQL("UPDATE site SET updatechecked = ?, modified = ?, "
								+ "posts_inserted = IFNULL(posts_inserted, 0) + ?, posts_updated = IFNULL(posts_updated, 0) + ? WHERE _id = ?",
						new Object[]{stamp, modified, inserted, updated, site.siteId});
			}
			// Without this call, endTransaction rolls everything back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The Site object is updated only after a successful commit; if the commit throws, it
		// keeps its old values.
		site.updateChecked = stamp;
		site.modified = modified;
		// Returns null, not an empty list, when nothing changed, so callers have to check for
		// null.
		return changed.isEmpty() ? null : changed;
	}

	// Site settings

	/**
	 * The content of the site's post titled Settings, or null without one.
	 */
	public static String querySiteJs(long siteId, SQLiteDatabase db) {
		// The title match ignores case; when several posts are titled Settings, the first one
		// returned is used.
		ArrayList<Post> posts = DbQueries.queryPosts(DbQueries.siteIdSelection(siteId) + " and "
				+ whereEquals("title", "Settings"), null, db);
		return posts == null ? null : posts.get(0).content;
	}

	/**
	 * Reads the JSON object in the settings post, e.g. {"backgroundColor": "#e0f7fa", "mode": 2,
	 * "notes": "1 One|2 Two", "token": "Home", "accentDisabled": true}. Anything missing keeps its
	 * default: no colours (-1), empty notes and token.
	 */
	public static CategoryInfo parseJson(String js) {
		CategoryInfo info = new CategoryInfo();
		info.backgroundColor = -1;
		info.notes = "";
		info.token = "";
		// With no settings post, the defaults set above are returned.
		if (js == null) {
			return info;
		}
		// The post is HTML whose quotes WordPress may have curled
		String text = Html.fromHtml(js).toString()
				.replace('\u201c', '"').replace('\u201d', '"').replace('\u201e', '"').replace('\u2033', '"')
				.replace('\u00a0', ' ');
		// The JSON is taken from the first { to the last }, so text around it is ignored. Example:
		// Colours: {"mode": 2} thanks gives {"mode": 2}.
		int start = text.indexOf('{');
		int end = text.lastIndexOf('}');
		// If there are no braces, or they are in the wrong order, the defaults are returned.
		if (start == -1 || end < start) {
			return info;
		}
		try {
			JSONObject json = new JSONObject(text.substring(start, end + 1));
			// Each key falls back to the value already set, so a missing key keeps its default.
			info.token = json.optString("token", info.token);
			info.notes = json.optString("notes", info.notes);
			info.mode = json.optInt("mode", info.mode);
			info.accentDisabled = json.optBoolean("accentDisabled", info.accentDisabled);
			Object color = json.opt("backgroundColor");
			// A number is used as an ARGB int as it is; a string goes through Color.parseColor.
			// Example: "#e0f7fa" becomes opaque 0xFFE0F7FA.
			if (color instanceof Number) {
				info.backgroundColor = ((Number) color).intValue();
			} else if (color instanceof String) {
				info.backgroundColor = Color.parseColor((String) color);
			}
		} catch (JSONException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Sets the dynamic colour (iconColor) to the icon's average colour, weighted by alpha.
	 * Without an icon it stays -1.
	 */
	public static void applyIconColor(CategoryInfo config, Bitmap icon) {
		if (icon == null) {
			return;
		}
		int width = icon.getWidth();
		int height = icon.getHeight();
		// Holds one int per pixel, so a large icon needs a large array.
		int[] pixels = new int[width * height];
		icon.getPixels(pixels, 0, width, 0, 0, width, height);
		long red = 0, green = 0, blue = 0, weight = 0;
		for (int pixel : pixels) {
			int alpha = Color.alpha(pixel);
			// Each channel is weighted by the pixel's alpha, so transparent pixels add nothing.
			// The long sums keep up to 255 × 255 per pixel from overflowing. Example: one opaque
			// red pixel and one fully transparent blue pixel average to pure red.
			red += (long) Color.red(pixel) * alpha;
			green += (long) Color.green(pixel) * alpha;
			blue += (long) Color.blue(pixel) * alpha;
			weight += alpha;
		}
		// A fully transparent icon leaves iconColor unchanged.
		if (weight != 0) {
			config.iconColor = Color.rgb((int) (red / weight), (int) (green / weight), (int) (blue / weight));
		}
	}

	// Icons

	/**
	 * Freshness 1 (read) shows no icon; the others show iconForPriority's icon in its colour.
	 */
	public static void setFreshnessIcon(MenuItem menuItem, int freshness) {
		if (freshness == 1) {
			menuItem.setIcon(null);
			return;
		}
		ColorIcon icon = iconForPriority(freshness);
		// The resource is set first so that getIcon returns a drawable that can be tinted.
		menuItem.setIcon(icon.resourceId);
		Drawable drawable = menuItem.getIcon();
		if (drawable != null) {
			// mutate() gives this drawable its own state, so the tint does not reach other
			// drawables loaded from the same resource.
			drawable.mutate().setColorFilter(icon.color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * 0 unread, 2 edited, 3 new; anything else (4, the overview post) the info icon.
	 */
	public static ColorIcon iconForPriority(int priority) {
		// Example: priority 4, or any value without a case below, gets ICONS[0].
		switch (priority) {
			case 0:
				return IconPresets.ICONS[3];
			case 2:
				return IconPresets.ICONS[1];
			case 3:
				return IconPresets.ICONS[2];
			default:
				return IconPresets.ICONS[0];
		}
	}

	/**
	 * The summary row ListFragment puts first; without one, row 0 is the overview post (id -1).
	 */
	public static boolean isTodayItem(int position, long postId) {
		// Example: position 0 with post id 17 is the summary row; position 0 with id -1 is the
		// overview post; any other position gives false.
		return position == 0 && postId != -1L;
	}

	// Notifications

	public static NotificationCompat.Builder notificationBuilder(Context context, String title) {
		// All notifications use the same channel and small icon; only the title differs.
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_bookmark_white_24dp)
				.setContentTitle(title);
	}

	/**
	 * Shows the site's stored image as the large icon.
	 */
	public static void configureNotification(NotificationCompat.Builder builder, Site site, SQLiteDatabase db) {
		// The stored site image is read on the calling thread.
		builder.setLargeIcon(DbQueries.querySiteImage(site.siteId, db));
	}

	/**
	 * Posts the notification under the site's id plus offset (2 updates, 3 feed, 4 player).
	 */
	public static void postNotification(Context context, SQLiteDatabase db, NotificationCompat.Builder builder,
	                                    long siteId, int offset) {
		// The large icon is set here as well, so callers do not need configureNotification first.
		builder.setLargeIcon(DbQueries.querySiteImage(siteId, db));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the site id cast to int plus the offset, so each kind of notification has one
		// slot per site and posting again replaces it. Example: site 100's feed notification uses
		// id 103.
		manager.notify((int) siteId + offset, builder.build());
	}

	/**
	 * Opens the advice page, where the reminders table is.
	 */
	public static PendingIntent contentIntent(Context context) {
		// Back from the advice page goes to HashTagActivity, which sits under it in the built task
		// stack.
		return TaskStackBuilder.create(context)
				.addNextIntent(new Intent(context, HashTagActivity.class))
				.addNextIntent(new Intent(context, AdviceActivity.class))
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The site's current feed section as a notification that opens the site.
	 */
	public static void sendFeedNotification(Context context, SiteRow row, SQLiteDatabase db) {
		Spanned content = Html.fromHtml(row.content);
		NotificationCompat.Builder builder = notificationBuilder(context, row.hashtagAlias);
		builder.setContentText(content);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
		Intent intent = new Intent(context, SiteActivity.class);
		// A separate action for each site keeps their PendingIntents apart: with request code 0
		// and FLAG_UPDATE_CURRENT, intents that differ only in extras would share one
		// PendingIntent and overwrite each other's extras.
		intent.setAction("feed_" + row.siteId);
		intent.putExtra("siteExternalId", row.siteId);
		builder.setContentIntent(TaskStackBuilder.create(context).addNextIntent(intent)
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
		// Tapping the notification opens the site and dismisses the notification.
		builder.setAutoCancel(true);
		postNotification(context, db, builder, row.siteId, 3);
	}

	/**
	 * Opening a site clears its update notification; deleting it clears all of its notifications.
	 */
	public static void notifySiteChanged(long siteId, Context context, boolean deleted) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Offset 2 is the update notification; feed (3) and player (4) are cancelled only when the
		// site is deleted.
		manager.cancel((int) siteId + 2);
		if (deleted) {
			manager.cancel((int) siteId + 3);
			manager.cancel((int) siteId + 4);
		}
	}

	// Work

	/**
	 * Queues ReminderWorker for the coming midnight unless it is queued already.
	 */
	public static void initialize(Context context) {
		// KEEP leaves a reminder that is already queued or running alone, so calling this at every
		// start does not move its time.
		scheduleReminders(context, ExistingWorkPolicy.KEEP);
	}

	/**
	 * Queues the next midnight's ReminderWorker; called by the running one, which it follows rather
	 * than cancels.
	 */
	public static void reschedule(Context context) {
		// APPEND_OR_REPLACE queues the new request after the running one instead of cancelling it;
		// if the existing chain failed or was cancelled, the new request takes its place.
		scheduleReminders(context, ExistingWorkPolicy.APPEND_OR_REPLACE);
	}

	private static void scheduleReminders(Context context, ExistingWorkPolicy policy) {
		// The delay is worked out when the request is queued. Example: queued at 22:30, it waits
		// 90 minutes.
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ReminderWorker.class)
				.setInitialDelay(millisToMidnight(), TimeUnit.MILLISECONDS)
				.build();
		WorkManager.getInstance(context).enqueueUniqueWork(REMINDER_WORK, policy, request);
	}

	// Views

	public static void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		// Both settings apply to every page loaded into this WebView afterwards.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	/**
	 * Shows the hint until its Got it is pressed once.
	 *
	 * @return the shown snackbar, or null when the hint was acknowledged before
	 */
	public static Snackbar showGotItHint(final String key, View view, String message, Context context) {
		final SharedPreferences preferences = context.getSharedPreferences("got_it_hints", Context.MODE_PRIVATE);
		// Each key is tracked on its own; once a key is acknowledged, its hint never shows again.
		if (preferences.getBoolean(key, false)) {
			return null;
		}
		Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
		// Only Got it records the key; if the snackbar is dismissed any other way, the hint shows
		// again next time.
		snackbar.setAction("Got it", v -> preferences.edit().putBoolean(key, true).apply());
		snackbar.show();
		return snackbar;
	}

	/**
	 * An app entry that is stored already: says so under the name it was added as.
	 */
	public static void onExistingAppClick(View formView, Context context, View view) {
		// The message shows the name read from the box's label.
		Snackbar.make(formView, context.getString(R.string.error_site_already_exists, appName(view)),
				Snackbar.LENGTH_LONG).show();
	}

	/**
	 * A new app entry: fills the site field with its name and submits the form.
	 */
	public static void onNewAppClick(EditText field, Button button, View view) {
		field.setText(appName(view));
		// performClick runs the button's own listener, so the form goes down the same path as a
		// tap.
		button.performClick();
	}

	/**
	 * The app name of an app box, whose label reads "alias (appName)" or "appName".
	 */
	private static String appName(View appBox) {
		TextView name = appBox.findViewById(R.id.app_name);
		return StripeRepository.extractTitle(name.getText()).toString();
	}

	/**
	 * The hashtag an app entry is stored under, built as AcquireSiteActivity builds it.
	 */
	public static String knownBlogName(String appName) {
		// Spaces are removed before blogHost and normalizeHost, so "My Blog" and "MyBlog" give the
		// same hashtag.
		return JsonParser.normalizeHost(PostUtils.blogHost(appName.replace(" ", "")));
	}

	/**
	 * The stored sites' hashtags, sorted for binary search.
	 */
	public static List<String> loadKnownBlogs(SQLiteDatabase db) {
		// Reads the hashtag of every stored site.
		Cursor cursor = db.query("site", new String[]{"hashtag"}, null, null, null, null, null);
		List<String> blogs = new ArrayList<>(cursor.getCount());
		while (cursor.moveToNext()) {
			blogs.add(cursor.getString(0));
		}
		cursor.close();
		// Sorted in natural String order, which is the order SuggestionFilter's binary search
		// expects; a null hashtag would make the sort throw.
		Collections.sort(blogs);
		return blogs;
	}

	// HTML

	/**
	 * The "!!" markup of a page body, without the page around it.
	 */
	public static String prepareHtml(String html) {
		return HtmlTransformsKt.convertMarkup(html);
	}

	/**
	 * "!!name!!" becomes the glyphicon of that name; "!!red# " and "!!red-box " stay.
	 */
	public static String transformToGlyphIcons(String html) {
		return HtmlTransformsKt.transformToGlyphIcons(html);
	}

	public static String toJsonArray(List<String> list) {
		// Example: the list a, b becomes ["a","b"].
		return new JSONArray(list).toString();
	}

	public static byte[] toByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the result.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
