package app.sync;

import app.model.Site;
import app.util.AppRuntimeException;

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
            // The error is stored before rethrowing, so the task's received count still reaches
            // its total and run() stops waiting.
            sync.storeResult(site.domain, new ParseError(e));
            throw new AppRuntimeException("JSONException " + e.getMessage());
        }
    }

    public ResponseListener(SyncTask sync, Site site, RequestQueue queue) {
        this.sync = sync;
        this.site = site;
        this.queue = queue;
    }
}
