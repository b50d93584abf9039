package eu.weldanor.controls;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckBox;

/** Edits one boolean property at a time with a check box. */
public class PropertyEditorCheckBox {

    private final CheckBox checkBox;
    private BooleanProperty linked;

    public PropertyEditorCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    /** Shows and edits the property, dropping the previous one. */
    public void linkTo(BooleanProperty property) {
        if (linked != null) {
            checkBox.selectedProperty().unbindBidirectional(linked);
        }
        linked = property;
        checkBox.selectedProperty().bindBidirectional(property);
    }
}
