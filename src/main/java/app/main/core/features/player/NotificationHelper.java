/*
 * Shows a notification for a site's current post. notifySeek loads the site, and showNotification
 * may move a PostNavigator before reading the post whose id it saved. The notification carries the
 * post text, a tap intent that opens SiteActivity, and next, previous and rewind broadcast
 * actions. The saved post id in the navigator's preferences is the state the two classes share:
 * seeking writes it before it is read back. When no post can be found, nothing is posted.
 */
package app.main.core.features.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.text.Html;
import android.text.Spanned;

import app.db.DbQueries;
import app.model.Post;
import app.model.Site;

import com.kd.quickinfo.SiteActivity;
import com.kd.quickinfo.features.f13play.PlayBroadcastReceiver;

import app.util.DbUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public final class NotificationHelper {
    public final Context context;
    public final SQLiteDatabase database;

    public NotificationHelper(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
    }

    /**
     * Appending siteId to the action, as in ACTION_NEXT42, keeps each site's broadcast apart. The
     * request code is always 0, and extras are not compared when PendingIntents are matched.
     */
    public final void addAction(long siteId, NotificationCompat.Builder builder, String action, int icon, String title) {
        Intent nextIntent = new Intent(context, PlayBroadcastReceiver.class);
        nextIntent.setAction(action + siteId);
        nextIntent.putExtra("siteExternalId", siteId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, 0);
        if (builder != null)
            builder.addAction(new NotificationCompat.Action(icon, title, pendingIntent));
    }

    public final void showNotification(Site site, SeekControl.SeekTarget seek) {
        long siteId;
        PostNavigator nav = new PostNavigator(site, context, database);
        Post post;
        try {
            // CURR shows the already saved post without moving. Any other target moves and saves
            // first, so the next lookup reads the new position.
            if (seek != SeekControl.SeekTarget.CURR)
                nav.seek(seek);
            post = DbQueries.findPost(nav.site.siteId, nav.getSavedPostId(), nav.database);
            // The saved id is -1 when nothing is saved yet, and the saved post may no longer
            // exist. In either case, stepping NEXT picks the neighbor and saves it.
            if (post == null)
                post = DbQueries.findPost(nav.site.siteId, nav.seek(SeekControl.SeekTarget.NEXT), nav.database);
        } catch (SQLiteDoneException e) {
            // the site has no eligible post
            post = null;
        }
        // A SQLiteDoneException means even the wrap-around query found no row, so post stays null
        // and nothing is posted.
        if (post != null) {
            Spanned content = Html.fromHtml(post.content);
            NotificationCompat.Builder builder = DbUtils.notificationBuilder(context, site.alias);
            builder.setContentText(post.title);
            siteId = site.siteId;
            // Read again after the possible fallback seek, so the tap intent carries the id of the
            // post now shown.
            long postId = nav.getSavedPostId();
            Intent openSite = new Intent(context, SiteActivity.class);
            openSite.setAction("for_uniqueness_" + siteId);
            openSite.putExtra("siteExternalId", siteId);
            openSite.putExtra("postExternalId", postId);
            TaskStackBuilder stack = TaskStackBuilder.create(context);
            stack.addNextIntent(openSite);
            // Each site's own action keeps its PendingIntent apart; FLAG_UPDATE_CURRENT replaces the
            // extras of that site's earlier one, so a tap opens the post shown now.
            PendingIntent pi = stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.bigText(content);
            builder.setStyle(notificationStyle);
            addAction(siteId, builder, "ACTION_NEXT", android.R.drawable.ic_media_next, "NEXT");
            addAction(siteId, builder, "ACTION_PREV", android.R.drawable.ic_media_previous, "PREVIOUS");
            addAction(siteId, builder, "ACTION_REWIND", android.R.drawable.ic_media_rew, "REWIND");
            DbUtils.postNotification(context, database, builder, site.siteId, 4);
        }
    }

    /**
     * An unknown site id, for which querySite returns null, shows nothing.
     */
    public final void notifySeek(long siteId, SeekControl.SeekTarget seek) {
        Site site = DbQueries.querySite(siteId, database);
        if (site != null) {
            showNotification(site, seek);
        }
    }
}
