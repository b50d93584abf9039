package eu.weldanor.graphics.maps;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.UtilsGraphic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Scale;

/**
 * One representation of a map's values: shapes in the map's shifted metre coordinates (y down),
 * each with a value that sets its colour between the min and max value.
 *
 * @param <C> the map's unit type
 * @param <O> the output node type
 */
public abstract class View<C, O extends Node> {

    protected final Maps<C> map;
    final BooleanProperty calculated = new SimpleBooleanProperty(false);
    final BooleanProperty colorized = new SimpleBooleanProperty(false);
    /** True from a reset until the user zooms: each calculation fits the drawing into the tab. */
    boolean firstRun = true;
    /** Factor applied to each unit's value in this view. */
    Function<? super C, ? extends Number> scaling = c -> 1;
    private boolean enabled = true;
    ColorGradient gradient = ColorGradient.SUNLITWAVE;
    protected double minValue = 0;
    protected double maxValue = 1;
    String measure = "";
    String unit = "";
    /** The drawn shapes and their (scaled) values; null values are drawn grey. */
    protected final Map<Shape, Double> shapes = new HashMap<>();
    private final Scale scale = new Scale(1, 1);
    protected final Group content = new Group();
    private final Group output = new Group(content);
    private final ObservableValue<Number> width = output.layoutBoundsProperty().map(Bounds::getWidth);
    private final ObservableValue<Number> height = output.layoutBoundsProperty().map(Bounds::getHeight);

    /** Only stores the map, which is still being built. */
    View(Maps<C> map) {
        this.map = map;
        content.getTransforms().add(scale);
    }

    /** Rebuilds the shapes from the map's values. */
    public abstract void calculate();

    /** Ends a calculation: fits the drawing into the tab unless the user zoomed. */
    protected void calculationDone() {
        Bounds bounds = content.getLayoutBounds();
        if (firstRun && bounds.getWidth() > 0) {
            double w = 400;
            double h = 400;
            if (map.getController().getScrollPane().getViewportBounds().getWidth() > 0) {
                w = map.getController().getScrollPane().getViewportBounds().getWidth();
                h = map.getController().getScrollPane().getViewportBounds().getHeight();
            }
            double s = 0.9 * Math.min(w / bounds.getWidth(), h / Math.max(bounds.getHeight(), 1e-9));
            scale.setX(s);
            scale.setY(s);
        }
        calculated.set(true);
        colorized.set(false);
    }

    /** Paints every shape after its value. */
    public void colorize(ColorGradient gradient) {
        shapes.forEach((shape, value) -> shape.setFill(color(gradient, value)));
        colorized.set(true);
    }

    protected Color color(ColorGradient gradient, Double value) {
        return value == null ? Color.LIGHTGRAY : gradient.at((value - minValue) / (maxValue - minValue));
    }

    /** Returns the legend after the measure: min, colour scale, max */
    protected List<Node> legend() {
        return Arrays.asList(new Label(UtilsGraphic.format(minValue)), new Rectangle(200, 12, gradient.paint()),
                new Label(UtilsGraphic.format(maxValue)));
    }

    /** Zooms by 10 % per wheel notch. */
    public void zoom(ScrollEvent event) {
        double factor = Math.pow(1.1, event.getDeltaY() / 40);
        scale.setX(scale.getX() * factor);
        scale.setY(scale.getY() * factor);
        firstRun = false;
        event.consume();
    }

    public Group getOutput() {
        return output;
    }

    public ObservableValue<Number> widthProperty() {
        return width;
    }

    public ObservableValue<Number> heightProperty() {
        return height;
    }

    public void setScaling(Function<? super C, ? extends Number> scaling) {
        this.scaling = scaling;
    }

    public void setCalculated(boolean calculated) {
        this.calculated.set(calculated);
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setGradient(ColorGradient gradient) {
        this.gradient = gradient;
    }

    /** Hides this view: it is not offered. */
    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
