/*
 * Clamps each int passed to set into min..max; with bounds 1..10, set(0) stores 1 and set(42)
 * stores 10.
 */
package eu.weldanor.utils;

import javafx.beans.property.SimpleIntegerProperty;

/** An integer property whose value is kept within min..max. */
public class RangedIntegerProperty extends SimpleIntegerProperty {

    private final int min;
    private final int max;

    public RangedIntegerProperty(int value, int min, int max) {
        this.min = min;
        this.max = max;
        set(value);
    }

    @Override
    public void set(int value) {
        super.set(Math.max(min, Math.min(max, value)));
    }
}
