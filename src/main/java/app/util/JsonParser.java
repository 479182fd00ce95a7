/*
 * Converts API JSON into Post and Site objects, maps Volley errors to user-facing messages, and
 * reduces site hosts to a short lowercase form.
 */
package app.util;

import android.content.Context;
import android.text.Html;

import com.kd.quickinfo.R;

import com.android.volley.VolleyError;

import app.model.Post;
import app.model.Site;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static ArrayList<Post> parsePosts(final JSONObject jObject) throws JSONException {
		JSONArray postsArray = jObject.getJSONArray("posts");
		int arrayLength = postsArray.length();
		ArrayList<Post> posts = new ArrayList<>(arrayLength);
		JSONObject joPost;
		Post post;
		// Any missing required key throws JSONException and drops the whole batch, not just that
		// post.
		for (int i = 0; i < arrayLength; ++i) {
			joPost = postsArray.getJSONObject(i);
			post = new Post();
			post.postId = joPost.getLong("ID");
			post.siteId = joPost.getLong("site_ID");
			post.setType("post".equalsIgnoreCase(joPost.getString("type")) ? 10 : 20);
			post.date = joPost.getString("date");
			post.modified = joPost.getString("modified");
			// Title and excerpt are decoded from HTML to plain text, while content stays raw HTML
			// for the image check and the HTML viewer.
			post.title = Html.fromHtml(joPost.getString("title")).toString();
			post.content = joPost.getString("content");
			// isNull is true for both an absent key and a JSON null, so these fields stay null in
			// either case.
			if (!joPost.isNull("URL")) { post.url = joPost.getString("URL"); }
			if (!joPost.isNull("excerpt")) {
				post.excerpt = Html.fromHtml(joPost.getString("excerpt")).toString().trim();
			}
			posts.add(post);
		}
		return posts;
	}

	public static Site parseSite(final JSONObject site) {
		Site siteBean = new Site();
		// A JSONException is logged, and the partly filled Site is still returned with whatever
		// fields were set before the failing key.
		try {
			String host = site.getString("URL");
			siteBean.domain = "".equals(host) ? host : normalizeHost(host.substring(host.indexOf("//") + 2));
			siteBean.siteId = site.getLong("ID");
			siteBean.name = site.getString("name");
			siteBean.description = site.getString("description");
			if (site.has("icon")) {
				siteBean.iconUrl = site.getJSONObject("icon").getString("img");
			}
			siteBean.url = site.getString("URL");
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		return siteBean;
	}

	public static String errorMessage(final Context context, final VolleyError ve) {
		if (ve.networkResponse == null) {
			return context.getString(R.string.no_network);
		} else {
			// A missing networkResponse means no HTTP status arrived; 403 and 404 get fixed
			// messages, and any other code, such as 500, becomes "Error 500".
			final int httpStatus = ve.networkResponse.statusCode;
			return httpStatus == HttpURLConnection.HTTP_FORBIDDEN ? "Access Forbidden" : httpStatus == HttpURLConnection.HTTP_NOT_FOUND
					? context.getString(R.string.site404) : "Error " + ve.networkResponse.statusCode;
		}
	}

	public static String normalizeHost(String host) {
		host = host.toLowerCase();
		if (host.endsWith(".wordpress.com")) {
			// 14 is the length of ".wordpress.com".
			return host.substring(0, host.length() - 14);
		} else {
			return host;
		}
	}

}
