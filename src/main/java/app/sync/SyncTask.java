/*
 * Base of the sync jobs: run selects sites by the subclass's whereClause, calls prepare, and
 * queues one JSON GET per site built by urlFor. Volley listeners hand replies to parseResponse and
 * report each outcome through storeResult. run blocks until the received count equals the total,
 * then calls finish and returns how many sites ended with an error. Subclasses may raise total for
 * extra requests, as long as they do it before the reply that queued them is stored.
 */
package app.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.ConditionVariable;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Site;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncTask {
    public Context context;
    public SQLiteDatabase database;
    /**
     * Keyed by domain, so a later result for the same domain replaces an earlier one, such as an
     * image error after a successful site reply.
     */
    public Map<String, VolleyError> results = new HashMap<>();
    public ConditionVariable done;
    public int total;
    public int received;

    public int run(long time, RequestQueue queue, Context context) {
        this.context = context;
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        Site[] sites = DbQueries.querySites(whereClause(time), database);
        // With no site list, the task skips prepare and finish and reports 0 errors.
        if (sites == null) {
            helper.close();
            return 0;
        }
        prepare(database);
        // Set before any request is queued, so no reply can be counted against a stale total.
        total = sites.length;
        done = new ConditionVariable();
        for (Site site : sites) {
            String url = urlFor(site);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new ResponseListener(this, site, queue), new ErrorListener(this, site));
            queue.add(request);
        }
        // wait until every request has reported its result
        done.block();
        finish();

        int result = 0;
        // Counts domains whose last stored result is an error; successes are stored as null.
        for (VolleyError error : results.values()) {
            if (error != null)
                result++;
        }
        helper.close();
        return result;
    }

    public abstract String whereClause(long time);

    public abstract String urlFor(Site site);

    public abstract void parseResponse(JSONObject response, Site site, RequestQueue queue)
            throws JSONException;

    public abstract void prepare(SQLiteDatabase database);

    public abstract void finish();

    /**
     * Synchronized so the count, the map and the check on the total change together; the call that
     * brings received up to total releases the waiting run.
     */
    public synchronized void storeResult(String key, VolleyError error) {
        received++;
        results.put(key, error);
        if (received == total) {
            done.open();
        }
    }
}
