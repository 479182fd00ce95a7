/*
 * Checks that parseSite fills a Site from the site JSON of the posts API, taking the hashtag from
 * the URL's host. Also checks that errorMessage picks the text for a missing site and for no
 * network connection.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.kd.quickinfo.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	@Test
	public void parseSiteTakesTheHashtagFromTheUrl() throws JSONException {
		Site site = JsonParser.parseSite(new JSONObject("{\"ID\": 200001, \"name\": \"Demo\", \"description\": \"A demo\","
				+ " \"URL\": \"https://Demo.wordpress.com\", \"icon\": {\"img\": \"https://x/200001.png\", \"ico\": \"i\"}}"));
		assertEquals(200001, site.siteId);
		// The host is lowercased and the hosted-blog domain removed, leaving "demo", while url
		// keeps its original case.
		assertEquals("demo", site.domain);
		assertEquals("Demo", site.name);
		assertEquals("A demo", site.description);
		// The icon address comes from the "img" member of "icon".
		assertEquals("https://x/200001.png", site.iconUrl);
		assertEquals("https://Demo.wordpress.com", site.url);

		site = JsonParser.parseSite(new JSONObject("{\"ID\": 7, \"name\": \"N\", \"description\": \"\","
				+ " \"URL\": \"http://news.example.com\"}"));
		// A host outside the hosted domain is kept whole as the hashtag. Without an "icon" member,
		// iconUrl stays null.
		assertEquals("news.example.com", site.domain);
		assertNull(site.iconUrl);
	}

	@Test
	public void errorMessageNamesAMissingSiteAndAMissingNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// A ServerError carrying a 404 response maps to the site404 string, and a
		// NoConnectionError maps to no_network.
		NetworkResponse notFound = new NetworkResponse(404, new byte[0], false, 0, Collections.emptyList());
		assertEquals(context.getString(R.string.site404), JsonParser.errorMessage(context, new ServerError(notFound)));
		assertEquals(context.getString(R.string.no_network), JsonParser.errorMessage(context, new NoConnectionError()));
	}
}
