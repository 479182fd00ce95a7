/*
 * Regex source strings, not compiled here, for custom markup written inside HTML paragraphs: plain
 * paragraphs, "!!" tables, coloured boxes and colour markers.
 */
package app.util;

public abstract class MarkupPatterns {

	public static final String PARAGRAPH_PATTERN = String.format("%s\\s*(.*?)\\s*%s", "<\\s*p[^>]*>", "<\\s*/\\s*p\\s*>");
	/**
	 * Groups: 2 is the column count, 4 the optional chart type, 5 an optional paragraph containing
	 * "|", and 6 the ordered list's inner HTML.
	 */
	public static final String TABLE_PATTERN = String.format("(%s\\s*%s\\s*%s\\s*(%s\\s*.*?\\|.*?\\s*%s)?)",
			"<\\s*p[^>]*>",
			"!!\\s*tableColumns\\s*=\\s*(\\d+)(\\s+chart\\s*=\\s*(Line|Bar|Pie|Donut|Gauge))?",
			"<\\s*/\\s*p\\s*>",
			"<\\s*p[^>]*>",
			"<\\s*/\\s*p\\s*>")
			+ "\\s*<ol>\\s*(.*?)\\s*</ol>";
	public static final String BOX_PATTERN = String.format("%s\\s*%s\\s*(white|red|green|blue|yellow)-box\\s*(.*?)\\s*%s", "<\\s*p[^>]*>", "!!", "<\\s*/\\s*p\\s*>");
	public static final String COLOR_MARKER_PATTERN = String.format("%s\\s*%s\\s*(grey|gray|blue|green|skyblue|orange|red)#\\s*(.*?)\\s*%s", "<\\s*p[^>]*>", "!!", "<\\s*/\\s*p\\s*>");

}
