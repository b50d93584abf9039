package eu.weldanor.table;

import eu.weldanor.utils.InheritedProperties;

import javafx.scene.control.cell.TextFieldTreeTableCell;
import javafx.util.StringConverter;

/**
 * Edits a fraction 0..1 shown as a percentage ("35 %" is 0.35); other input is refused and the
 * value is kept.
 */
public class TreeTableCellEditPercentage<S> extends TextFieldTreeTableCell<S, Number> {

    /** Fraction to percent text and back; text that is no number gives null. */
    static final StringConverter<Number> PERCENT = new StringConverter<Number>() {
        @Override
        public String toString(Number n) {
            return n == null ? "" : Math.round(n.doubleValue() * 10000) / 100.0 + " %";
        }

        @Override
        public Number fromString(String s) {
            try {
                return Double.parseDouble(s.replace("%", "").replace(',', '.').trim()) / 100;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    };

    public TreeTableCellEditPercentage() {
        super(PERCENT);
    }

    /** True if the value is a fraction 0..1. */
    static boolean isFraction(Number n) {
        return n != null && n.doubleValue() >= 0 && n.doubleValue() <= 1;
    }

    @Override
    public void commitEdit(Number value) {
        if (isFraction(value)) {
            super.commitEdit(value);
        } else {
            cancelEdit();
        }
    }

    /** Shows values the row inherits from its parent row dimmed. */
    public static class InheritedTreeTableCellPercentage<S> extends TreeTableCellEditPercentage<S> {
        @Override
        public void updateItem(Number item, boolean empty) {
            super.updateItem(item, empty);
            InheritedProperties<?> p = empty ? null
                    : (InheritedProperties<?>) getTableColumn().getCellObservableValue(getIndex());
            setOpacity(p != null && p.getParentProperty() != null && p.get() == p.getParentProperty().get() ? 0.5 : 1);
        }
    }
}
