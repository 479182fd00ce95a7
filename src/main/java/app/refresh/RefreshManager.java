/*
 * Runs a refresh round over the stored sites and reports the outcome in the activity.
 * LoadItemsTask records the reminder post count and loads the sites in the background, then
 * startRequests queues one JSON GET per site. Each site's listener calls onRequestFinished; once
 * completedCount reaches expectedCount it tallies failures, shows a message and, if any request
 * succeeded, restarts the loader and runs ReloadCheckTask to decide on a reminder notification.
 */
package app.refresh;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.knowledge.Reminders;
import app.model.Site;

import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.HashTagActivity;
import com.kd.quickinfo.R;

import app.util.DbUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class RefreshManager {

    public final HashTagActivity activity;

    public int expectedCount;
    /**
     * Number of non-null errors in results when the round ends; it picks the message and whether
     * the snackbar shows.
     */
    public int failureCount;

    /**
     * Set by RefreshSuccessListener when saved posts include reminder posts, which forces a
     * notification in ReloadCheckTask.
     */
    public boolean hasNewData;
    public long reminderCountBefore;

    /**
     * Maps domain to error, with null for success; sites sharing a domain share one entry, so the
     * tally can cover fewer requests than completedCount.
     */
    public Map<String, VolleyError> results = new HashMap<>();

    public int completedCount = 0;

    public DatabaseHelper dbHelper;

    public RefreshManager(HashTagActivity activity, DatabaseHelper dbHelper) {
        this.activity = activity;
        this.dbHelper = dbHelper;
    }

    public class LoadItemsTask extends AsyncTask<Void, Void, Site[]> {

        @Override
        public Site[] doInBackground(Void... voids) {

            // Taken before any request runs, so ReloadCheckTask can tell whether the round changed
            // the reminder count.
            reminderCountBefore = countReminderPosts(RefreshManager.this);

            return DbQueries.querySites(dbHelper.getReadableDatabase());
        }

        @Override
        public void onPostExecute(Site[] result) {
            super.onPostExecute(result);

            // A null result, or a single site with the fixed siteId whose updateChecked differs
            // from the fixed value, ends the round without sending requests.
            if (result == null || (result.length == 1 && result[0].siteId == 139625870L && result[0].updateChecked != 1512498600000L)) {
                showRefreshResult(false, "Nothing to refresh");
                return;
            }

            startRequests(result);
        }
    }

    public class ReloadCheckTask extends AsyncTask<Void, Void, Long> {

        @Override
        public Long doInBackground(Void... voids) {
            // When hasNewData is already set, counting is skipped and -1 is returned, because the
            // notification goes out anyway.
            return !hasNewData ? countReminderPosts(RefreshManager.this) : -1L;
        }

        @Override
        public void onPostExecute(Long reminderCount) {
            if (hasNewData || reminderCountBefore != reminderCount)
                Reminders.INSTANCE.sendReminderNotification(activity.getBaseContext(), dbHelper.getReadableDatabase());
        }
    }

    public static long countReminderPosts(RefreshManager manager) {
        SQLiteDatabase db = manager.dbHelper.getReadableDatabase();
        return DbUtils.countRows("post", DbQueries.titleSelection("reminders"), db);
    }

    public final synchronized void onRequestFinished(String domain, VolleyError error) {
        completedCount++;
        results.put(domain, error);

        // Example: 3 sites with 1 error gives failures 1, reload true and refresh_partial; 3
        // errors give reload false and no_network; none gives refresh_done.
        if (completedCount == expectedCount) {

            // results holds null for every request that succeeded
            boolean reload = false;
            int failures = 0;
            for (VolleyError res : results.values()) {
                if (res == null) {
                    reload = true;
                } else {
                    failures++;
                }
            }

            failureCount = failures;
            if (failureCount != expectedCount) {
                reload = true;
            }

            if (reload) {
                new ReloadCheckTask().execute();
            }

            showRefreshResult(reload, activity.getString(failureCount == 0 ? R.string.refresh_done : (failureCount == expectedCount ? R.string.no_network : R.string.refresh_partial)));
        }
    }

    public void showRefreshResult(boolean reload, String message) {
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.hashTagSwiperefresh);
        swipeRefresh.setRefreshing(false);

        // The snackbar is skipped only when a single-site round had no failures.
        if (expectedCount != 1 || failureCount != 0) {
            Snackbar.make(swipeRefresh, message, Snackbar.LENGTH_LONG).show();
        }

        //If added something only
        if (reload) {
            // Restarts loader 0, using the activity as its callbacks.
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }

    public final void startRequests(Site[] result) {
        String requestUrl;
        RequestQueue rq = DbUtils.newRequestQueue(activity);
        // Set before any request is queued; with an empty array no request runs, so
        // onRequestFinished never ends the round.
        expectedCount = result.length;
        for (Site site : result) {
            requestUrl = DbUtils.buildUpdateUrl(site);
            RefreshSuccessListener listener = new RefreshSuccessListener(this, site);
            RefreshErrorListener errListener = new RefreshErrorListener(this, site);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, null, listener, errListener);
            rq.add(request);
        }
    }
}
