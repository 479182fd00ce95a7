package app.refresh;

import app.model.Post;
import app.model.Site;

import app.knowledge.ReminderLogic;

import support.core.data.util.DbUtils;

import g.a.b.r;
import g.a.b.v;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one site's successful response. Every path ends in onRequestFinished, so each site is
 * counted as completed exactly once.
 */
public class RefreshSuccessListener implements r.b<Object> {
    public final RefreshManager owner;
    public final Site item;

    public RefreshSuccessListener(RefreshManager owner, Site item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void a(Object response) {

        JSONObject result = (JSONObject) response;

        try {
            List<Post> pp = DbUtils.storePosts(result, item, owner.dbHelper.getWritableDatabase());
            if (pp != null && ReminderLogic.hasReminderPosts(pp)) {
                owner.hasNewData = true;
            }
            owner.onRequestFinished(item.domain, null);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported as this domain's error, so the round can still finish.
            owner.onRequestFinished(item.domain, new v(e));
        }
    }
}
