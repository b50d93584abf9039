package eu.weldanor.strategy;

import eu.weldanor.controls.ComboBoxLib;
import eu.weldanor.controls.CustomFXMLControl;
import eu.weldanor.controls.PropertyEditorCheckBox;
import eu.weldanor.controls.PropertyEditorComboBox;
import eu.weldanor.controls.PropertyEditorTextFieldIntegerPending;
import eu.weldanor.controls.RadioToggleGroupBoolean;
import eu.weldanor.library.editor.utils.ListFollow;
import eu.weldanor.library.jaxb.physics.BuildingPhysicsVariantId;
import eu.weldanor.table.OpacityChangingNameCell;
import eu.weldanor.table.TreeTableCellEditPercentage;
import eu.weldanor.utils.Maximizer;
import eu.weldanor.workflowsteps.RefurbishmentScenarioMaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Controller of the interface for the implementation Strategy
 */
public class ControllerStrategyInterface extends CustomFXMLControl {
    /**
     * The constructor uses these fields directly, so they must already be set when its body runs.
     */
    @FXML
    private Button addScenario;
    @FXML
    private Button removeScenario;
    @FXML
    private Button copyScenario;
    @FXML
    private TextField baseYearTF;
    @FXML
    private TextField horizontYearTF;
    @FXML
    private TreeTableView<StrategySubElement> tree;
    @FXML
    private RadioButton yearlyToggle;
    @FXML
    private RadioButton classicToggle;
    @FXML
    private ComboBox<PriorityIndex> priorityIndexCB;
    @FXML
    private ComboBox<StrategyObjectGui> scenarioCB;
    @FXML
    private ComboBox<WeightFactor> weightFactorCB;
    @FXML
    private ComboBox<DetailMode> detailModeCB;
    @FXML
    private HBox timeHorizontPanel;
    @FXML
    private VBox editingPane;
    @FXML
    private VBox tableBox;
    @FXML
    private MenuButton variantsToRenovate;
    @FXML
    private Button maximizeTableButton;

    private TreeTableColumn<StrategySubElement, String> nameColumn = new TreeTableColumn("Category name");
    private final ObservableList<StrategyObjectGui> strategies = FXCollections.observableArrayList();
    private final IntegerProperty selectedStrategy = new SimpleIntegerProperty();
    private final CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary physicsLib;
    private final CustomOrStandardLibrary.CustomOrStandardUsageLibrary usagesLib;

    private ComboBoxLib<StrategyObjectGui> comboBoxLib;
    private PropertyEditorTextFieldIntegerPending baseYearEditor;
    private PropertyEditorTextFieldIntegerPending horizontYearEditor;
    private PropertyEditorComboBox<WeightFactor> weightFactorsEditor;
    private PropertyEditorComboBox<PriorityIndex> priorityIndexEditor;
    private PropertyEditorComboBox<DetailMode> detailModeEditor;
    private RadioToggleGroupBoolean isYearlyToggleGroup;
    private List<PropertyEditorCheckBox> variantsCbx = new ArrayList<>();
    /** Follows the time horizon of the displayed strategy only. */
    private final ChangeListener<Boolean> timeHorizontListener = (ob, ol, n) -> updateTree(scenarioCB.getValue());

