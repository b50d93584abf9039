package eu.weldanor.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.weldanor.FxTest;
import eu.weldanor.utils.InheritedProperties;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;

import org.junit.jupiter.api.Test;

class TreeTableCellEditPercentageTest {

    /** A row inherits its parent's share until edited; edits outside 0..100 % are refused. */
    @Test
    void inheritsUntilEditedAndRefusesOutOfRange() throws Exception {
        InheritedProperties<Number> parent = new InheritedProperties<>(null, 0.2);
        InheritedProperties<Number> child = new InheritedProperties<>(parent, null);
        String shown = FxTest.onFx(() -> {
            TreeTableView<InheritedProperties<Number>> view = new TreeTableView<>(new TreeItem<>(child));
            TreeTableColumn<InheritedProperties<Number>, Number> column = new TreeTableColumn<>();
            column.setCellValueFactory(d -> d.getValue().getValue());
            view.getColumns().add(column);
            view.setEditable(true);
            TreeTableRow<InheritedProperties<Number>> row = new TreeTableRow<>();
            row.updateTreeTableView(view);
            row.updateIndex(0);
            TreeTableCellEditPercentage<InheritedProperties<Number>> cell = new TreeTableCellEditPercentage.InheritedTreeTableCellPercentage<>();
            cell.updateTreeTableView(view);
            cell.updateTableRow(row);
            cell.updateTableColumn(column);
            cell.updateIndex(0);
            parent.set(0.3);
            cell.startEdit();
            cell.commitEdit(1.5);
            assertEquals(0.3, child.get());
            cell.startEdit();
            cell.commitEdit(cell.getConverter().fromString("35 %"));
            return cell.getText();
        });
        assertEquals(0.35, child.get().doubleValue(), 1e-9);
        assertEquals(0.3, parent.get());
        assertEquals("35.0 %", shown);
    }
}
