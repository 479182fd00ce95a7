package app.markup;

import android.os.Build;

import app.main.core.features.charts.ChartData;
import app.util.MarkupPatterns;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts table markup with a chart clause into an embedded chart.
 */
public class ChartPreprocessor {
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
    public ChartData chart;
    public StringBuilder replacement = new StringBuilder();

    public Pattern pattern = Pattern.compile(MarkupPatterns.PARAGRAPH_PATTERN, Pattern.CASE_INSENSITIVE);

    public Pattern tablePattern = Pattern.compile("!!\\s*tableColumns\\s*=\\s*(\\d+)(\\s+chart\\s*=\\s*(Line|Bar|Pie|Donut|Gauge))?",
        Pattern.CASE_INSENSITIVE);

    /**
     * Handles one match of this.matcher. Every path appends exactly one replacement to buffer, so
     * matching can continue with the next find.
     */
    public final void processLine( String line ) {
        if( line.startsWith("!!") ) {
            Matcher matcher = tablePattern.matcher(line);

            if( matcher.matches() ) {
                // The \d+ group guarantees digits, but a count beyond int range throws
                // NumberFormatException.
                int cols = Integer.parseInt(matcher.group(1));

                if( cols > 0 ) {
                    // "!! tableColumns = 2 chart = Line"
                    state = 1;
                    tableSpec = new TableSpec(cols);
                    String chartTag = matcher.group(3);

                    // A chart needs at least two columns; a one-column table gets no chart.
                    if( chartTag != null && cols > 1 ) {
                        // The id is charts.size() at creation. flushChart must run before the next
                        // chart directive, or two charts share an id and the earlier chart is
                        // lost.
                        chart = new ChartData(charts.size(), cols);
                        chart.setType(chartTag);

                        // Below API 18 a notice takes the place of the chart container. For chart
                        // id 2 the div gets id "chart2"; donut charts add one extra line break.
                        replacement.append(Build.VERSION.SDK_INT < 18
                            ? "<p>!!red-box !!alert!! Chart needs Android 4.3+</p>"
                            : String.format(Locale.US, "<div class=\"ct-chart ct-golden-section\" id=\"chart%d\"></div>%s"
                            + "<div align=\"center\">!!link!!</div><br/>",
                                chart.chartId, "donut".equalsIgnoreCase(chart.type) ? "<br/>" : ""));
                    }

                    if( replacement.length() == 0 ) {
                        // The local matcher shadows the field, so this.matcher is the one that
                        // writes to buffer.
                        this.matcher.appendReplacement(buffer, "");
                    } else {
                        // The $ is escaped because appendReplacement reads it as a group
                        // reference.
                        this.matcher.appendReplacement(buffer, replacement.toString().replace("$", "\\$"));
                        replacement.setLength(0);
                    }

                    return;
                }
            }
        }

        // Not a table directive: keep the matched text unchanged
        matcher.appendReplacement(buffer, matcher.group().replace("$", "\\$"));
    }

    public final void flushChart() {
        if( chart != null ) {
            charts.add(chart);
            chart = null;
        }
    }
}
