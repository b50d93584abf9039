package eu.weldanor.graphics;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.datamodel.utils.WeldaNorUtils;
import eu.weldanor.graphics.charts.TabChartsController;
import eu.weldanor.graphics.maps.TabMapController;
import eu.weldanor.library.editor.utils.Utils;
import eu.weldanor.utils.CSVExport;
import eu.weldanor.utils.CSVExport.CSVData;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * Controller for the visualization panel, where the user can view the resulting map and charts. The controller can
 * export the data in the required format.
 */
public class VisualizationPanelController implements Initializable {

    private static final String BUILDING_ID = "Building ID";

    private static final String WELDANOR_EXPORT_CSV = " WeldaNor export.csv";

    private static final String ERROR = "Error";

    @FXML
    protected MenuButton exportCsvButton;

    @FXML
    private Button exportPngButton;

    /** The current workflow step active. */
    private final WorkflowStepWithWeldaNorGraphics<?, ?, ?> workflowStep;

    /** Top level menu for additional exports. */
    protected final Menu wfsData = new Menu("Workflow step data");

    /** MenuItem to export the data of the visible chart. */
    protected final MenuItem chartExport = new MenuItem("Chart data ...");

    /** MenuItem to export the workflow step data per building. */
    protected final MenuItem buildingWfs = new MenuItem("per building ...");

    /** MenuItem to export the workflow step data per boundary surface. */
    protected final MenuItem surfaceWfs = new MenuItem("per surface ...");

    /** Controller for the charts tab. */
    private TabChartsController chartController;

    /** Controller for the map tab. */
    private TabMapController mapController;

    /** The opened panel property to know how to export. */
    protected final ObjectProperty<TabController<?>> openedController = new SimpleObjectProperty<>();

    /** Export the step data to CSV. */
    private boolean isExportData = true;

    /** The rows of the received building data. */ 
    protected List<List<Object>> receivedBuildingData = new ArrayList<>();

    /** The rows of the received surface data. */ 
    private List<List<Object>> receivedSurfaceData = new ArrayList<>();

    /** Data to export. */
    private List<CSVData<WeldaNorBuilding>> buildingActions = new ArrayList<>();

    /** Data to export. */
    private List<CSVData<BoundarySurfaceUnit>> surfaceActions = new ArrayList<>();

    /**
     * Column actions are fetched once here, so the export columns are fixed for the life of this
     * controller.
     */
    public VisualizationPanelController(WorkflowStepWithWeldaNorGraphics<?, ?, ?> wfs) {
        this.wfsData.getItems().add(buildingWfs);
        this.wfsData.getItems().add(surfaceWfs);
        this.workflowStep = wfs;
        this.buildingActions = workflowStep.buildingResults();
        this.surfaceActions = workflowStep.surfaceResults();
    }

    /** @return the opened panel, or an empty Optional if no panel is opened. */
    private Optional<TabController<?>> opened() {
        return this.openedController.get() == null ? Optional.empty() : Optional.of(this.openedController.get());
    }

