/*
 * Fetches recent post changes for each site, saves them, and posts one notification per site
 * listing new and edited posts. prepare counts the posts titled "reminders", and finish compares
 * that count again after all replies. A reminder notification is sent if the count changed or if
 * any saved batch held reminder posts.
 */
package app.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.db.DbQueries;
import app.knowledge.Reminders;
import app.model.Post;
import app.model.Site;

import com.android.volley.RequestQueue;
import com.kd.quickinfo.SiteActivity;

import androidx.core.app.NotificationCompat;

import app.util.DbUtils;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderSync extends SyncTask {
    public boolean changed;
    /**
     * Number of posts titled "reminders" before the run; finish compares against it.
     */
    public long reminderState;

    @Override
    public void prepare(SQLiteDatabase database) {
        // The count must be taken before any request is queued, since parseResponse saves posts
        // that can change it.
        reminderState = DbUtils.countRows("post", DbQueries.titleSelection("reminders"), database);
    }

    @Override
    public void finish() {
        // Either signal is enough: changed catches saved reminder posts, and the count comparison
        // catches reminder rows added or removed with no reminder posts saved.
        if (!changed && reminderState == DbUtils.countRows("post", DbQueries.titleSelection("reminders"), database))
            return;
        Reminders.INSTANCE.sendReminderNotification(context, database);
    }

    @Override
    public void parseResponse(JSONObject response, Site site, RequestQueue queue)
            throws JSONException {
        List<Post> posts = DbUtils.savePosts(response, site, database);
        if (posts != null && Reminders.INSTANCE.hasReminderPosts(posts))
            changed = true;
        // A null result means nothing was saved, so there is nothing to list; the site with this
        // fixed id is saved but never gets a per-site notification.
        if (posts == null || site.siteId == 139625870L)
            return;

        ArrayList<Post> updatesAndInserts = new ArrayList<>();
        for (Iterator<Post> it = posts.iterator(); it.hasNext(); ) {
            Post post = it.next();
            // Drops only posts that have freshness 2 and a title matching "feed". All other posts
            // go into the notification.
            if (2 != post.freshness || !StringsKt.equals("feed", post.title, true))
                updatesAndInserts.add(post);
        }

        if (updatesAndInserts.isEmpty())
            return;
        // Each line reads like "New: title" or "Edited: title"; they are joined with " | " for the
        // collapsed text.
        List<String> lines = new ArrayList<>(updatesAndInserts.size());
        for (Post post : updatesAndInserts) {
            // Freshness 2 is shown as an edit, and every other freshness as a new post.
            String editType = (2 == post.freshness) ? "Edited" : "New";
            lines.add(String.format("%s: %s", editType, post.title));
        }
        String text = TextUtils.join(" | ", lines);

        NotificationCompat.Builder builder = DbUtils.notificationBuilder(context, site.alias);
        builder.setContentText(text);
        NotificationCompat.Style style = null;
        // A single post shows its excerpt in full, while several posts are listed one per line.
        if (updatesAndInserts.size() == 1) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(updatesAndInserts.get(0).excerpt);
            style = bigTextStyle;
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            style = inboxStyle;
            int i = 0;
            for (String line : lines) {
                inboxStyle.addLine(line);
                // At most five lines are added; with 7 lines, 5 are shown and the summary reads
                // "+2 More..".
                if (++i == 5)
                    break;
            }
            int more = lines.size() - 5;
            if (more > 0) {
                inboxStyle.setSummaryText(String.format("+%d More..", more));
            }
        }
        builder.setStyle(style);
        builder.setAutoCancel(true);
        DbUtils.configureNotification(builder, site, database);


        // The id is per site, so a later notification for the same site replaces the earlier one;
        // the long id is narrowed to int before the 2 is added.
        int visible = (int) site.siteId + 2;
        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, SiteActivity.class);
        // A per-site action keeps each site's PendingIntent distinct, because intents that differ
        // only in extras would share one.
        intent.setAction("for_uniqueness_" + site.siteId);
        intent.putExtra("siteExternalId", site.siteId);
        // The post id is attached only when exactly one post is listed, so the activity can open
        // that post.
        if (updatesAndInserts.size() == 1)
            intent.putExtra("postExternalId", updatesAndInserts.get(0).postId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent for this site take the new extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        notifyManager.notify(visible, builder.build());
    }

    @Override
    public String whereClause(long time) {
        return "updatechecked!=" + time;
    }

    @Override
    public String urlFor(Site site) {
        return DbUtils.buildUpdateUrl(site);
    }
}
