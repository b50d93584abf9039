package eu.weldanor.graphics;

import de.hftstuttgart.hierarchicworkflow.WorkflowStep;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.charts.GraphicRadar;
import eu.weldanor.utils.CSVExport.CSVData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;

/**
 * A workflow step whose results view is the panel of charts and maps ({@link Graphics}). Subclasses
 * declare their charts and maps in {@link #initGraphicsUI()} and feed them in {@link #display}.
 */
public abstract class WorkflowStepWithWeldaNorGraphics<X, Y, S> extends WorkflowStep<X, Y, S> {

    /** The panel; null until {@link #initGraphicsUI()} ran (never without a window). */
    protected Graphics graphics;

    /** The node of the results view; kept when the panel is rebuilt. */
    private AnchorPane root;

    /** Builds the panel; overrides call this first, then register their charts and maps. */
    protected void initGraphicsUI() {
        root.getChildren().clear();
        graphics = new Graphics(this);
        graphics.setRoot(root);
        graphics.initUI();
        // The panel counts as visible while the window shows it.
        graphics.visibleProperty().bind(root.sceneProperty().isNotNull());
    }

    @Override
    protected Optional<Parent> createResultsView() {
        root = new AnchorPane();
        initGraphicsUI();
        return Optional.of(root);
    }

    /** Feeds one processed unit into the charts and maps. */
    protected abstract void display(Y unitProcessed);

    @Override
    protected void displayResults(Y unit) {
        display(unit);
        graphics.addToExport(unit);
    }

    /** Clears the panel and builds it anew, so charts chosen by parameters (e.g. a mode) follow them. */
    @Override
    protected void resetResults() {
        graphics.resetResults();
        initGraphicsUI();
    }

    /** The columns of the "per building" CSV export. */
    public List<CSVData<WeldaNorBuilding>> buildingResults() {
        return new ArrayList<>();
    }

    /** The columns of the "per surface" CSV export. */
    public List<CSVData<BoundarySurfaceUnit>> surfaceResults() {
        return new ArrayList<>();
    }

    /** Counts the value once (weight 1); null is skipped. */
    protected void add(GraphicHistogram histogram, Double value) {
        add(histogram, value, 1);
    }

    /** Counts the value and adds its weight (e.g. heated area) to its bin; null and non-finite values are skipped. */
    protected void add(GraphicHistogram histogram, Double value, double weight) {
        if (value != null && Double.isFinite(value)) {
            histogram.add(value, weight);
        }
    }

    /** Counts the category once; null is skipped. */
    protected void add(GraphicCategories graphic, String category) {
        add(graphic, category, 1);
    }

    /** Counts the category and adds the weight (area, or the variable of GraphicCategoriesOtherVariables); null is skipped. */
    protected void add(GraphicCategories graphic, String category, double weight) {
        if (category != null) {
            graphic.add(category, weight);
        }
    }

    /** Adds the weight to the direction's sector (azimuth in degrees, 0 = north, clockwise). */
    protected void add(GraphicRadar radar, double angle, double weight) {
        radar.add(angle, weight);
    }
}