    /**
     * Interface for the implementation Strategy
     * 
     * @param listOfStrategies
     *            the strategy objects to be implemented in the tool
     * @param selected
     *            the index of the selected scenario
     * @param physics
     *            the custom or standard physics library
     * @param usages
     *            the custom or standard usages library
     */
    public ControllerStrategyInterface(List<StrategyObjectXml> listOfStrategies, int selected,
            CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary physics,
            CustomOrStandardLibrary.CustomOrStandardUsageLibrary usages) {
        this.physicsLib = physics;
        this.usagesLib = usages;

        // GUI for each strategy object
        for (StrategyObjectXml strategy : listOfStrategies) {
            // Each XML strategy is wrapped in its own GUI object, keeping the same order.
            strategies.add(new StrategyObjectGui(strategy, physics, usages));
        }

        // Assign the selected index to the combo box
        comboBoxLib =
                new ComboBoxLib<>(scenarioCB, addScenario, removeScenario,
                                  () -> new StrategyObjectGui("New strategy", physicsLib, usagesLib));
        // The order matters here: the list must be in the combo box before the selection is made.
        // The index must also be set before the bind, because a bound property cannot be set.
        comboBoxLib.setList(strategies);
        selectedStrategy.set(selected);
        scenarioCB.getSelectionModel().select(selectedStrategy.get());
        // From here on the index follows the combo box and is -1 when nothing is selected.
        selectedStrategy.bind(scenarioCB.getSelectionModel().selectedIndexProperty());

        // Follow the list
        ListFollow<StrategyObjectGui, StrategyObjectXml> follower = new ListFollow<>(strategies, listOfStrategies);
        // Keeps listOfStrategies in step with the GUI list; each GUI object maps back to the XML
        // strategy it wraps.
        follower.setCreator(strategyGui -> strategyGui.wrappedStrategy);

        // Set the tree for the strategy management
        nameColumn.setCellFactory(c -> new OpacityChangingNameCell<StrategySubElement>() {
            @Override
            protected void bindActivatedProperty() {
                // The opacity of the name cell follows the activated flag of its row.
                getRowItem().ifPresent(rowItem -> activatedProperty.bind(rowItem.activated));
            }
        });
        nameColumn.setCellValueFactory(d -> new SimpleStringProperty(d.getValue().getValue().keyElement.getName()));
        weightFactorCB.getItems().addAll(WeightFactor.values());
        priorityIndexCB.getItems().addAll(PriorityIndex.values());
        detailModeCB.getItems().addAll(DetailMode.values());

        // Initialize the editors for the GUI
        baseYearEditor = new PropertyEditorTextFieldIntegerPending(baseYearTF);
        horizontYearEditor = new PropertyEditorTextFieldIntegerPending(horizontYearTF);
        weightFactorsEditor = new PropertyEditorComboBox<>(weightFactorCB);
        priorityIndexEditor = new PropertyEditorComboBox<>(priorityIndexCB);
        detailModeEditor = new PropertyEditorComboBox<>(detailModeCB);
        isYearlyToggleGroup = new RadioToggleGroupBoolean(yearlyToggle, classicToggle);

        variantsToRenovate.autosize();
        tree.setEditable(true);
        tree.getColumns().add(nameColumn);

        // Add a column and a check box for every physics variant
        int i = 0;
        // There is one column and one check box per variant, in getVariantIds order. Position i
        // ties together the probabilities slot, the column, and the entry in variantsCbx that
        // update() links to variantsRenovation.get(i), so these orders must match.
        for (BuildingPhysicsVariantId id : physicsLib.getLibrary().getVariantIds()) {
            TreeTableColumn<StrategySubElement, Number> columnId = new TreeTableColumn(id.getId());
            // This is a final copy of i, because the lambda cannot capture the changing loop
            // counter.
            final int index = i;
            columnId.setCellValueFactory(d -> d.getValue().getValue().probabilities.probabilities[index]);
            columnId.setCellFactory(c -> new TreeTableCellEditPercentage.InheritedTreeTableCellPercentage());
            columnId.setEditable(true);
            tree.getColumns().add(columnId);
            final CheckBox cb = new CheckBox(id.getId());
            // The item has no text; the check box is its graphic and carries the variant label.
            final MenuItem mi = new MenuItem(null, cb);
            variantsToRenovate.getItems().add(mi);
            variantsCbx.add(new PropertyEditorCheckBox(cb));
            i++;
        }

        // Update the GUI
        scenarioCB.valueProperty().addListener(
                (ob, ol, ne) -> update(ol == null ? Optional.empty() : Optional.of(ol), ne));

        // The listener only fires on later changes, so the initial strategy is shown here.
        update(Optional.empty(), scenarioCB.getValue());

        // Enable the maximization of the table
        final Maximizer maxCategories = new Maximizer(tree.getParent(), 1200, 400);
        maxCategories.setOpenAction(() -> maximizeTableButton.setVisible(false));
        maxCategories.setCloseAction(() -> maximizeTableButton.setVisible(true));
        maximizeTableButton.setOnAction(e -> maxCategories.fire());
    }

