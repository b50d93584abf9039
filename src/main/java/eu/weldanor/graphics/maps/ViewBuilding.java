/*
 * Draws every building's boundary-surface polygons. calculate clears the previous drawing and
 * colours each surface's polygons by the surface value times the building scaling. It registers
 * each polygon with that value in shapes, then calls calculationDone.
 */
package eu.weldanor.graphics.maps;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Group;
import javafx.scene.paint.Color;

/** The roof and outer floor polygons of every building, coloured by value × building scaling. */
public class ViewBuilding<C> extends View<C, Group> {

    public ViewBuilding(Maps<C> map) {
        super(map);
    }

    /** Drops the drawn polygons. */
    public void reset() {
        content.getChildren().clear();
        shapes.clear();
    }

    @Override
    public void calculate() {
        // Clearing first keeps the polygons from being added to content twice, which a JavaFX
        // Group rejects.
        reset();
        for (GeometricDataBuildingForMaps building : map.getGeomDataMap().values()) {
            building.getBoundarySurfacePolygons().forEach((id, polygons) -> {
                ObjectProperty<Double> value = building.getBoundarySurfaceValues().get(id);
                // A missing value, or one set to null, stays null, so color draws that surface
                // grey.
                Double scaled = value == null || value.get() == null ? null
                        : value.get() * building.getScaling(id).building;
                polygons.forEach(polygon -> {
                    polygon.setStroke(Color.DIMGRAY);
                    polygon.setStrokeWidth(0.1);
                    shapes.put(polygon, scaled);
                    content.getChildren().add(polygon);
                });
            });
        }
        calculationDone();
    }

    @Override
    public String toString() {
        return "Buildings";
    }
}
