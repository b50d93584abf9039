package eu.weldanor.graphics.charts;

import eu.weldanor.graphics.TabController;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/** Controller of the charts tab (TabCharts.fxml): one chart at a time, chosen in a combo box. */
public class TabChartsController extends TabController<Graphic> {

    @FXML
    private StackPane chartPane;

    /** The buildings displayed so far; a chart entry belongs to the last one. */
    private List<String> buildingIds = new ArrayList<>();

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
        buildingIds.add(buildingId);
    }

    public void setStringList(List<String> buildingIds) {
        this.buildingIds = buildingIds;
    }

    String currentBuilding() {
        return buildingIds.isEmpty() ? null : buildingIds.get(buildingIds.size() - 1);
    }

    /** Exports the shown chart's data into its step's folder. */
    public void exportCSV() {
        if (selector.getValue() != null) {
            selector.getValue().exportCSV();
        }
    }

    @Override
    public void resetResults() {
        buildingIds = new ArrayList<>();
        selector.getItems().forEach(Graphic::reset);
    }

    @Override
    protected void show(Graphic graphic) {
        chartPane.getChildren().setAll(graphic.getNode());
    }

    @Override
    protected void draw(Graphic graphic) {
        graphic.run();
    }

    @Override
    protected Node node(Graphic graphic) {
        return graphic.getNode();
    }
}
