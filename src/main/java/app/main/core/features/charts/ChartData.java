/*
 * Collects one table of chart cells. Cells in column 0 become labels, and each other column
 * becomes one series of numeric strings.
 */
package app.main.core.features.charts;

import java.util.ArrayList;
import java.util.List;

public class ChartData {

    public final int chartId;
    public ArrayList<String>[] series;
    public List<String> labels = new ArrayList();

    public String type;

    public ChartData(int chartId, int numberOfColumns) {
        this.chartId = chartId;
        // The label column gets no series, so 3 columns give 2 series (indexes 0 and 1). Passing 0
        // columns would ask for a negative array size.
        series = new ArrayList[numberOfColumns - 1];
        for (int current = 0; current < series.length; current += 1) {
            series[current] = new ArrayList();
        }
    }

    public void addValue(int columnIndex, String value) {
        if (columnIndex == 0) {
            labels.add(value);
        }
        else {
            // Only unsigned decimals pass, so values such as "-3", "1e5" or "12%" are stored as
            // "0".
            if (! value.matches("\\d+(?:\\.\\d+)?")) { // if its a non-numeric value
                value = "0";
            }
            series[columnIndex - 1].add(value);
        }
    }

    public void setType(String type) {
        this.type = type.toLowerCase();
    }
}
