package eu.weldanor.citygml.steps;

import de.hft.stuttgart.citydoctor.datastructure.Building;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.parsers.ProgressListener;
import de.hft.stuttgart.citydoctor.writer.CityDoctorModel;
import de.hftstuttgart.hierarchicworkflow.WorkflowStep;

import eu.weldanor.utils.Pair;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

/**
 * The import of the CityGML file. This is the first action triggered by the WeldaNor UI.
 */
public class ImportCityGml extends WorkflowStep<File, Pair<CityDoctorModel, File>, Void> {

    /**
     * Number of bars and the size of the distribution array. A bar's index is its LoD level minus
     * one, so LoD 1 and LoD 2 are shown.
     */
    private static final int MAX_CONSIDERED_LOD = 2;

    private static final Logger LOGGER = Logger.getLogger(ImportCityGml.class.getName());

    /**
     * Lets the loader report its progress through this step's setProgress.
     */
    private final ProgressListener progressListener = this::setProgress;

    /** The data of the bar chart for the LoDs of the loaded buildings. */
    private final ObservableList<XYChart.Data<String, Number>> data = FXCollections.observableArrayList();

    /** Mapping the view model {@link #yAxisViewModel} to the FXML component. */
    private final YAxisViewModel yAxisViewModel = new YAxisViewModel();

    private boolean validateAgainstXMLSchema = false;

    /** Used on the UI to indicate the minimal LoD to load. */
    private Geometry.LOD minimalLod = Geometry.LOD.LOD1;

    /** Used on the UI to indicate the maximal LoD to load. */
    private Geometry.LOD maximalLod = Geometry.LOD.LOD2;

    @FXML
    private BarChart<String, Number> lodsDistribution;

    public ImportCityGml() {
        // One bar per LoD from 1 to MAX_CONSIDERED_LOD, all starting at zero; displayResults and
        // resetResults update them by index.
        for (int lod = 1; lod <= MAX_CONSIDERED_LOD; lod++) {
            data.add(new XYChart.Data<>("LoD " + lod, 0));
        }
    }

    @Override
    protected Stream<Pair<CityDoctorModel, File>> stream(Stream<File> inputFiles) throws Exception {
        return inputFiles.map(file -> {
            setProgress(-1);
            try {
                CityDoctorModel model = CityDoctorModel.loadWithEnergyADE(file, validateAgainstXMLSchema,
                        progressListener, minimalLod, maximalLod);
                setProgress(1);
                return Pair.of(model, file);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "The CityGML file " + file + " couldn't be imported. " + ex.getMessage(), ex);
                // map cannot throw checked exceptions. The failure is logged with the file name,
                // then rethrown unchecked to whoever consumes the stream.
                throw new RuntimeException(ex);
            }
        });
    }

    @Override
    public String variantDefaultName() {
        return "No Validation";
    }

    /**
     * @return <code>true</code> if the loaded CityGml input is validated against its schema
     */
    public boolean isValidateAgainstXMLSchema() {
        return validateAgainstXMLSchema;
    }

    /**
     * @param validateAgainstXMLSchema
     *            specify <code>true</code> if the loaded CityGml input should be validated against its schema
     */
    public void setValidateAgainstXMLSchema(boolean validateAgainstXMLSchema) {
        this.validateAgainstXMLSchema = validateAgainstXMLSchema;
    }

    /** The series of the LoD bar chart. */
    private final XYChart.Series<String, Number> lodSeries = new XYChart.Series<>();

    /** Initializes the series and displays its initial data. */
    public void initialize() {
        lodSeries.setName("Level of Details");
        lodSeries.setData(data);
        lodsDistribution.getData().add(lodSeries);

        // Needs lodsDistribution to be injected by FXML first. Resetting right after binding gives
        // the fixed 0 to 100 scale until results arrive.
        yAxisViewModel.bind((NumberAxis) lodsDistribution.getYAxis());
        yAxisViewModel.resetUI();
    }

    @Override
    protected void displayResults(Pair<CityDoctorModel, File> item) {
        int[] distr = new int[MAX_CONSIDERED_LOD];

        for (Building cdb : item.getLeft().getBuildings()) {
            Geometry geom = cdb.getGeometry();
            if (geom == null) {
                continue;
            }
            // LoD levels are 1-based: LoD 2 lands in distr[1].
            int lodIdx = geom.getLod().getLevel() - 1;
            if (lodIdx < 0 || lodIdx >= MAX_CONSIDERED_LOD)
                continue;
            distr[lodIdx]++;
        }

        // Results switch the axis to autoranging so any building count fits; resetUI switches it
        // back to the fixed scale.
        yAxisViewModel.yAxisAutoRanging.set(true);
        for (int lodIdx = 0; lodIdx < MAX_CONSIDERED_LOD; lodIdx++) {
            this.data.get(lodIdx).setYValue(this.data.get(lodIdx).getYValue().intValue() + distr[lodIdx]);
        }
    }

    @Override
    public void resetResults() {
        // Bars are zeroed, not removed, so the chart keeps its categories.
        yAxisViewModel.resetUI();
        for (int lodIdx = 0; lodIdx < MAX_CONSIDERED_LOD; lodIdx++) {
            this.data.get(lodIdx).setYValue(0);
        }
    }

    @Override
    public String getUnitsCountTitle() {
        return "CityDoctorModels";
    }

    /**
     * @return the maximal LoD to load.
     */
    public Geometry.LOD getMaximalLod() {
        return maximalLod;
    }

    /**
     * Sets the maximal Lod to load.
     * 
     * @param maximalLod
     */
    public void setMaximalLod(Geometry.LOD maximalLod) {
        this.maximalLod = maximalLod;
    }

    /**
     * @return the minimal LoD to load.
     */
    public Geometry.LOD getMinimalLod() {
        return minimalLod;
    }

    /**
     * Sets the minimal Lod to load.
     * 
     * @param minimalLod
     */
    public void setMinimalLod(Geometry.LOD minimalLod) {
        this.minimalLod = minimalLod;
    }

    /** Wrapper class for the view model of the FXML bar chart. */
    private static class YAxisViewModel {
        private final SimpleBooleanProperty yAxisAutoRanging = new SimpleBooleanProperty();
        private final SimpleIntegerProperty yAxisUpperBound = new SimpleIntegerProperty();
        private final SimpleIntegerProperty yAxisTickUnit = new SimpleIntegerProperty();
        private final SimpleBooleanProperty yAxisMinorTickVisible = new SimpleBooleanProperty();

        private void bind(NumberAxis yAxis) {
            // Autoranging is bound one way, so it can only change through the view model. The
            // other properties are two-way, so values the axis sets flow back.
            yAxis.autoRangingProperty().bind(yAxisAutoRanging);
            yAxis.upperBoundProperty().bindBidirectional(yAxisUpperBound);
            yAxis.tickUnitProperty().bindBidirectional(yAxisTickUnit);
            yAxis.minorTickVisibleProperty().bindBidirectional(yAxisMinorTickVisible);
        }

        private void resetUI() {
            this.yAxisAutoRanging.set(false);
            // Fixed scale: upper bound 100 with a major tick every 10.
            this.yAxisUpperBound.set(100);
            this.yAxisTickUnit.set(10);
            this.yAxisMinorTickVisible.set(false);
        }
    }
}
