package eu.weldanor.controls;

import javafx.scene.control.CheckBox;

/** Edits one boolean property at a time with a check box. */
public class PropertyEditorCheckBox extends PropertyEditor<Boolean> {

    public PropertyEditorCheckBox(CheckBox checkBox) {
        super(checkBox.selectedProperty());
    }
}
