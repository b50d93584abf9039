package eu.weldanor.utils;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;

/**
 * A value that falls back to its parent's value while its own is unset (null). Listeners hear of
 * parent changes while it inherits.
 */
public class InheritedProperties<T> extends SimpleObjectProperty<T> {

    private final ObservableObjectValue<T> parent;

    public InheritedProperties(ObservableObjectValue<T> parent) {
        this(parent, null);
    }

    public InheritedProperties(ObservableObjectValue<T> parent, T value) {
        super(value);
        this.parent = parent;
        if (parent != null) {
            parent.addListener(o -> {
                if (super.get() == null) {
                    fireValueChangedEvent();
                }
            });
        }
    }

    @Override
    public T get() {
        T own = super.get();
        return own != null || parent == null ? own : parent.get();
    }

    public ObservableObjectValue<T> getParentProperty() {
        return parent;
    }
}
