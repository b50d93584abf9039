/*
 * Assigns usage zones to buildings from a selectable building-usage library, optionally read
 * through a custom ALKIS codes file, and then estimates their households. stream builds an
 * accessor from the selected library and flag and records both on the model. It then filters the
 * buildings, dropping and excluding on the model those that already failed, lack a function
 * (unless residential is assumed) or throw during preprocessing. The map's value function reads
 * usagesAccs, which stream assigns, so it depends on stream having run. The GUI panel edits the
 * library list, the selected index and the two flags. display feeds the chart and map per
 * building, and buildingResults exports usages ranked by zone area.
 */
package eu.weldanor.workflowsteps;

import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.controls.ComboBoxLib;
import eu.weldanor.controls.PropertyEditorCheckBox;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.datamodel.attributes.ModelAttribute;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategoriesUsages;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;
import eu.weldanor.households.NumberOfHouseholdsEstimator;
import eu.weldanor.library.BuildingUsages;
import eu.weldanor.library.BuildingUsagesAlkisAccessor;
import eu.weldanor.library.BuildingUsagesAlkisAccessorMapped;
import eu.weldanor.library.editor.utils.ListFollow;
import eu.weldanor.library.editor.utils.WeldaNorLibraryImport;
import eu.weldanor.preprocessing.buildingusage.BuildingUsagePreprocessor;
import eu.weldanor.utils.CSVExport;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import javax.xml.transform.stream.StreamSource;

