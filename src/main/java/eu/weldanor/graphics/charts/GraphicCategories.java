package eu.weldanor.graphics.charts;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Counts and weights (e.g. heated area) per category. */
public class GraphicCategories extends Graphic {

    public GraphicCategories(String name, String label, Supplier<Path> location) {
        super(name, label, location);
    }

    /** Returns the fed entries, changeable; call {@link #refresh()} after changing them */
    public List<Entry> getDataList() {
        return data;
    }

    /** Clears the drawn bars; the next drawing shows the data list again. */
    public void resetGraphics() {
        if (chart != null) {
            chart.getData().clear();
        }
        refresh();
    }

    /** Marks the chart out of date, so it is drawn from the data list when visible. */
    public void refresh() {
        refreshedProperty().set(false);
    }

    @Override
    protected Map<String, double[]> table() {
        Map<String, double[]> table = new TreeMap<>();
        for (Entry entry : data) {
            double[] row = table.computeIfAbsent(entry.key.toString(), k -> new double[2]);
            row[0]++;
            row[1] += entry.weight;
        }
        return table;
    }
}
