package eu.weldanor.graphics;

import eu.weldanor.graphics.charts.TabChartsController;
import eu.weldanor.graphics.maps.TabMapController;
import eu.weldanor.utils.InterfaceUtils;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

/**
 * Main controller class where you can find everything related to the graphics of a workflow step.
 */
public class Graphics {

    protected AnchorPane root;
    protected TabPane tabPane;
    protected TabMapController mapController;
    protected TabChartsController graphicController;

    /**
     * Starts true and is set back to true by resetResults.
     */
    protected boolean firstRun = true;

    /**
     * Implement a workaround for the lack of support of tab switching on the
     * {@link javafx.scene.chart.BarChart}/{@link javafx.scene.chart.Chart} components.
     */
    private final BooleanProperty visibleProperty = new SimpleBooleanProperty(false);

    final VisualizationPanelController controller;

    public Graphics(WorkflowStepWithWeldaNorGraphics<?, ?, ?> wfs) {
        controller = new VisualizationPanelController(wfs);
        // Hack for BarChart switching panel problem.
        this.visibleProperty.addListener((ob, ol, ne) -> {
            // The listener fires on every change; work is done only when the panel becomes
            // visible.
            if (ne) {
                refresh();
                // if the current tab is disabled, move to the first tab that is enabled.
                if (tabPane.getSelectionModel().getSelectedItem().isDisable()) {
                    // Falls back to the first enabled tab. If every tab is disabled, the selection
                    // stays unchanged.
                    for (Tab tab : tabPane.getTabs()) {
                        if (!tab.isDisable()) {
                            tabPane.getSelectionModel().select(tab);
                            break;
                        }
                    }
                }
            }
        });
    }

    public void setRoot(AnchorPane root) {
        this.root = root;
    }

    /**
     * setRoot must be called first. The panel FXML must hold the TabPane as its first child, with
     * the charts tab at index 0 and the map tab at index 1.
     */
    public void initUI() {
        try {
            FXMLLoader tabLoader = new FXMLLoader(VisualizationPanelController.class.getResource("VisualizationPanel.fxml"));
            // Set before load so the FXML is wired to the controller the constructor already
            // created.
            tabLoader.setController(controller);
            AnchorPane tabWrap = (AnchorPane) tabLoader.load();
            tabPane = (TabPane) tabWrap.getChildren().get(0);
            root.getChildren().add(tabWrap);
            InterfaceUtils.fitInAnchorPane(tabWrap);

            FXMLLoader tabChartsLoader = new FXMLLoader(TabChartsController.class.getResource("TabCharts.fxml"));
            VBox pane = (VBox) tabChartsLoader.load();
            graphicController = (TabChartsController) tabChartsLoader.getController();
            tabPane.getTabs().get(0).setContent(pane);

            // Hide the charts when there is no data to display.
            tabPane.getTabs().get(0).disableProperty().bind(graphicController.emptyProperty());
            // If this charts are not visible, then the XYChart component must not use any CPU.
            graphicController.visibleProperty().bind(tabPane.getTabs().get(0).selectedProperty().and(visibleProperty));

            FXMLLoader tabMapLoader = new FXMLLoader(TabMapController.class.getResource("TabMap.fxml"));
            VBox rootPaneMap = (VBox) tabMapLoader.load();
            mapController = (TabMapController) tabMapLoader.getController();
            tabPane.getTabs().get(1).setContent(rootPaneMap);

            // Hide the Map when there is no data to display.
            tabPane.getTabs().get(1).disableProperty().bind(mapController.emptyProperty());
            // If this panel is not visible, then the MapPane is frozen to not consume any resources.
            mapController.visibleProperty().bind(tabPane.getTabs().get(1).selectedProperty().and(visibleProperty));

            // Must come after both tab controllers are loaded, since setControllers binds to their
            // visible properties.
            controller.setControllers(graphicController, mapController);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the charts tab is refreshed; the map tab is left as it is.
     */
    public void refresh() {
        final int index = tabPane.getSelectionModel().getSelectedIndex();
        if (index == 0) {
            graphicController.refresh();
        }
    }

    public void addToExport(Object o) {
        controller.addToExport(o);
    }

    /**
     * Returns the TabMap Controller.
     */
    public TabMapController getMapController() {
        return mapController;
    }

    /**
     * Returns the TabGraphic Controller.
     */
    public TabChartsController getGraphicController() {
        return graphicController;
    }

    /**
     * Returns the VisualizationPanel Controller.
     */
    public VisualizationPanelController getVizualizationPanelController() {
        return controller;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean b) {
        this.firstRun = b;
    }

    public AnchorPane getRoot() {
        return root;
    }

    public boolean isVisible() {
        return visibleProperty.get();
    }

    public BooleanProperty visibleProperty() {
        return visibleProperty;
    }

    /**
     * Marks the next run as first again and clears the charts, the map and the export rows. Needs
     * initUI to have run, as both tab controllers are used.
     */
    public void resetResults() {
        setFirstRun(true);
        getGraphicController().resetResults();
        getMapController().resetResults();
        controller.resetData();
    }
}
