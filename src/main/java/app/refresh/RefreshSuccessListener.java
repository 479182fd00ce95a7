/*
 * Saves one site's refresh response to the database and reports the site's domain to its
 * RefreshManager as succeeded, or as failed if the JSON can't be read.
 */
package app.refresh;

import app.model.Post;
import app.model.Site;

import app.knowledge.Reminders;

import app.util.DbUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshSuccessListener implements Response.Listener<JSONObject> {
    public final RefreshManager owner;
    public final Site item;

    public RefreshSuccessListener(RefreshManager owner, Site item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            List<Post> pp = DbUtils.savePosts(response, item, owner.dbHelper.getWritableDatabase());
            // This only ever sets hasNewData to true, so a single site with reminder posts flags
            // the whole round.
            if (pp != null && Reminders.INSTANCE.hasReminderPosts(pp)) {
                owner.hasNewData = true;
            }
            owner.onRequestFinished(item.domain, null);
        } catch (JSONException e) {
            e.printStackTrace();
            owner.onRequestFinished(item.domain, new VolleyError(e));
        }
    }
}
