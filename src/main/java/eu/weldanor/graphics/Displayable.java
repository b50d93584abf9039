package eu.weldanor.graphics;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/** A chart or map: filled with data, drawn by {@link #run()} when shown and not up to date. */
public abstract class Displayable {

    protected String title;

    /** True while the drawing shows the current data; its tab controller redraws when false. */
    private final BooleanProperty refreshed = new SimpleBooleanProperty(false);

    public BooleanProperty refreshedProperty() {
        return refreshed;
    }

    public boolean isRefreshed() {
        return refreshed.get();
    }

    /** Drops all data. */
    public abstract void reset();

    public abstract boolean isEmpty();

    /** Draws the current data. */
    public abstract void run();

    @Override
    public String toString() {
        return title;
    }
}
