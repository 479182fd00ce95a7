/*
 * Renders ChartData as one JavaScript statement that builds a Chartist.Pie on element #chart<id>.
 * Subclasses change only the options object.
 */
package app.main.core.features.charts;

import app.util.DbUtils;

import java.util.Locale;

public class PieChart {

    public ChartData data;

    public PieChart(ChartData chartData) {
        data = chartData;
    }

    @Override
    public String toString() {
        // Only the first series is drawn. Its list prints as [1, 2.5], a valid JavaScript array,
        // because addValue stores only numeric strings.
        String args = String.format("{ labels: %s, series: %s }", DbUtils.toJsonArray(data.labels), 
            data.series[0].toString());
        // Locale.US keeps the %d chart id in ASCII digits.
        return String.format(Locale.US, "new Chartist.Pie('#chart%d', %s, %s);", data.chartId, args, getOptions());
    }

    public String getOptions() {
        return "{ chartPadding: 30, labelOffset: 50, " +
                "labelDirection: 'explode' }";
    }
}