    /**
     * Updates the displayed information depending on the strategy scenario
     * 
     * @param old
     *            the old strategy (Optional.empty() when there is none)
     * @param ne
     *            the strategy to display
     */
    private void update(Optional<StrategyObjectGui> old, StrategyObjectGui ne) {
        // Stops the previous strategy from following the shared toggle group.
        old.ifPresent(s -> s.timeHorizont.unbind());
        old.ifPresent(s -> s.timeHorizont.removeListener(timeHorizontListener));
        if (ne != null) {
            baseYearEditor.linkTo((Property) ne.baseYear);
            horizontYearEditor.linkTo((Property) ne.horizontYear);
            weightFactorsEditor.linkTo(ne.weightFactor);
            priorityIndexEditor.linkTo(ne.priorityIndex);
            detailModeEditor.linkTo(ne.detailMode);
            int i = 0;
            for (PropertyEditorCheckBox cbc : variantsCbx) {
                cbc.linkTo(ne.variantsRenovation.get(i));
                i++;
            }
            // The toggle is set from the strategy before the bind below. Otherwise the bind would
            // overwrite the strategy's setting with the toggle's current state.
            isYearlyToggleGroup.setValue(ne.timeHorizont.get());

            // Set the view (absolute or yearly percentage)
            ne.timeHorizont.addListener(timeHorizontListener);
            ne.timeHorizont.bind(isYearlyToggleGroup.valueProperty());
            // true means yearly (see updateTree); the time horizon panel is enabled only in yearly
            // mode.
            timeHorizontPanel.disableProperty().bind(ne.timeHorizont.not());
            updateTree(ne);
            // A protected strategy shows its values but disables all editing.
            editingPane.disableProperty().set(ne.getProtection());
        }
    }

    /**
     * Updates and sets with the new strategy object
     * 
     * @param sog
     *            the new strategy object to update and display
     */
    private void updateTree(StrategyObjectGui sog) {
        // Commits the values before the view switches, so edits made in the mode being left are
        // kept.
        sog.commitStrategyProbabilities(sog.timeHorizont.get());
        TreeItem<StrategySubElement> treeRoot;
        if (sog.timeHorizont.get()) { // Yearly
            treeRoot = sog.yearlyTreeRoot;
        } else { // Absolute
            // The absolute tree is only recomputed from the yearly tree when that tree holds a
            // non-zero value; otherwise it is shown as stored. The span is horizon year minus base
            // year, for example 40 - 10 = 30.
            if (!isZero(sog.yearlyTreeRoot)) {
                computeAbsolute(sog.yearlyTreeRoot, sog.absoluteTreeRoot, sog.horizontYear.get() - sog.baseYear.get());
            }
            treeRoot = sog.absoluteTreeRoot;
        }
        tree.setRoot(treeRoot);
        treeRoot.setExpanded(true);
    }

    /**
     * @param treeItem
     *            the tree item to discriminate between 0-filled root
     * @return true if the tree item contains only zeros, false else
     */
    private Boolean isZero(TreeItem<StrategySubElement> treeItem) {
        // Returns false at the first non-zero value of this node; otherwise it combines the
        // results of all children. A leaf with only zeros counts as zero.
        Boolean b = true;
        for (double d : treeItem.getValue().probabilities.wrappedData) {
            if (d != 0.0) {
                return false;
            }
        }
        for (TreeItem<StrategySubElement> child : treeItem.getChildren()) {
            b = b & isZero(child);
        }
        return b;
    }

    /**
     * Computes an absolute refurbishment scenario to display it on the tree
     * 
     * @param yearlyTree
     *            the tree containing the yearly percentage of every strategilable category
     * @param absoluteTree
     *            the tree containing the absolute percentage of every strategilable category -> The result set
     * @param years
     *            the time horizon of the strategy object
     */
    private void computeAbsolute(TreeItem<StrategySubElement> yearlyTree, TreeItem<StrategySubElement> absoluteTree,
            int years) {
        final double[] absoluteRatioTable =
                RefurbishmentScenarioMaker.yearlyToAbsolute(yearlyTree.getValue().probabilities.wrappedData, years);
        // The activated flag is released while the values are written and bound again afterwards.
        absoluteTree.getValue().activated.unbind();
        for (int i = 0; i < absoluteRatioTable.length; i++) {
            absoluteTree.getValue().probabilities.probabilities[i].set(absoluteRatioTable[i]);
        }
        // Keeps the expanded or collapsed state the same when switching views.
        absoluteTree.setExpanded(yearlyTree.isExpanded());
        absoluteTree.getValue().bindActivated();
        // Children are matched by position, so both trees must have the same shape.
        for (int i = 0; i < yearlyTree.getChildren().size(); ++i) {
            computeAbsolute(yearlyTree.getChildren().get(i), absoluteTree.getChildren().get(i), years);
        }
    }

    /**
     * @return the selectedStrategy
     */
    public IntegerProperty selectedStrategyIndexProperty() {
        return selectedStrategy;
    }

}