    /**
     * Specify the tab controllers, and instantiate the binding for the {@link #openedController} property.
     * 
     * @param chartController
     * @param mapController
     */
    public void setControllers(TabChartsController chartController, TabMapController mapController) {
        this.mapController = mapController;
        this.chartController = chartController;
        // Recomputed when either tab's visibility changes. If both report visible, the charts
        // controller wins, as getOpened checks it first.
        this.openedController.bind(Bindings.createObjectBinding(() -> getOpened(),
                this.mapController.visibleProperty(), this.chartController.visibleProperty()));
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Binds the `Export PNG' button
        this.exportPngButton.onActionProperty()
                .bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) e -> {
                    // Looks up the opened tab at click time; with no tab open, a click does
                    // nothing.
                    this.opened().ifPresent(op -> op.exportPNG(this.workflowStep.getLocation()));
                }, this.openedController));

        // Binds the `Chart data' MenuItem
        this.chartExport.setOnAction((e) -> this.chartController.exportCSV());

        // Menu Buttons disable on tab inactive
        this.openedController.addListener((ob, ol, ne) -> {
            // The menu is rebuilt on each tab change, so preventDataExport only takes effect at
            // the next change. The chart data item is offered only while the charts tab is open.
            this.exportCsvButton.getItems().clear();
            if (this.isExportData) {
                this.exportCsvButton.getItems().add(this.wfsData);
            }
            if (ne == this.chartController) {
                this.exportCsvButton.getItems().add(this.chartExport);
            }
        });

        // Binds the `per building' MenuItem
        this.buildingWfs.onActionProperty().bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) (e) -> {
            List<String> categories = Utils.listString(this.buildingActions, a -> a.label);
            // The header matches the row layout: Building ID, then one column per building action
            // label.
            categories.add(0, BUILDING_ID);
            CSVExport.export(categories, this.receivedBuildingData, Locale.getDefault(),
                    this.workflowStep.getLocation().resolve("Building export " + this.workflowStep.getName() + WELDANOR_EXPORT_CSV));
        }, this.openedController));

        // Binds the `per surface' MenuItem
        this.surfaceWfs.onActionProperty().bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) (e) -> {
            List<String> categories = Utils.listString(this.surfaceActions, a -> a.label);
            // Inserting at 0 twice gives the order Surface ID, Building ID, labels, matching each
            // surface row.
            categories.add(0, BUILDING_ID);
            categories.add(0, "Surface ID");
            CSVExport.export(categories, this.receivedSurfaceData, Locale.getDefault(),
                    this.workflowStep.getLocation().resolve("Surface export " + this.workflowStep.getName() + WELDANOR_EXPORT_CSV));
        }, this.openedController));
    }

    /**
     * Add the data to the csv export
     * 
     * @param o
     */
    public void addToExport(Object o) {
        // A model is split into its buildings; objects of any other type are ignored.
        if (o instanceof WeldaNorModel) {
            for (WeldaNorBuilding building : ((WeldaNorModel) o).getWeldaNorBuildings()) {
                addToExport(building);
            }
        } else if (o instanceof WeldaNorBuilding) {
            WeldaNorBuilding building = ((WeldaNorBuilding) o);
            List<Object> row = new ArrayList<>();
            row.add(building.getGmlId());
            // The row is registered before its cells are added; the same list is filled in
            // afterwards.
            this.receivedBuildingData.add(row);
            for (CSVData<WeldaNorBuilding> data : this.buildingActions) {
                Object r = null;
                try {
                    r = data.function.apply(building);
                } catch (Exception e) {
                    // A failing action yields an Error cell instead of aborting, so the row keeps
                    // one cell per column.
                    r = ERROR;
                }
                row.add(r);
            }
            for (BoundarySurfaceUnit surface : building.getBoundarySurfaceUnits()) {
                List<Object> surfaceRow = new ArrayList<>();
                // Surface rows start with the surface id and the owning building's id, then one
                // cell per surface action.
                surfaceRow.add(WeldaNorUtils.getBoundarySurfaceUnitId(surface));
                surfaceRow.add(building.getGmlId());
                this.receivedSurfaceData.add(surfaceRow);
                for (CSVData<BoundarySurfaceUnit> data : this.surfaceActions) {
                    Object rs = null;
                    try {
                        rs = data.function.apply(surface);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rs = ERROR;
                    }
                    surfaceRow.add(rs);
                }
            }
        }
    }

    /** @return the opened controller, or <code>null</code> if no opened controller is found. */
    private TabController<?> getOpened() {
        // Returns null when neither tab is visible, which leaves the export menu without the chart
        // item.
        return (this.chartController.visibleProperty().get()) ? this.chartController : (this.mapController.visibleProperty().get()) ? this.mapController : null;
    }

    /** Set the `Workflow step data' menu button to be hidden */
    public void preventDataExport() {
        this.isExportData = false;
    }

    /** Set the `Workflow step data per surface' menu button to be hidden */
    public void preventSurfaceExport() {
        // Removal is permanent; nothing in this class adds the item back.
        this.wfsData.getItems().remove(this.surfaceWfs);
    }

    /** Set the `Workflow step data per building' menu button to be hidden */
    public void preventBuildingExport() {
        this.wfsData.getItems().remove(this.buildingWfs);
    }

    /** Reset the data caches. */
    public void resetData() {
        // Only the collected rows are cleared; the column actions and the menu state are kept.
        this.receivedBuildingData.clear();
        this.receivedSurfaceData.clear();
    }
}
