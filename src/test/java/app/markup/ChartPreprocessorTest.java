/*
 * Checks that prepareHtml turns a "tableColumns" directive and the list after it into a table.
 * When a chart is named and there are at least two columns, it also adds a Chartist chart and its
 * script. A directive that makes no table is left as plain text.
 */
package app.markup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.knowledge.HtmlTransformsKt;

/** Tables and charts as the post page's markup step (HtmlTransformsKt.prepareHtml) makes them. */
@RunWith(RobolectricTestRunner.class)
public class ChartPreprocessorTest {

	@Test
	public void tableDirectivesBecomeTablesWithCharts() {
		String html = HtmlTransformsKt.prepareHtml("<p>Intro</p>"
				+ "<p>!! tableColumns = 2 chart = Pie</p>\n<ol>\n<li>A|3</li>\n<li>B|5</li>\n</ol>"
				+ "<p>!! tableColumns = 2 chart = Donut</p><p>Fruit|Count</p><ol><li>Apples|2.5</li><li>Pears|many</li></ol>"
				+ "<p>Outro</p>");

		// The chart's placeholder div goes where the directive was, ahead of its table. Charts are
		// numbered in document order, chart0 then chart1.
		assertTrue(html, html.contains("<p>Intro</p><div class=\"ct-chart ct-golden-section\" id=\"chart0\"></div>"));
		// Each item splits on "|" into as many cells as tableColumns says.
		assertTrue(html, html.contains("<table class=\"table table-striped table-bordered table-condensed\">"
				+ "<tr><td>A</td><td>3</td></tr><tr><td>B</td><td>5</td></tr></table>"));
		// A paragraph between the directive and the list becomes the header row of th cells.
		assertTrue(html, html.contains("<tr><th>Fruit</th><th>Count</th></tr><tr><td>Apples</td><td>2.5</td></tr>"));
		// Labels come from the first column and the series from the second, and Pie maps to
		// Chartist.Pie.
		assertTrue(html, html.contains("<script src=\"chartist/chartist.min.js\"></script><script>"
				+ "new Chartist.Pie('#chart0', { labels: [\"A\",\"B\"], series: [3, 5] }, { chartPadding: 30,"));
		// The header is no data; a word counts as 0
		assertTrue(html, html.contains("new Chartist.Pie('#chart1', { labels: [\"Apples\",\"Pears\"], series: [2.5, 0] }, { donut: true,"));
		// The chart's link notice is markup too
		assertTrue(html, html.contains("<div align=\"center\"><span class=\"glyphicon glyphicon-link\""));
		assertFalse(html, html.contains("tableColumns"));
	}

	@Test
	public void backslashesStayInBoxesAndInDirectivesThatMakeNoTable() {
		String html = HtmlTransformsKt.prepareHtml("<p>!! tableColumns = 0</p><p>C:\\temp\\|$1</p><ol><li>a\\b</li></ol>"
				+ "<p>!!yellow-box Use \\n for $1</p>");

		// With zero columns nothing is converted. The backslashes and "$1" come through unchanged,
		// where a regex replacement string would read them as escapes and group references.
		assertTrue(html, html.contains("<p>!! tableColumns = 0</p><p>C:\\temp\\|$1</p><ol><li>a\\b</li></ol>"));
		// A box directive keeps its text literally too.
		assertTrue(html, html.contains("<div class=\"alert alert-warning\" role=\"alert\">Use \\n for $1</div>"));
	}

	@Test
	public void aOneColumnTableGetsNoChart() {
		String html = HtmlTransformsKt.prepareHtml("<p>!! tableColumns = 1 chart = Pie</p><ol><li>Solo</li><li>Duo</li></ol>");

		// One column leaves no series to plot, so the table is made without a chart div or script.
		assertTrue(html, html.contains("<body><table class=\"table table-striped table-bordered table-condensed\">"
				+ "<tr><td>Solo</td></tr><tr><td>Duo</td></tr></table>"));
		assertFalse(html, html.contains("Chartist"));
		assertFalse(html, html.contains("ct-chart"));
	}
}
