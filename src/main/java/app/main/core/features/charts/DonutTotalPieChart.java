/*
 * Same solid-donut options as the plain donut chart, with total: 200 added to what is passed to
 * Chartist.
 */
package app.main.core.features.charts;

public class DonutTotalPieChart extends PieChart {

    public DonutTotalPieChart(ChartData chartData) {
        super(chartData);
    }

    @Override
    public String getOptions() {
        return "{ donut: true, donutWidth: 60, donutSolid: true, startAngle: 270, total: 200, " +
                "labelOffset: 50, labelDirection: 'explode' }";
    }
}
