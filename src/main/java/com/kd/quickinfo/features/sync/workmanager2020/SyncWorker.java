/*
 * Background job, enqueued by ReminderWorker, that runs post, reminder, post-cleanup and site
 * synchronisation in that order. All four steps share one timestamp and one Volley request queue.
 * Their returned counts are summed to decide the result.
 */
package com.kd.quickinfo.features.sync.workmanager2020;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.DbUtils;

import com.android.volley.RequestQueue;

import app.sync.PostCleanup;
import app.sync.PostSync;
import app.sync.ReminderSync;
import app.sync.SiteSync;

public class SyncWorker extends Worker {

    public final Context context;

    public SyncWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        long timestamp = DbUtils.currentTimestamp();
        RequestQueue remoteClient = DbUtils.newRequestQueue(context);

        // Every step runs even if an earlier one returns nonzero. Only a total of 0 reports
        // success: returns of 0, 0, 1 and 0 sum to 1 and report failure.
        int newData = 0;
        newData +=  new PostSync().run(timestamp, remoteClient, context);
        newData +=  new ReminderSync().run(timestamp, remoteClient, context);
        newData +=  new PostCleanup().run(timestamp, remoteClient, context);
        newData +=  new SiteSync().run(timestamp, remoteClient, context);

        // Indicate whether the task finished successfully with the ListenableWorker.Result
        return newData == 0 ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }
}
