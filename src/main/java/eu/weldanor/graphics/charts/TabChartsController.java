package eu.weldanor.graphics.charts;

import eu.weldanor.graphics.TabController;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/** Controller of the charts tab (TabCharts.fxml): one chart at a time, chosen in a combo box. */
public class TabChartsController extends TabController<Graphic> {

    @FXML
    private StackPane chartPane;

    /** The building displayed last (or null); chart entries belong to it. */
    String currentBuilding;

    /** Registers the charts; they stay through resets. */
    public void addGraphic(Graphic... graphics) {
        for (Graphic graphic : graphics) {
            graphic.controller = this;
            graphic.emptyProperty().addListener(o -> empty.set(selector.getItems().stream().allMatch(Graphic::isEmpty)));
            register(graphic);
        }
    }

    /** Records the building whose entries come next. */
    public void add(String buildingId) {
        currentBuilding = buildingId;
    }

    /** Makes the list's last building (none if empty) the one whose entries come next. */
    public void setStringList(List<String> buildingIds) {
        currentBuilding = buildingIds.isEmpty() ? null : buildingIds.get(buildingIds.size() - 1);
    }

    /** Exports the shown chart's data into its step's folder. */
    public void exportCSV() {
        if (selector.getValue() != null) {
            selector.getValue().exportCSV();
        }
    }

    @Override
    public void resetResults() {
        currentBuilding = null;
        selector.getItems().forEach(Graphic::reset);
    }

    @Override
    protected void show(Graphic graphic) {
        chartPane.getChildren().setAll(graphic.getNode());
    }

    @Override
    protected Node node(Graphic graphic) {
        return graphic.getNode();
    }
}
