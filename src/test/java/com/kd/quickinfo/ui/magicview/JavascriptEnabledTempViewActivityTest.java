/*
 * Opens a site's posts in the swipe pager and checks two things. First, a post with images gets a
 * single "contains images" snackbar. Second, the snackbar's Play action starts
 * JavascriptEnabledTempViewActivity, which loads a carousel built from the post's images. The post
 * mixes three image forms: an image in a WordPress caption div, a bare image in a paragraph, and
 * an image in a figure with a figcaption.
 */
package com.kd.quickinfo.ui.magicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.kd.quickinfo.Host;
import com.kd.quickinfo.R;
import com.kd.quickinfo.SiteActivity;
import com.kd.quickinfo.SiteActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Post;
import app.ui.html.ContentChecker;
import app.ui.swipe.PostsFragment;
import app.ui.web.ArticleFragment;

@RunWith(RobolectricTestRunner.class)
public class JavascriptEnabledTempViewActivityTest {

	@Test
	public void aPostWithImagesOffersToPlayThemAsACaptionedCarousel() {
		Post post = new Post(102, 200001, 10, "Gallery",
				"<div id=\"attachment_5\" style=\"width: 310px\" class=\"wp-caption aligncenter\">"
						+ "<img src=\"https://demo.files/a.jpg\" alt=\"a\"><p class=\"wp-caption-text\">Sunrise</p></div>"
						+ "<p><img src=\"https://demo.files/b.jpg\" alt=\"b\"></p>"
						+ "<figure><img src=\"https://demo.files/c.jpg\" alt=\"c\"><figcaption>Harbour</figcaption></figure>",
				"2024-01-11T09:00:00+00:00", "2024-03-01T09:00:00+00:00");
		SiteActivity site = SiteActivityTest.openSite("{\"mode\": 0}", post);
		// The navigation menu item is triggered by its id, and the pager fragment is found by its
		// tag once it has been added.
		site.navigationView.getMenu().performIdentifierAction(1, 0);
		Host.until(() -> site.getSupportFragmentManager().findFragmentByTag("swipe_posts") != null);
		PostsFragment pager = (PostsFragment) site.getSupportFragmentManager().findFragmentByTag("swipe_posts");
		// The snackbar belongs to the pager, and the wait covers both its creation and its being
		// shown.
		Host.until(() -> pager.snackbar != null && pager.snackbar.isShown());
		TextView text = pager.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
		TextView play = pager.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
		assertEquals(site.getString(R.string.contains_images), text.getText().toString());
		assertEquals(site.getString(R.string.play), play.getText().toString());
		// The pager's page itself shows none, so there is one snackbar
		ArticleFragment page = SiteActivityTest.page(pager, 102L);
		Host.until(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null);
		// Once the article page has loaded its HTML, its own snackbar field is still null, so the
		// images are announced only once.
		assertNull(page.snackbar);

		play.performClick();
		Intent started = shadowOf(site).getNextStartedActivity();
		assertEquals(JavascriptEnabledTempViewActivity.class.getName(), started.getComponent().getClassName());
		JavascriptEnabledTempViewActivity carousel =
				Robolectric.buildActivity(JavascriptEnabledTempViewActivity.class, started).setup().get();
		// The carousel HTML is read right after setup, with no wait, unlike the article page
		// above.
		String html = shadowOf(carousel.webView).getLastLoadDataWithBaseURL().data;

		// One slide per image, the first active; a caption goes with the image it follows only
		assertTrue(html, html.contains("<ol class=\"carousel-indicators\"><li data-target=\"#myC\" data-slide-to=\"0\" class=\"active\"></li>"
				+ "<li data-target=\"#myC\" data-slide-to=\"1\"></li><li data-target=\"#myC\" data-slide-to=\"2\"></li></ol>"));
		// The caption div's text and the figcaption both become carousel-caption h4 headings on
		// their own slides, and the bare image gets none. ContentChecker.CAROUSEL_CONTROLS follows
		// straight after the closing of the slide list.
		assertTrue(html, html.contains("<div class=\"item active\"><img class=\"img-responsive center-block\" src=\"https://demo.files/a.jpg\" alt=\"a\">"
				+ "<div class=\"carousel-caption\"><h4>Sunrise</h4></div></div>"
				+ "<div class=\"item\"><img class=\"img-responsive center-block\" src=\"https://demo.files/b.jpg\" alt=\"b\"></div>"
				+ "<div class=\"item\"><img class=\"img-responsive center-block\" src=\"https://demo.files/c.jpg\" alt=\"c\">"
				+ "<div class=\"carousel-caption\"><h4>Harbour</h4></div></div></div>" + ContentChecker.CAROUSEL_CONTROLS));
	}
}
