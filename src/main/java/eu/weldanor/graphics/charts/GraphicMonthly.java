/*
 * Holds one series of twelve monthly values. setMonthlyData refills the inherited data with one
 * entry per month, keyed by Month. table turns each entry into a one-value row named by the
 * month's short name in the default locale.
 */
package eu.weldanor.graphics.charts;

import java.nio.file.Path;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/** Twelve monthly values of one series. */
public class GraphicMonthly extends Graphic {

    private final String column;

    public GraphicMonthly(String name, String unit, String xLabel, String yLabel, Supplier<Path> location) {
        super(name, xLabel, location);
        this.column = yLabel + " [" + unit + "]";
    }

    /** Replaces the data by the values of January to December. */
    public void setMonthlyData(double[] values) {
        data.clear();
        // Month.of accepts only 1 to 12, so more than twelve values throw; fewer values leave the
        // later months without rows.
        for (int m = 0; m < values.length; m++) {
            add(Month.of(m + 1), values[m]);
        }
    }

    @Override
    protected List<String> columns() {
        return Arrays.asList(column);
    }

    @Override
    protected Map<String, double[]> table() {
        Map<String, double[]> table = new LinkedHashMap<>();
        for (Entry entry : data) {
            table.put(((Month) entry.key).getDisplayName(TextStyle.SHORT, Locale.getDefault()), new double[] {entry.weight});
        }
        return table;
    }
}
