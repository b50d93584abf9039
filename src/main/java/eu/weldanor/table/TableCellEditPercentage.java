package eu.weldanor.table;

import javafx.scene.control.cell.TextFieldTableCell;

/** Table cell editing a fraction 0..1 as a percentage, like {@link TreeTableCellEditPercentage}; cells without a value are not editable. */
public class TableCellEditPercentage<S> extends TextFieldTableCell<S, Number> {

    public TableCellEditPercentage() {
        super(TreeTableCellEditPercentage.PERCENT);
    }

    @Override
    public void startEdit() {
        if (getItem() != null) {
            super.startEdit();
        }
    }

    @Override
    public void commitEdit(Number value) {
        if (TreeTableCellEditPercentage.isFraction(value)) {
            super.commitEdit(value);
        } else {
            cancelEdit();
        }
    }
}
