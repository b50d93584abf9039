package eu.weldanor.graphics.charts;

import eu.weldanor.graphics.UtilsGraphic;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Counts and weights of values in about ten bins of equal, round width. */
public class GraphicHistogram extends Graphic {

    private static final int BINS = 10;
    private final int decimals;

    /** @param decimals decimals of the bin bounds; bins are never narrower than 10^-decimals */
    public GraphicHistogram(String name, String label, String unit, int decimals, Supplier<Path> location) {
        super(name, label + " [" + unit + "]", location);
        this.decimals = decimals;
    }

    @Override
    protected Map<String, double[]> table() {
        Map<String, double[]> table = new LinkedHashMap<>();
        if (data.isEmpty()) {
            return table;
        }
        DoubleSummaryStatistics stats = data.stream().mapToDouble(e -> (Double) e.key).summaryStatistics();
        double step = UtilsGraphic.niceStep((stats.getMax() - stats.getMin()) / BINS, Math.pow(10, -decimals));
        double start = Math.floor(stats.getMin() / step) * step;
        String bound = "%." + decimals + "f";
        List<double[]> bins = new ArrayList<>();
        for (int i = 0; i <= bin(stats.getMax(), start, step); i++) {
            bins.add(new double[2]);
            table.put(String.format(bound + " – " + bound, start + i * step, start + (i + 1) * step), bins.get(i));
        }
        for (Entry entry : data) {
            double[] bin = bins.get(bin((Double) entry.key, start, step));
            bin[0]++;
            bin[1] += entry.weight;
        }
        return table;
    }

    private static int bin(double value, double start, double step) {
        // The tolerance keeps values on a bound in the upper bin despite rounding.
        return (int) Math.floor((value - start) / step + 1e-9);
    }
}
