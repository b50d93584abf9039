/*
 * Keeps every value within min..max by clamping in set; the constructor assigns the bounds first,
 * or its set call would clamp against 0..0 and store 0.
 */
package eu.weldanor.utils;

import javafx.beans.property.SimpleDoubleProperty;

/** A double property whose value is kept within min..max. */
public class RangedDoubleProperty extends SimpleDoubleProperty {

    private final double min;
    private final double max;

    public RangedDoubleProperty(double value, double min, double max) {
        this.min = min;
        this.max = max;
        set(value);
    }

    @Override
    public void set(double value) {
        super.set(Math.max(min, Math.min(max, value)));
    }
}
