package eu.weldanor.table;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableRow;

/** A name cell drawn dimmed unless its row is activated; subclasses bind {@link #activatedProperty} per row. */
public abstract class OpacityChangingNameCell<S> extends TreeTableCell<S, String> {

    protected final BooleanProperty activatedProperty = new SimpleBooleanProperty(true);

    protected OpacityChangingNameCell() {
        opacityProperty().bind(activatedProperty.map(a -> a ? 1.0 : 0.4));
    }

    /** Binds {@link #activatedProperty} to the current row item's state. */
    protected abstract void bindActivatedProperty();

    protected Optional<S> getRowItem() {
        return Optional.ofNullable(getTableRow()).map(TreeTableRow::getItem);
    }

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty ? null : item);
        activatedProperty.unbind();
        if (!empty) {
            bindActivatedProperty();
        }
    }
}
