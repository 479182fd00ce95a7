/*
 * Checks how blogUrl turns a stored site name into its blog address, and how siteInfoPanel builds
 * the overview panel around a site.
 */
package app.knowledge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Site;

@RunWith(RobolectricTestRunner.class)
public class PostUtilsTest {

	@Test
	public void overviewLinksTheBlogAndEncodesTheSiteText() {
		// A bare name gets the hosted domain appended, and a trailing "+" selects the other hosted
		// domain. A name with a dot is used as the host unchanged.
		assertEquals("https://demo.wordpress.com", PostUtils.blogUrl("demo"));
		assertEquals("https://garden.home.blog", PostUtils.blogUrl("garden+"));
		assertEquals("https://news.example.com", PostUtils.blogUrl("news.example.com"));

		Site site = new Site(1, "demo", null, 0, "Tom & Jerry", "<b>cats</b>", "T&J", "");
		// The alias heads the panel and the name and description follow, all three HTML-escaped,
		// so the description's tags show as text. The first extra part goes inside the panel and
		// the other two after it.
		assertEquals("<div class=\"panel panel-primary\"><div class=\"panel-heading\">!!info-sign!! T&amp;J</div>"
				+ "<div class=\"panel-body\"><h5>Tom &amp; Jerry</h5><p class=\"text-muted text-left\">\u2014 "
				+ "&lt;b&gt;cats&lt;/b&gt;</p></div><table></table></div><p>note</p><ol></ol>",
				PostUtils.siteInfoPanel(site, "<table></table>", "<p>note</p>", "<ol></ol>"));
	}
}
