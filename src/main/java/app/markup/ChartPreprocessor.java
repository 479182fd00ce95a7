/*
 * Rewrites each table block found by the table pattern into a chart container plus an HTML table.
 * processLine parses the block's directive paragraph; a valid "!! tableColumns = N" line sets
 * state to 1 and replaces the match with a container or nothing, and process then appends a table
 * that appendRow builds row by row. The fields matcher, buffer, tableSpec and chart carry this
 * state between the calls, so process must set them up first. Rows of a charted table feed the
 * current ChartData, flushChart stores it, and chartScript emits one script per stored chart after
 * the text.
 */
package app.markup;

import android.os.Build;

import app.main.core.features.charts.ChartData;
import app.main.core.features.charts.DonutPieChart;
import app.main.core.features.charts.DonutTotalPieChart;
import app.main.core.features.charts.PieChart;
import app.util.DbUtils;
import app.util.MarkupPatterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts table markup with a chart clause into an embedded chart.
 */
public class ChartPreprocessor {
    /**
     * Shape of the table being built: columns is the cell count per row, rowIndex counts appended
     * rows including the header, cellCount is appendRow's loop position, and isHeader is true only
     * while the header row is written.
     */
    public class TableSpec {
        public int columns;
        public int rowIndex;
        public int cellCount;
        public boolean isHeader;

        public TableSpec( int columns ) {
            this.columns = columns;
        }
    }
    public Matcher matcher;
    public StringBuffer buffer;
    public int state;
    public ArrayList<ChartData> charts;

    public TableSpec tableSpec;
    /**
     * Chart of the current table, or null when the directive named no chart or gave only one
     * column.
     */
    public ChartData chart;
    public StringBuilder replacement = new StringBuilder();

    public Pattern pattern = Pattern.compile(MarkupPatterns.PARAGRAPH_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public Pattern tablePattern = Pattern.compile("!!\\s*tableColumns\\s*=\\s*(\\d+)(\\s+chart\\s*=\\s*(Line|Bar|Pie|Donut|Gauge))?",
        Pattern.CASE_INSENSITIVE);

    /**
     * A match is replaced by the chart container (or by nothing) only when the whole line matches
     * tablePattern with a column count above zero; anything else, such as "!! tableColumns = 0",
     * leaves state at 0 and copies the match back.
     */
    public final void processLine( String line ) {
        if( line.startsWith("!!") ) {
            Matcher matcher = tablePattern.matcher(line);

            if( matcher.matches() ) {
                int cols = Integer.parseInt(matcher.group(1));

                if( cols > 0 ) {
                    // "!! tableColumns = 2 chart = Line"
                    state = 1;
                    tableSpec = new TableSpec(cols);
                    String chartTag = matcher.group(3);

                    if( chartTag != null && cols > 1 ) {
                        // The id is the number of charts already stored, and flushChart adds this
                        // chart right after its table, so ids run 0, 1, 2 in page order and match
                        // the "#chartN" selectors chartScript writes.
                        chart = new ChartData(charts.size(), cols);
                        chart.setType(chartTag);

                        replacement.append(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                            ? "<p>!!red-box !!alert!! Chart needs Android 4.3+</p>"
                            : String.format(Locale.US, "<div class=\"ct-chart ct-golden-section\" id=\"chart%d\"></div>%s"
                            + "<div align=\"center\">!!link!!</div><br/>",
                                chart.chartId, "donut".equalsIgnoreCase(chart.type) ? "<br/>" : ""));
                    }

                    if( replacement.length() == 0 ) {
                        this.matcher.appendReplacement(buffer, "");
                    } else {
                        this.matcher.appendReplacement(buffer, replacement.toString().replace("$", "\\$"));
                        replacement.setLength(0);
                    }

                    return;
                }
            }
        }

        // Not a table directive: keep the matched text unchanged, quoted because appendReplacement
        // reads $ as a group reference and \\ as an escape
        matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group()));
    }

    public final void flushChart() {
        if( chart != null ) {
            charts.add(chart);
            chart = null;
        }
    }

    public Pattern rowPattern = Pattern.compile("<\\s*li[^>]*>\\s*(.*?)\\s*<\\s*/\\s*li\\s*>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Replaces each table directive with its chart container and a table of the list's rows, and
     * puts the chart scripts after the content.
     */
    public final String process( String content ) {
        charts = new ArrayList<>();
        buffer = new StringBuffer();
        matcher = Pattern.compile(MarkupPatterns.TABLE_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(content);

        while( matcher.find() ) {
            Matcher directive = pattern.matcher(matcher.group(1));
            directive.find();
            state = 0;
            processLine(directive.group(1));

            if( state == 1 ) {
                StringBuilder table = new StringBuilder("<table class=\"table table-striped table-bordered table-condensed\">");
                // Group 5, when present, holds the header; its first paragraph becomes a row of th
                // cells that is not charted.
                Matcher header = matcher.group(5) == null ? null : pattern.matcher(matcher.group(5));

                if( header != null && header.find() ) {
                    tableSpec.isHeader = true;
                    appendRow(table, header.group(1));
                    tableSpec.isHeader = false;
                }

                Matcher rows = rowPattern.matcher(matcher.group(6));
                while( rows.find() ) {
                    appendRow(table, rows.group(1));
                }
                // The table goes after whatever processLine wrote in place of the match, so a
                // chart container comes before its table.
                buffer.append(table.append("</table>"));
                flushChart();
            }
        }
        matcher.appendTail(buffer);

        if( !charts.isEmpty() ) {
            buffer.append("<script src=\"chartist/chartist.min.js\"></script><script>");
            for( ChartData data : charts ) {
                buffer.append(chartScript(data));
            }
            buffer.append("</script>");
        }
        return buffer.toString();
    }

    /**
     * One row of "|"-separated cells, exactly tableSpec.columns of them; a header row is not
     * charted.
     */
    public final void appendRow( StringBuilder table, String row ) {
        // The split limit keeps extra separators in the last cell: with 2 columns, "a|b|c" gives
        // "a" and "b|c", while a row with fewer cells is padded with empty ones.
        String[] cells = row.split("\\|", tableSpec.columns);
        String tag = tableSpec.isHeader ? "th" : "td";

        table.append("<tr>");
        for( tableSpec.cellCount = 0; tableSpec.cellCount < tableSpec.columns; tableSpec.cellCount++ ) {
            String cell = tableSpec.cellCount < cells.length ? cells[tableSpec.cellCount].trim() : "";
            table.append('<').append(tag).append('>').append(cell).append("</").append(tag).append('>');
            if( chart != null && !tableSpec.isHeader ) {
                chart.addValue(tableSpec.cellCount, cell);
            }
        }
        table.append("</tr>");
        tableSpec.rowIndex++;
    }

    public final String chartScript( ChartData data ) {
        // Types are compared as exact lowercase names; any other type falls through, where "line"
        // gives a Line chart and everything else a Bar chart, e.g. "new Chartist.Line('#chart0', {
        // labels: [...], series: [...] });".
        if( "pie".equals(data.type) ) {
            return new PieChart(data).toString();
        }
        if( "donut".equals(data.type) ) {
            return new DonutPieChart(data).toString();
        }
        if( "gauge".equals(data.type) ) {
            return new DonutTotalPieChart(data).toString();
        }
        // Line and Bar draw every numeric column as a series.
        return String.format(Locale.US, "new Chartist.%s('#chart%d', { labels: %s, series: %s });",
            "line".equals(data.type) ? "Line" : "Bar", data.chartId, DbUtils.toJsonArray(data.labels),
            Arrays.toString(data.series));
    }
}