public class UsagePreprocessor
        extends WorkflowStepWithWeldaNorGraphics<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {

    /**
     * Resolved with lookupFileNamed only when useAlkisCodesXml is set, then handed as a
     * StreamSource to BuildingUsagesAlkisAccessorMapped together with the selected library.
     */
    private static final String CUSTOM_BUILDING_USAGE_CODES_FILENAME = "AlkisCodes.xml";
    private static final String EXCLUSION_REASON_FUNCTION = "Missing building function";
    private static final String NO_USAGE = "No usage";
    /**
     * When true, a building with a null function is given ALKIS_RESIDENTIAL_CODE instead of being
     * excluded; it is bound to a check box in the parameter panel.
     */
    private BooleanProperty assumeResidentialIfUnknown = new SimpleBooleanProperty(false);
    private static final String ALKIS_RESIDENTIAL_CODE = "1010";

    /**
     * Written on the model at every stream call, so the model records which library and whether
     * the custom codes file were used for this run.
     */
    public static final ModelAttribute<BuildingUsages> BUILDING_USAGE_LIBRARY =
            new ModelAttribute<>("BUILDING_USAGE_LIBRARY", BuildingUsages.class);
    public static final ModelAttribute<Boolean> HAS_CUSTOM_BUILDING_USAGE_CODES =
            new ModelAttribute<>("HAS_CUSTOM_BUILDING_USAGE_CODES", Boolean.class);
    /**
     * Replaced at each stream call and read later by the usage map's value function, which
     * therefore uses the accessor of the most recent run.
     */
    private BuildingUsagesAlkisAccessor usagesAccs;

    /**
     * Starts with one entry per BuildingUsages.Library constant, in enum order. The panel's combo
     * box list is mirrored into this list by ListFollow, so selectedLibrary indexes both.
     */
    protected List<UsageXmlLibrary> libraries = Arrays.asList(BuildingUsages.Library.values())
            .stream()
            .map(UsageXmlLibrary::new)
            .collect(Collectors.toList());
    /**
     * Defaults to 0, the first entry; it must be a valid index of libraries, since stream reads it
     * with libraries.get.
     */
    protected int selectedLibrary;
    private BooleanProperty useAlkisCodesXml = new SimpleBooleanProperty(false);
    private GraphicCategoriesUsages usageGraph;

    /**
     * Model attributes are set at once, but the returned stream is lazy: the filters and
     * preprocessing run only as the caller consumes it.
     */
    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> inputs) throws Exception {
        BuildingUsages usagesLib = libraries.get(selectedLibrary).getLibrary();
        if (isUseAlkisCodesXml()) {
            Path specialAlkisCodes = lookupFileNamed(CUSTOM_BUILDING_USAGE_CODES_FILENAME);
            usagesAccs = new BuildingUsagesAlkisAccessorMapped(usagesLib, new StreamSource(specialAlkisCodes.toFile()));
        } else {
            usagesAccs = new BuildingUsagesAlkisAccessor(usagesLib);
        }
        BuildingUsagePreprocessor preproc = new BuildingUsagePreprocessor(usagesAccs);
        WeldaNorModel model = higherWorkflowCurrentItem();
        model.setAttribute(BUILDING_USAGE_LIBRARY, usagesLib);
        model.setAttribute(HAS_CUSTOM_BUILDING_USAGE_CODES, isUseAlkisCodesXml());

        // Order matters: failed buildings go first, then the function check, which may write 1010
        // before the preprocessor reads the function. Preprocessing and household estimation come
        // last; any exception there excludes that building with the exception as reason and drops
        // it, instead of ending the whole step.
        return inputs
                .filter(WeldaNorBuilding::noProcessingError)
                .filter(
                        building -> buildingAllowsProcessing(building, model)
                )
                .filter(building -> {
                    // This filter is used for its side effects, since process and
                    // NumberOfHouseholdsEstimator.process change the building before it is passed
                    // on.
                    try {
                        preproc.process(building);
                        NumberOfHouseholdsEstimator.process(building);
                        return true;
                    } catch (Exception ex) {
                        model.excludeBuildingFromProcessing(building, ex);
                        return false;
                    }
                });
    }

    /**
     * With a null function, false is returned and the fixed reason recorded if the flag is off; if
     * it is on, the building is changed to 1010 and kept. A non-null function always passes here
     * unchanged.
     */
    private boolean buildingAllowsProcessing(WeldaNorBuilding building, WeldaNorModel model) {
        if (building.getFunction() == null) {
            if (!isAssumeResidentialIfUnknown()) {
                model.excludeBuildingFromProcessing(
                        building,
                        EXCLUSION_REASON_FUNCTION
                );
                return false;
            } else {
                building.setFunction(ALKIS_RESIDENTIAL_CODE);
            }
        }
        return true;
    }

    public String variantDefaultName() {
        return "Standard Germany";
    }

    public List<UsageXmlLibrary> getLibraries() {
        return libraries;
    }

    public void setLibraries(List<UsageXmlLibrary> libraries) {
        this.libraries = libraries;
    }

    public int getSelectedLibrary() {
        return selectedLibrary;
    }

    public void setSelectedLibrary(int selectedLibrary) {
        this.selectedLibrary = selectedLibrary;
    }

    public boolean isUseAlkisCodesXml() {
        return useAlkisCodesXml.get();
    }

    public void setUseAlkisCodesXml(boolean useAlkisCodesXml) {
        this.useAlkisCodesXml.set(useAlkisCodesXml);
    }

    /**
     * Builds the parameter panel: a library combo box with add and remove buttons, plus two check
     * boxes tied to the boolean properties. Through ListFollow and getWrapped, adding or removing
     * an entry in the combo box changes the libraries list that stream reads.
     */
    public Optional<Pane> createSpecialParametersGui() {
        Label label = createLabelWithTooltip("buildingUsageLibrary");
        Button addLibraryButton = new Button("+");
        Button removeLibraryButton = new Button("x");
        ComboBox<UsageGuiLibrary> libraryCB = new ComboBox<>();
        HBox hbox = new HBox(label, libraryCB, addLibraryButton, removeLibraryButton);
        HBox.setMargin(label, new Insets(2, 0, 0, 10));
        HBox.setMargin(libraryCB, new Insets(0, 0, 0, 10));
        HBox.setMargin(addLibraryButton, new Insets(0, 0, 0, 3));
        HBox.setMargin(removeLibraryButton, new Insets(0, 0, 0, 3));

        ObservableList<UsageGuiLibrary> libraryList = FXCollections.observableArrayList();
        libraries.forEach(d -> libraryList.add(createLibrary(d)));
        ListFollow<UsageGuiLibrary, UsageXmlLibrary> follower = new ListFollow<>(libraryList, libraries);
        follower.setCreator(UsageGuiLibrary::getWrapped);
        // The add button calls createLibrary(hbox), which opens the import dialog owned by the
        // panel's window; a null result means no entry is created from an empty path.
        ComboBoxLib<UsageGuiLibrary> libraryCBManager = new ComboBoxLib<>(libraryCB, addLibraryButton, removeLibraryButton, () -> createLibrary(hbox));
        libraryCBManager.setNameEditable(false);
        libraryCBManager.setList(libraryList);
        // The stored index is shown first, and every later selection change is written back; a
        // cleared selection reports -1, which is stored unchanged.
        libraryCB.getSelectionModel().select(selectedLibrary);
        libraryCB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> setSelectedLibrary(newValue.intValue()));

        Label useAlkisLabel = createLabelWithTooltip("useAlkisCodesXml");
        CheckBox alkisBox = new CheckBox();
        useAlkisLabel.setGraphic(alkisBox);
        useAlkisLabel.setContentDisplay(ContentDisplay.RIGHT);
        new PropertyEditorCheckBox(alkisBox).linkTo(useAlkisCodesXml);

        Label assumeResidentialLabel = createLabelWithTooltip("assumeResidentialIfUnknown");
        CheckBox assumeResidentialBox = new CheckBox();
        assumeResidentialLabel.setGraphic(assumeResidentialBox);
        assumeResidentialLabel.setContentDisplay(ContentDisplay.RIGHT);
        new PropertyEditorCheckBox(assumeResidentialBox).linkTo(assumeResidentialIfUnknown);

        VBox vbox = new VBox(5, hbox, useAlkisLabel, assumeResidentialLabel);
        VBox.setMargin(hbox, new Insets(20, 0, 0, 5));
        VBox.setMargin(useAlkisLabel, new Insets(5, 0, 0, 16));
        VBox.setMargin(assumeResidentialLabel, new Insets(5, 0, 0, 16));
        return Optional.of(vbox);
    }

    /**
     * The panel from createSpecialParametersGui carries this step's parameters, so false keeps the
     * generic property sheet hidden.
     */
    public boolean shallDisplayPropertySheet() {
        return false;
    }

    protected UsageGuiLibrary createLibrary(UsageXmlLibrary d) {
        return new UsageGuiLibrary(d);
    }

    /**
     * The node must already sit in a scene shown in a window, as getScene and getWindow are
     * dereferenced. A non-empty path yields a new entry whose constructor loads the file at once.
     */
    protected UsageGuiLibrary createLibrary(Node node) {
        String path = WeldaNorLibraryImport.buildingUsages(node.getScene().getWindow()).getValue();
        return path.equals("") ? null : new UsageGuiLibrary(path);
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();

        // The location is passed as a supplier, so it is read when the chart needs it, not now.
        usageGraph = new GraphicCategoriesUsages("Usage distribution", "Usages", () -> getLocation());
        graphics.getGraphicController().addGraphic(usageGraph);
        graphics.getVizualizationPanelController().preventSurfaceExport();

        Maps<WeldaNorBuilding> usageMap = new MapsWeldaNorBuilding("Building Usage");
        usageMap.setDescription("Building Function");
        usageMap.getRaster().disable();
        usageMap.getDensity().disable();
        // The gradient spans 1000 to 9000; each building's value is the id of the usage zone the
        // accessor returns for its function code.
        usageMap.initValues(
                usageMap.getBuildingView(),
                1000.0, 9000.0,
                "Building function code",
                ""
        );
        // usagesAccs is read when the map evaluates a building, not when this lambda is created.
        usageMap.setValueFunction(
                (building -> (double) usagesAccs.usageZones(building.getFunction()).getId())
        );
        usageMap.getBuildingView().setGradient(ColorGradient.COLORBREWER_12_PAIRED);
        graphics.getMapController().addGraphic(usageMap);
    }

    @Override
    protected void display(WeldaNorBuilding unitProcessed) {
        // Zones with area 0 are dropped, so a building with zones of 120 and 0 counts as a single
        // usage of 120.
        List<UsageZone> used =
                unitProcessed
                        .getUsageZoneList()
                        .getUsageZone()
                        .stream()
                        .filter(usage -> usage.getZoneArea() != 0)
                        .collect(Collectors.toList());

        graphics.getMapController().addBuilding(unitProcessed);
        usageGraph.openBuilding();
        // Without any non-zero zone, the whole heated area is charted as NO_USAGE.
        if (used.isEmpty()) {
            double area = unitProcessed.getPhysicsProperties().getHeatedArea();
            usageGraph.addData(NO_USAGE, area, false);
        } else if (used.size() == 1) {
            double area = used.get(0).getZoneArea();
            String usageString = used.get(0).getUsageType();
            usageGraph.addData(usageString, area, false);
        } else if (used.size() > 1) {
            // Mixed-use buildings open a shared entry and add each zone with the shared flag set;
            // this branch is the only one left once size exceeds 1.
            usageGraph.openSharedBuilding();
            for (UsageZone usage : used) {
                String usageString = usage.getUsageType();
                double area = usage.getZoneArea();
                usageGraph.addData(usageString, area, true);
            }
        }
    }

    @Override
    public List<CSVExport.CSVData<WeldaNorBuilding>> buildingResults() {
        List<CSVExport.CSVData<WeldaNorBuilding>> result = new ArrayList<>();
        // Stream.sorted is stable on an ordered stream, so zones with equal area keep their list
        // order after the reversal.
        Comparator<UsageZone> largestZoneFirst = Comparator.comparing(UsageZone::getZoneArea).reversed();
        result.add(new CSVExport.CSVData<>("Primary Usage", bdg -> {
            List<UsageZone> usageZoneList =
                    bdg.getUsageZoneList()
                            .getUsageZone()
                            .stream()
                            .filter(usage -> usage.getZoneArea() != 0)
                            .sorted(largestZoneFirst)
                            .collect(Collectors.toList());

            if (usageZoneList.isEmpty()) {
                return NO_USAGE;
            } else {
                return usageZoneList.get(0).getUsageType();
            }
        }));
        result.add(new CSVExport.CSVData<>("Secondary Usage", bdg -> {
            List<UsageZone> usageZoneList =
                    bdg.getUsageZoneList()
                            .getUsageZone()
                            .stream()
                            .filter(usage -> usage.getZoneArea() != 0)
                            .sorted(largestZoneFirst)
                            .collect(Collectors.toList());

            if (usageZoneList.size() < 2) {
                return NO_USAGE;
            } else {
                return usageZoneList.get(1).getUsageType();
            }
        }));
        result.add(new CSVExport.CSVData<>("Other Usages", bdg -> {
            List<String> usageTypeList =
                    bdg.getUsageZoneList()
                            .getUsageZone()
                            .stream()
                            .filter(usage -> usage.getZoneArea() != 0)
                            .sorted(largestZoneFirst)
                            .map(UsageZone::getUsageType)
                            .collect(Collectors.toList());

            if (usageTypeList.size() < 3) {
                return "No other usages";
            } else {
                // List.toString yields "[a, b]"; removing the brackets leaves a comma-separated
                // list, and any bracket inside a usage type is removed too.
                return usageTypeList
                        .subList(2, usageTypeList.size())
                        .toString()
                        .replace("[", "")
                        .replace("]", "");
            }
        }));
        return result;
    }

    public boolean isAssumeResidentialIfUnknown() {
        return assumeResidentialIfUnknown.get();
    }

    public void setAssumeResidentialIfUnknown(boolean assumeResidentialIfUnknown) {
        this.assumeResidentialIfUnknown.set(assumeResidentialIfUnknown);
    }

    /**
     * Combo box entry built either from an existing UsageXmlLibrary or from an imported file path;
     * getWrapped hands ListFollow the UsageXmlLibrary stored in the libraries list.
     */
    public static class UsageGuiLibrary implements ComboBoxLib.Data {
        protected BuildingUsages library;

        protected String name;

        protected boolean protection;

        protected UsageXmlLibrary dataLibWrapped;

        /**
         * Calling wrapped.getLibrary() here triggers that wrapper's lazy load immediately.
         */
        public UsageGuiLibrary(UsageXmlLibrary wrapped) {
            protection = wrapped.isProtected();
            dataLibWrapped = wrapped;
            library = wrapped.getLibrary();
            name = wrapped.getName();
        }

        /**
         * The file is loaded here, and a second, fresh UsageXmlLibrary holding only the path is
         * created; that wrapper loads the same file again on its first getLibrary call.
         */
        public UsageGuiLibrary(String path) {
            name = new File(path).getName();
            library = initLibrary(path);
            protection = false;
            dataLibWrapped = initWrapped(path);
        }

        private BuildingUsages initLibrary(String path) {
            return WeldaNorLibraryImport.buildingUsages(path);
        }

        private UsageXmlLibrary initWrapped(String path) {
            UsageXmlLibrary dataLib = new UsageXmlLibrary();
            dataLib.setPath(path);
            return dataLib;
        }

        public BuildingUsages getLibrary() {
            return library;
        }

        public String getName() {
            return name;
        }

        public boolean isProtection() {
            return protection;
        }

        public boolean getProtection() {
            return isProtection();
        }

        /**
         * Left empty because the combo box is set with setNameEditable(false); any name passed in
         * is discarded.
         */
        public void setName(String s) {}

        @Override
        public String toString() {
            return getName();
        }

        public UsageXmlLibrary getWrapped() {
            return dataLibWrapped;
        }
    }

    /**
     * Describes a library by either a standard enum constant or a file path; isProtected is true
     * exactly when no path is set, and getLibrary caches what it loads.
     */
    public static class UsageXmlLibrary {
        protected BuildingUsages library;

        protected String path;

        protected BuildingUsages.Library standardLibrary;

        /**
         * Leaves path and standardLibrary null; one of them must be set before getLibrary or
         * getName is called.
         */
        public UsageXmlLibrary() {
        }

        public UsageXmlLibrary(BuildingUsages.Library lib) {
            setStandardLibrary(lib);
        }

        public boolean isProtected() {
            return path == null;
        }

        /**
         * On the first call the standard constant wins over the path; a null result keeps the
         * field null, so the load is repeated on the next call.
         */
        public BuildingUsages getLibrary() {
            if (library == null) {
                if (standardLibrary != null) {
                    library = standardLibrary.get();
                } else {
                    library = importLibraryFromPath();
                }
            }
            return library;
        }

        protected BuildingUsages importLibraryFromPath() {
            return WeldaNorLibraryImport.buildingUsages(path);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public BuildingUsages.Library getStandardLibrary() {
            return standardLibrary;
        }

        public void setStandardLibrary(BuildingUsages.Library standardLibrary) {
            this.standardLibrary = standardLibrary;
        }

        /**
         * The standard branch calls standardLibrary.get() rather than the cached field; the path
         * branch returns only the file name, and with neither set new File(null) throws
         * NullPointerException.
         */
        public String getName() {
            if (standardLibrary != null) {
                return standardLibrary.get().getLibrary().getName();
            }
            return new File(path).getName();
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
