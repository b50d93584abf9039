package eu.weldanor.controls;

import javafx.scene.control.ComboBox;

/** Edits one property at a time with a combo box. */
public class PropertyEditorComboBox<T> extends PropertyEditor<T> {

    public PropertyEditorComboBox(ComboBox<T> comboBox) {
        super(comboBox.valueProperty());
    }
}
