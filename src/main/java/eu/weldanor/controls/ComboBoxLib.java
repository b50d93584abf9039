package eu.weldanor.controls;

import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.util.StringConverter;

/**
 * Manages a combo box of named entries with an add and a remove button. Protected entries can be
 * neither removed nor renamed; the others are renamed by typing in the combo box.
 */
public class ComboBoxLib<T extends ComboBoxLib.Data> {

    /** An entry of the combo box. */
    public interface Data {
        String getName();

        void setName(String name);

        boolean getProtection();
    }

    private final ComboBox<T> comboBox;

    /** @param creator makes a new entry for the add button; null means cancelled */
    public ComboBoxLib(ComboBox<T> comboBox, Button add, Button remove, Supplier<T> creator) {
        this.comboBox = comboBox;
        comboBox.setEditable(true);
        comboBox.setConverter(new StringConverter<T>() {
            @Override
            public String toString(T item) {
                return item == null ? "" : item.getName();
            }

            @Override
            public T fromString(String name) {
                T item = comboBox.getValue();
                if (item != null && !item.getProtection()) {
                    item.setName(name);
                }
                return item;
            }
        });
        // Redraws the list so that renamed entries show their new names.
        comboBox.setOnShowing(e -> ((ListView<?>) ((ComboBoxListViewSkin<?>) comboBox.getSkin()).getPopupContent()).refresh());
        add.setOnAction(e -> {
            T item = creator.get();
            if (item != null) {
                comboBox.getItems().add(item);
                comboBox.getSelectionModel().select(item);
            }
        });
        remove.disableProperty().bind(Bindings.createBooleanBinding(
                () -> comboBox.getValue() == null || comboBox.getValue().getProtection(), comboBox.valueProperty()));
        remove.setOnAction(e -> {
            comboBox.getItems().remove(comboBox.getValue());
            comboBox.getSelectionModel().selectFirst();
        });
    }

    /** Shows this very list (later changes to it show too). */
    public void setList(ObservableList<T> list) {
        comboBox.setItems(list);
    }

    public void setNameEditable(boolean editable) {
        comboBox.setEditable(editable);
    }
}
