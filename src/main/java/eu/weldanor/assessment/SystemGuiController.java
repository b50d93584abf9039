package eu.weldanor.assessment;

import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.library.EnergySystemAndFuels;
import eu.weldanor.library.editor.utils.WeldaNorLibraryImport;
import eu.weldanor.library.editor.utils.Utils;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystem;
import eu.weldanor.table.TableCellEditPercentage;
import eu.weldanor.utils.RangedDoubleProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

/**
 * Table editor for energy-system scenarios: one row per energy system and one percentage column
 * per shown end use.
 */
public class SystemGuiController extends GeneralGuiController<SystemGuiLibrary, SystemGuiScenario, SystemXmlLibrary, SystemXmlScenario, EnergySystemAndFuels, EnergySystemAndFuels.Library> {

    // TABLE //

    TableView<System2TableCategory> table;

    private final TableColumn<System2TableCategory, String> nameColumn = new TableColumn<>("System");

    // CONSTRUCTOR //

    public SystemGuiController(List<SystemXmlLibrary> XMLLibs, int index) {
        super(XMLLibs, index);
    }

    /**
     * Method implemented in order to set the list of predefined libraries options.
     *
     * @return the collection of predefined libraries.
     * @see GeneralGuiLibrary
     */
    @Override
    protected Collection<SystemGuiLibrary> predefinedLibraries() {
        // Offers one predefined library for each value of EnergySystemAndFuels.Library.
        return Arrays.asList(EnergySystemAndFuels.Library.values()).stream()
                .map(library -> new SystemGuiLibrary(new SystemXmlLibrary(library)))
                .collect(Collectors.toList());
    }

    // LIBRARY INITIALIZATION METHODS //

    /**
     * Method to display the chosen scenario. Informs the table with the right set of data values.
     *
     * @param item the current scenario
     * @see GeneralGuiScenario
     */
    @Override
    protected void displayScenario(SystemGuiScenario item) {
        // A null scenario leaves the table's current items in place.
        if (item != null)
            table.setItems(item.items);
    }

    /**
     * Method to create the Graphic library object that will interface with the GUI from a data library.
     *
     * @param d the data library
     * @return the created Graphic library
     * @see SystemGuiLibrary
     */
    @Override
    protected SystemGuiLibrary createLibrary(SystemXmlLibrary d) {
        return new SystemGuiLibrary(d);
    }

    /**
     * Method to import a standard library from a XML file. Creates the Graphic library object that will interface with
     * the GUI.
     *
     * @return the created Graphic library, or null if no file was chosen
     * @see SystemGuiLibrary
     */
    @Override
    protected SystemGuiLibrary createLibrary() {
        // The import dialog returns an empty string when no file was chosen, and that maps to
        // null.
        String path = WeldaNorLibraryImport.energySystems(table.getScene().getWindow()).getValue();
        return path.equals("") ? null : new SystemGuiLibrary(path);
    }

    /**
     * Method to build a table status that is based on the library.
     * Creates the Graphic scenario object that will interface with the GUI.
     *
     * @return the newly created Graphic Energy status object
     * @see SystemGuiScenario
     */
    @Override
    protected SystemGuiScenario createStatus() {
        // New scenarios are unprotected and belong to the library currently selected in libraryCB.
        return new SystemGuiScenario("New scenario", libraryCB.getValue(), false);
    }

    // METHODS FOR THE GUI //

    /**
     * Method to initialize the central control actively used in the GUI (table, map...)
     *
     * @return the central control
     */
    @Override
    public Control initControl() {
        table = new TableView<>();
        table.setEditable(true);
        // Whole rows are selected, one at a time.
        table.getSelectionModel().setCellSelectionEnabled(false);
        table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        table.setPlaceholder(new StackPane(new Label("No refurbishment state created")));
        //build the columns
        nameColumn.setEditable(false);
        nameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(Utils.firstLetterUp(cellData.getValue().name)));
        nameColumn.setMinWidth(200);
        // Clicking the first label prints the wrapped data of the selected scenario to standard
        // output.
        label1.setOnMouseClicked(e -> System.out.println(stateCB.getValue().getWrapped()));
        return table;
    }

    /**
     * Method to set the texts of the labels of the view
     */
    @Override
    protected void customizeLabels() {
        label1.setText("Energy system and fuels library : ");
        label2.setText("Scenario : ");
        label3.setText("Categories");
    }

    /**
     * Method to display the chosen library. Informs the table with the right set of data values.
     * The columns of the table are built.
     *
     * @see GeneralGuiLibrary
     */
    @Override
    protected void displayLibInTable(SystemGuiLibrary item) {
        if (item != null) {
            // The columns are rebuilt on every library change, with the name column always first.
            table.getColumns().clear();
            table.getColumns().add(nameColumn);
            int i = 0;
            for (EndUseType id : EndUseType.values()) {
                TableColumn<System2TableCategory, Number> endUseColumn = new TableColumn<>(Utils.makeItReadable(id.value()));
                endUseColumn.setEditable(true);
                // index is the end use's position in EndUseType.values(), so it matches the slot
                // in percentages. The counter still advances for end uses whose columns are not
                // added.
                final int index = i;
                endUseColumn.setCellValueFactory(cellData -> cellData.getValue().percentages[index]);
                endUseColumn.setCellFactory(cell -> new TableCellEditPercentage());
                i++;
                // A column is built for every end use, but only space cooling and space heating
                // are shown.
                if (id == EndUseType.SPACE_COOLING || id == EndUseType.SPACE_HEATING)
                    table.getColumns().add(endUseColumn);
            }
        }
    }

    // TABLE UTILS

    public static class System2TableCategory {

        public final String name;
        public final DoubleProperty[] percentages;
        public final Integer id;


        public System2TableCategory(EnergySystem energySystem) {
            this.name = energySystem.getName();
            // One slot per EndUseType. Only end uses the system provides get a property; the other
            // slots stay null.
            percentages = new DoubleProperty[EndUseType.values().length];
            id = energySystem.getId();
            for (int i = 0; i < EndUseType.values().length; i++)
                if (energySystem.getProvidedEndUses().contains(Arrays.asList(EndUseType.values()).get(i)))
                    percentages[i] = new RangedDoubleProperty(0, 0, 1);
        }
    }

}
