package eu.weldanor.controls;

import javafx.beans.property.Property;

/** Edits one property at a time through a control's own property. */
class PropertyEditor<T> {

    private final Property<T> own;
    private Property<T> linked;

    PropertyEditor(Property<T> own) {
        this.own = own;
    }

    /** Shows and edits the property, dropping the previous one. */
    public void linkTo(Property<T> property) {
        if (linked != null) {
            own.unbindBidirectional(linked);
        }
        linked = property;
        own.bindBidirectional(property);
    }
}
