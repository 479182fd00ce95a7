/*
 * Keeps the inherited pie data and script output, but gives Chartist solid-donut options with
 * width 60, starting at 270.
 */
package app.main.core.features.charts;

public class DonutPieChart extends PieChart {

    public DonutPieChart(ChartData chartData) {
        super(chartData);
    }

    @Override
    public String getOptions() {
        return "{ donut: true, donutWidth: 60, donutSolid: true, startAngle: 270, " +
                "labelOffset: 50, labelDirection: 'explode' }";
    }
}
