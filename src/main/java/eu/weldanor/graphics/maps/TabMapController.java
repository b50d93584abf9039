package eu.weldanor.graphics.maps;

import de.hft.stuttgart.citydoctor.datastructure.Vector3d;

import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.graphics.TabController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ScrollEvent;

/** Controller of the map tab (TabMap.fxml): one map and one of its views at a time. */
public class TabMapController extends TabController<Maps<?>> {

    @FXML
    private ComboBox<View<?, ?>> viewBox;
    @FXML
    private Label description;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private ColorBar colorBar;

    /** The shift of all coordinates, taken from the first building's centre. */
    private Vector3d movedBy;
    private boolean showing;

    @FXML
    @Override
    protected void initialize() {
        super.initialize();
        viewBox.valueProperty().addListener((ob, ol, view) -> {
            if (!showing) {
                ((Maps) selector.getValue()).setDisplayed(view);
                select(selector.getValue());
            }
        });
        scrollPane.addEventFilter(ScrollEvent.SCROLL, event -> {
            if (selector.getValue() != null) {
                selector.getValue().zoom(event);
            }
        });
    }

    /** Registers the maps; they stay through resets. */
    public void addGraphic(Maps<?>... maps) {
        for (Maps<?> map : maps) {
            map.setController(this);
            register(map);
        }
    }

    /** Adds the building's roofs and values to every map. */
    public void addBuilding(WeldaNorBuilding building) {
        if (movedBy == null) {
            Coord3 center = building.getSpatialProperties().getCenterGeoCoordinates();
            movedBy = new Vector3d(center.getX(), center.getY(), 0);
        }
        GeometricDataBuildingForMaps geometry = new GeometricDataBuildingForMaps(building, movedBy);
        for (Maps<?> map : selector.getItems()) {
            map.addBuilding(building, geometry);
        }
        empty.set(selector.getItems().isEmpty());
    }

    /** Applies the action to every map. */
    public void graphics(Consumer<? super Maps<?>> action) {
        selector.getItems().forEach(action);
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }

    public ColorBar getColorBar() {
        return colorBar;
    }

    @Override
    public void resetResults() {
        selector.getItems().forEach(Maps::reset);
        movedBy = null;
        empty.set(true);
    }

    @Override
    protected void show(Maps<?> map) {
        if (!map.getDisplayed().isEnabled()) {
            map.displayOther();
        }
        List<View<?, ?>> views = new ArrayList<>();
        map.views(view -> {
            if (view.isEnabled()) {
                views.add(view);
            }
        });
        showing = true;
        viewBox.getItems().setAll(views);
        viewBox.setValue(map.getDisplayed());
        showing = false;
        description.setText(map.getDescription());
        scrollPane.setContent(map.getOutput());
    }

    @Override
    protected void draw(Maps<?> map) {
        // The colour bar is shared: every map sets it when registered.
        colorBar.actualizeColorBarDensity(map.getDisplayed());
        // Runs even on an empty map, so the next added building marks it out of date again.
        map.run();
        map.colorize(map.getDisplayed().gradient);
    }

    @Override
    protected Node node(Maps<?> map) {
        return map.getOutput();
    }

    @Override
    protected String fileSuffix() {
        return " map";
    }
}
