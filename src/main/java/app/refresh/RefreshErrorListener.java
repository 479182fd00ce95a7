/*
 * Forwards a failed refresh request for one site to its RefreshManager under the site's domain, so
 * it counts toward that round's total.
 */
package app.refresh;

import app.model.Site;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RefreshErrorListener implements Response.ErrorListener {
    public final RefreshManager owner;
    public final Site item;

    public RefreshErrorListener(RefreshManager owner, Site item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        // A non-null error marks this domain as failed in the manager's tally.
        owner.onRequestFinished(item.domain, error);
    }
}
