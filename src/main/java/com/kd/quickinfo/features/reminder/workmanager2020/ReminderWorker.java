/*
 * Daily background job that works on one writable database. It updates freshness data, advances
 * feed offsets, and sends feed, reminder and day-of-week seek notifications. It then closes the
 * database, enqueues a SyncWorker that needs a network, and calls DbUtils.reschedule. Offsets are
 * advanced before the feed rows are loaded, so the notifications show the new positions.
 */
package com.kd.quickinfo.features.reminder.workmanager2020;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.kd.quickinfo.features.sync.workmanager2020.SyncWorker;

import app.util.DbUtils;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.main.core.features.feed.FeedProcessor;
import app.main.core.features.feed.SiteRow;
import app.knowledge.Reminders;
import app.model.Site;
import app.main.core.features.player.NotificationHelper;
import app.main.core.features.player.SeekControl;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ReminderWorker extends Worker {

    /**
     * Kept for database access, notifications and the WorkManager calls after the database is
     * closed.
     */
    public final Context context;

    public ReminderWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        DatabaseHelper dbHelperRW = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelperRW.getWritableDatabase();

        // Do job: Freshness check
        DbQueries.updateFreshnessTrail(db);

        // The UPDATE below compares titles in lower case, so a "FEED" post for site 7 moves its
        // feed_offset from 2 to 3. A site with several such posts still moves by only one.
        FeedProcessor feedProcessor = new FeedProcessor();
        // Advance the feed offset of every site that has a feed post
        db.execSQL(String.format("UPDATE %s SET %s = %s + 1 WHERE %s IN (SELECT DISTINCT %s FROM %s WHERE LOWER(post.%s)=\"%s\")",
                "site", "feed_offset", "feed_offset",
                "_id", "siteExternalId", "post", "title", "feed") );
        // Loaded after the UPDATE, so each row carries the incremented offset.
        List<SiteRow> feedRows = feedProcessor.loadFeedRows(db);

        // A null result sends no feed notifications; the remaining steps still run.
        if (feedRows != null) {
            for(SiteRow row : feedRows) {
                // Show feed notification
                DbUtils.sendFeedNotification(context, row, db);
            }
        }

        // Show reminder notification
        Reminders.INSTANCE.sendReminderNotification(this.context, db);

        // Send seek notifications for the sites scheduled on the current day of week
        NotificationHelper notificationHelper = new NotificationHelper(db, this.context);

        // If querySites returns null, remindableSites stays null and no seek notification is
        // shown.
        Site[] sites = DbQueries.querySites(notificationHelper.database);
        ArrayList<Site> remindableSites = null;
        if (sites != null) {
            remindableSites = new ArrayList<>();
            for(Site site : sites) {
                Intrinsics.checkExpressionValueIsNotNull(site, "it");
                boolean addSite = false;
                // A play value of 0 means the site is scheduled on no day.
                if (site.play != 0) {
                    // Find day of week
                    Integer dayOfWeek = GregorianCalendar.getInstance().get(Calendar.DAY_OF_WEEK);

                    // Find day index in seeking + reminding arrays; -7 matches no day, so index 0 is never used
                    Integer[] values = {
                            -7, Calendar.MONDAY, Calendar.TUESDAY,
                            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
                            Calendar.SATURDAY, Calendar.SUNDAY};
                    // dayIndex is the position of today in values, from Monday at 1 to Sunday at
                    // 7, and stays -1 if nothing matches.
                    int dayIndex = -1;
                    if (dayOfWeek == null) {
                        for (int arrayItemIndex = 0, n = values.length; arrayItemIndex < n; ++arrayItemIndex) {
                            if (values[arrayItemIndex] == null) {
                                dayIndex = arrayItemIndex;
                                break;
                            }
                        }
                    } else {
                        // For example, Calendar.WEDNESDAY equals values[3], so dayIndex becomes 3.
                        for (int arrayItemIndex = 0, n = values.length; arrayItemIndex < n; ++arrayItemIndex) {
                            if (Intrinsics.areEqual(dayOfWeek, values[arrayItemIndex])) {
                                dayIndex = arrayItemIndex;
                                break;
                            }
                        }
                    }

                    // Check if site is scheduled for arriving seek notifications on the current day
                    String playDigits = String.valueOf(site.play);
                    // play is read as decimal digits, and a '1' at dayIndex marks today. For play
                    // 11010000, Monday (index 1) and Wednesday (index 3) qualify but Tuesday
                    // (index 2) does not. charAt needs more than dayIndex digits.
                    boolean seekFlag = (dayIndex != -1 && playDigits.charAt(dayIndex) == '1');
                    if (seekFlag) {
                        addSite = true;
                    }
                }
                if (addSite) {
                    remindableSites.add(site);
                }
            }
        }

        // Sites are collected first; each chosen site then gets a NEXT seek notification.
        if (remindableSites != null) {
            for (Site site : remindableSites) {
                Intrinsics.checkExpressionValueIsNotNull(site, "it");
                notificationHelper.showNotification(site, SeekControl.SeekTarget.NEXT);
            }
        }

        // Closed only after every notification step, since they all share this connection.
        dbHelperRW.close();

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SyncWorker.class);
        requestBuilder.setConstraints(constraints);
        OneTimeWorkRequest syncRequest = requestBuilder.build();
        // With the unique name and REPLACE, any pending "midnight_sync" request is replaced, so at
        // most one such sync waits; it runs only once a network is connected.
        WorkManager.getInstance(context).enqueueUniqueWork("midnight_sync", ExistingWorkPolicy.REPLACE, syncRequest);

        DbUtils.reschedule(context);

        // Success is reported whatever the steps above produced.
        return ListenableWorker.Result.success();
    }

}
