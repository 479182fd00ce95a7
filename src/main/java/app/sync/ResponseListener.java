package app.sync;

import app.model.Site;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseListener implements Response.Listener<JSONObject> {

    public final SyncTask sync;
    public final Site site;
    public final RequestQueue queue;

    @Override
    public void onResponse(JSONObject response) {
        try {
            // The post-parse steps run only if parsing threw nothing, and the success result is
            // stored last.
            sync.parseResponse(response, site, queue);
            sync.storeResult(site.domain, null);
        } catch (JSONException e) {
            // The error is stored, not thrown: replies arrive on the main thread, and the task's
            // received count still reaches its total, so run() stops waiting.
            sync.storeResult(site.domain, new ParseError(e));
        }
    }

    public ResponseListener(SyncTask sync, Site site, RequestQueue queue) {
        this.sync = sync;
        this.site = site;
        this.queue = queue;
    }
}
