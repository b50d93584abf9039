package eu.weldanor.graphics.maps;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.UtilsGraphic;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * The grid of the raster view (with the density scaling) in classes: cells below the minimum
 * density are left out, the others coloured by how many stops they reach.
 */
public class ViewDensity<C> extends ViewRaster<C> {

    private double minDensity;
    private double[] stops = {};

    public ViewDensity(Maps<C> map) {
        super(map);
    }

    public void initStops(double minDensity, double... stops) {
        this.minDensity = minDensity;
        this.stops = stops;
    }

    /** Recalculates after the resolution mode changed. */
    public void updateParameters() {
        calculated.set(false);
    }

    @Override
    protected double scalingOf(GeometricDataBuildingForMaps.Scaling scaling) {
        return scaling.density;
    }

    @Override
    protected boolean drawn(double value) {
        return value >= minDensity;
    }

    @Override
    protected Color color(ColorGradient gradient, Double value) {
        int reached = 0;
        while (reached < stops.length && value >= stops[reached]) {
            reached++;
        }
        return gradient.at((double) reached / stops.length);
    }

    @Override
    protected List<Node> legend() {
        List<Node> legend = new ArrayList<>();
        for (int k = 0; k <= stops.length; k++) {
            legend.add(new Rectangle(16, 12, gradient.at((double) k / stops.length)));
            legend.add(new Label("≥ " + UtilsGraphic.format(k == 0 ? minDensity : stops[k - 1])));
        }
        return legend;
    }

    @Override
    public String toString() {
        return "Density";
    }
}
