package eu.weldanor.graphics.charts;

import eu.weldanor.graphics.Displayable;
import eu.weldanor.utils.CSVExport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

/**
 * A chart of the panel. It keeps the fed entries, sums them into a table (row label, one figure per
 * column) and draws the last column(s) as bars.
 */
public abstract class Graphic extends Displayable {

    protected static final String COUNT = "Count";
    protected static final String AREA = "Area [m²]";

    /** One fed value: the building shown when it came (or null), its key, weight and series. */
    public static class Entry {
        public final String buildingId;
        public final Object key;
        public final double weight;
        public final int series;

        public Entry(String buildingId, Object key, double weight, int series) {
            this.buildingId = buildingId;
            this.key = key;
            this.weight = weight;
            this.series = series;
        }
    }

    protected final List<Entry> data = new ArrayList<>();
    /** Axis label of the keys. */
    protected final String label;
    private final Supplier<Path> location;
    private final BooleanProperty empty = new SimpleBooleanProperty(true);
    /** Whether the summed weights (the area) are shown; else the counts. */
    protected boolean areaNumber = true;
    private boolean buildingExport = true;
    /** Gives the building shown when an entry comes; set when the chart is registered. */
    TabChartsController controller;
    protected BarChart<String, Number> chart;

    protected Graphic(String title, String label, Supplier<Path> location) {
        this.title = title;
        this.label = label;
        this.location = location;
    }

    /** Records one entry (series 0) of the building shown. */
    public void add(Object key, double weight) {
        add(key, weight, 0);
    }

    protected void add(Object key, double weight, int series) {
        data.add(new Entry(controller == null ? null : controller.currentBuilding, key, weight, series));
        empty.set(false);
        refreshedProperty().set(false);
    }

    /** Shows counts instead of summed weights (for charts fed without weights). */
    public void disableAreaNumber() {
        areaNumber = false;
    }

    /** Leaves the per-building rows out of the CSV export. */
    public void disableCSVBuildingExport() {
        buildingExport = false;
    }

    public BooleanProperty emptyProperty() {
        return empty;
    }

    @Override
    public boolean isEmpty() {
        return empty.get();
    }

    @Override
    public void reset() {
        data.clear();
        empty.set(true);
        refreshedProperty().set(false);
    }

    /** Returns the names of the table's figures */
    protected List<String> columns() {
        return areaNumber ? Arrays.asList(COUNT, AREA) : Arrays.asList(COUNT);
    }

    /** Returns the figures per row label, in drawing order */
    protected abstract Map<String, double[]> table();

    /** Returns the first column drawn; the columns from it on are drawn as series */
    protected int firstDrawn() {
        return columns().size() - 1;
    }

    public Node getNode() {
        if (chart == null) {
            CategoryAxis x = new CategoryAxis();
            x.setLabel(label);
            NumberAxis y = new NumberAxis();
            y.setLabel(firstDrawn() == columns().size() - 1 ? columns().get(firstDrawn()) : AREA);
            chart = new BarChart<>(x, y);
            chart.setTitle(title);
            chart.setAnimated(false);
            chart.setLegendVisible(firstDrawn() < columns().size() - 1);
        }
        return chart;
    }

    @Override
    public void run() {
        getNode();
        Map<String, double[]> table = table();
        List<String> columns = columns();
        chart.getData().clear();
        for (int c = firstDrawn(); c < columns.size(); c++) {
            XYChart.Series<String, Number> series = new XYChart.Series<>();
            series.setName(columns.get(c));
            for (Map.Entry<String, double[]> row : table.entrySet()) {
                series.getData().add(new XYChart.Data<>(row.getKey(), row.getValue()[c]));
            }
            chart.getData().add(series);
        }
    }

    /** Writes the table as "&lt;title&gt;.csv" and the entries as "&lt;title&gt; per building.csv". */
    public void exportCSV() {
        List<String> columns = columns();
        List<String> header = new ArrayList<>(columns);
        header.add(0, label);
        List<List<Object>> rows = new ArrayList<>();
        table().forEach((key, figures) -> {
            List<Object> row = new ArrayList<>(Arrays.asList(key));
            for (int c = 0; c < columns.size(); c++) {
                row.add(figures[c]);
            }
            rows.add(row);
        });
        CSVExport.export(header, rows, Locale.getDefault(), location.get().resolve(title + ".csv"));
        rows.clear();
        for (Entry entry : data) {
            if (entry.buildingId != null) {
                rows.add(Arrays.asList(entry.buildingId, entry.key, entry.weight));
            }
        }
        if (buildingExport && !rows.isEmpty()) {
            CSVExport.export(Arrays.asList("Building ID", label, columns.get(columns.size() - 1)), rows,
                    Locale.getDefault(), location.get().resolve(title + " per building.csv"));
        }
    }
}
