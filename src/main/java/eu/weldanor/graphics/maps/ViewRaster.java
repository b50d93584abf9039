package eu.weldanor.graphics.maps;

import eu.weldanor.graphics.UtilsGraphic;

import javafx.beans.InvalidationListener;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Pair;

/**
 * A grid over the map's borders: each cell shows the sum of value × raster scaling of the units
 * lying in it, per m² of cell (e.g. footprint area gives the site occupancy).
 */
public class ViewRaster<C> extends View<C, Group> {

    /** Marks the grid out of date when the borders or the resolution change. */
    final InvalidationListener calculationChange = o -> calculated.set(false);

    public ViewRaster(Maps<C> map) {
        super(map);
    }

    /** Returns the cell size: the borders' resolution, or with auto resolution a tenth of the extent (at least 10 m) */
    double resolution() {
        Maps.Borders borders = map.getBorders();
        if (borders.autoResolutionProperty().get()) {
            borders.resolutionProperty().set(UtilsGraphic.niceStep(Math.max(borders.getXRange(), borders.getYRange()) / 10, 10));
        }
        return map.getResolution();
    }

    protected double scalingOf(GeometricDataBuildingForMaps.Scaling scaling) {
        return scaling.raster;
    }

    /** Returns the cell values, [column][row] from the borders' lower corner; null where no unit lies */
    Double[][] cells() {
        Maps.Borders borders = map.getBorders();
        double r = resolution();
        int i0 = (int) Math.floor(borders.xMinProperty().get() / r);
        int j0 = (int) Math.floor(borders.yMinProperty().get() / r);
        Double[][] cells = new Double[(int) Math.floor(borders.xMaxProperty().get() / r) - i0 + 1]
                [(int) Math.floor(borders.yMaxProperty().get() / r) - j0 + 1];
        map.getComputationIdsToBuildingIds().forEach((id, buildingId) -> {
            GeometricDataBuildingForMaps building = map.getGeomDataMap().get(buildingId);
            Double value = building.getValue(id).get();
            Pair<Double, Double> at = map.getCoordinates(id);
            int i = (int) Math.floor(at.getKey() / r) - i0;
            int j = (int) Math.floor(at.getValue() / r) - j0;
            if (value != null && i >= 0 && j >= 0 && i < cells.length && j < cells[i].length) {
                cells[i][j] = (cells[i][j] == null ? 0 : cells[i][j]) + value * scalingOf(building.getScaling(id)) / (r * r);
            }
        });
        return cells;
    }

    /** Returns whether a cell of this value is drawn */
    protected boolean drawn(double value) {
        return true;
    }

    @Override
    public void calculate() {
        content.getChildren().clear();
        shapes.clear();
        Double[][] cells = cells();
        double r = map.getResolution();
        double x0 = Math.floor(map.getBorders().xMinProperty().get() / r) * r;
        double y0 = Math.floor(map.getBorders().yMinProperty().get() / r) * r;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] != null && drawn(cells[i][j])) {
                    Rectangle cell = new Rectangle(x0 + i * r, y0 + j * r, r, r);
                    cell.setStroke(Color.WHITE);
                    cell.setStrokeWidth(r / 50);
                    shapes.put(cell, cells[i][j]);
                    content.getChildren().add(cell);
                }
            }
        }
        calculationDone();
    }

    @Override
    public String toString() {
        return "Raster";
    }
}
