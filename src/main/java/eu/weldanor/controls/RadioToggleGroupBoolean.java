/*
 * Groups two radio buttons so that selecting one deselects the other, and reads the boolean value
 * from the true button's selected state alone.
 */
package eu.weldanor.controls;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

/** Two radio buttons standing for true and false. */
public class RadioToggleGroupBoolean {

    private final RadioButton trueButton;
    private final RadioButton falseButton;

    public RadioToggleGroupBoolean(RadioButton trueButton, RadioButton falseButton) {
        this.trueButton = trueButton;
        this.falseButton = falseButton;
        new ToggleGroup().getToggles().addAll(trueButton, falseButton);
    }

    public void setValue(boolean value) {
        (value ? trueButton : falseButton).setSelected(true);
    }

    /** True while the true button is selected. */
    public ObservableValue<Boolean> valueProperty() {
        // Before the first setValue neither button may be selected, and this still reads false.
        return trueButton.selectedProperty();
    }
}
