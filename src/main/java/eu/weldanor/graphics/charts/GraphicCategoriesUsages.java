/*
 * Sums usage areas into two columns per usage, with the areas of mixed-usage buildings in the
 * second, and draws both as bar series. The building counters only feed the title, so each
 * building is opened, and also opened as shared where that applies, before its usages are added.
 */
package eu.weldanor.graphics.charts;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Area per usage, with the areas of buildings of several usages apart. */
public class GraphicCategoriesUsages extends Graphic {

    private int buildings;
    private int sharedBuildings;

    public GraphicCategoriesUsages(String name, String label, Supplier<Path> location) {
        super(name, label, location);
    }

    /** Starts the entries of one building. */
    public void openBuilding() {
        buildings++;
    }

    /** Marks the open building as one of several usages. */
    public void openSharedBuilding() {
        sharedBuildings++;
    }

    public void addData(String usage, double area, boolean shared) {
        add(usage, area, shared ? 1 : 0);
    }

    @Override
    protected List<String> columns() {
        return Arrays.asList("Single usage " + AREA, "Mixed usage " + AREA);
    }

    @Override
    protected int firstDrawn() {
        // Starting at column 0 draws both columns as series, which also turns the legend on and
        // labels the y axis with the plain area.
        return 0;
    }

    @Override
    protected Map<String, double[]> table() {
        Map<String, double[]> table = new TreeMap<>();
        for (Entry entry : data) {
            // The entry's series picks the column: an area of 12 from a shared building adds to
            // index 1, not index 0.
            table.computeIfAbsent(entry.key.toString(), k -> new double[2])[entry.series] += entry.weight;
        }
        return table;
    }

    @Override
    public void reset() {
        super.reset();
        buildings = 0;
        sharedBuildings = 0;
    }

    @Override
    public void run() {
        super.run();
        chart.setTitle(title + " (" + buildings + " buildings, " + sharedBuildings + " of mixed usage)");
    }
}
