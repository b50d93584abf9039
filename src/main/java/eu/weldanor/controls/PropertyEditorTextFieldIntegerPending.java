package eu.weldanor.controls;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;

/**
 * Edits one integer property at a time with a text field. Typed text stays pending until Enter or
 * focus loss; then it is written if it is an integer, and the field shows the property's value.
 */
public class PropertyEditorTextFieldIntegerPending {

    private final TextField textField;
    private final ChangeListener<Object> show = (o, oldValue, newValue) -> show();
    private Property<Integer> linked;

    public PropertyEditorTextFieldIntegerPending(TextField textField) {
        this.textField = textField;
        textField.setOnAction(e -> commit());
        textField.focusedProperty().addListener((o, was, is) -> {
            if (!is) {
                commit();
            }
        });
    }

    /** Shows and edits the property, dropping the previous one. */
    public void linkTo(Property<Integer> property) {
        if (linked != null) {
            linked.removeListener(show);
        }
        linked = property;
        property.addListener(show);
        show();
    }

    private void commit() {
        if (linked != null) {
            try {
                linked.setValue(Integer.valueOf(textField.getText().trim()));
            } catch (NumberFormatException e) {
                // Not an integer: the value is kept.
            }
            show();
        }
    }

    private void show() {
        textField.setText(String.valueOf(linked.getValue()));
    }
}
