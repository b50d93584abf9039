package eu.weldanor.controls;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ComboBox;

/** Edits one property at a time with a combo box. */
public class PropertyEditorComboBox<T> {

    private final ComboBox<T> comboBox;
    private ObjectProperty<T> linked;

    public PropertyEditorComboBox(ComboBox<T> comboBox) {
        this.comboBox = comboBox;
    }

    /** Shows and edits the property, dropping the previous one. */
    public void linkTo(ObjectProperty<T> property) {
        if (linked != null) {
            comboBox.valueProperty().unbindBidirectional(linked);
        }
        linked = property;
        comboBox.valueProperty().bindBidirectional(property);
    }
}
