/*
 * Runs a monthly energy balance for every building of each incoming model and returns the same
 * model, now carrying the results on its buildings. A single MonthlyBalanceDIN18599 is built from
 * the step's calculation mode, its consumer behaviour, and the physics library and weather data
 * stored as model attributes by earlier steps. Buildings are then simulated in parallel, with an
 * Insel model file written for each one when that option is on. Monthly weather averages are
 * logged, and excluded buildings go to a .log file. A ';'-separated report with a '#' header goes
 * to a .csv file. initGraphicsUI builds histograms and maps for the heating and/or cooling end
 * uses chosen by the mode, display fills them, and buildingResults supplies the per-building
 * export columns.
 */
package eu.weldanor.workflowsteps;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.ConsumerBehaviourType;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599InselModel;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.BuildingUsages;
import eu.weldanor.utils.CSVExport.CSVData;
import eu.weldanor.utils.UTF8WithBOM;
import eu.weldanor.utils.Utils;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Workflow step computing the DIN 18599 <i>Monthly Energy Balance</i> for every
 * building of a model. The results are written to a <tt>.csv</tt> file in the
 * workflow output directory and shown as maps and histograms.
 */
public class MonthlyEnergyBalance extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Unit of the raster and density map views; the building view uses kWh/(m²·a) instead.
     */
    private static final String ENERGY_DENSITY_UNIT = "MWh/(ha\u00B7a)";

    /**
     * Separates the key from the value in every header line, so each header line splits into
     * columns like the data rows.
     */
    private static final String CSV_SEPARATOR = ";";

    /**
     * Captured once when the class loads; it is used only for latitude and longitude, so their
     * decimal separator follows the machine's default locale.
     */
    private static final Locale LOCALE = Locale.getDefault();
    private static final Logger LOGGER = Logger.getLogger(MonthlyEnergyBalance.class.getName());

    @Override
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(model -> {
            // Progress stays at -1 during simulation and file writing; the finally block sets it
            // to 1 whether writing succeeds or fails.
            setProgress(-1f);

            // These attributes must already be on the model; the usage library is read later in
            // writeDescriptionHeader.
            final BuildingPhysics buildingPhysicsLibrary = model.getAttribute(PhysicsPreprocessor.BUILDING_PHYSICS_LIBRARY);
            final WeatherDataSet weatherDataSet = model.getAttribute(WeatherProcessor.WEATHER_DATA_SET);
            final String radiationModelDescription = model.<IrradianceTable>getAttribute(IrradianceProcessor.IRRADIANCE_TABLE)
                    .getDescription();

            // Built from the current mode and behaviour at run time, so setter calls made before a
            // run apply to that run; one instance is shared by all building simulations below.
            MonthlyBalanceDIN18599 mb = new MonthlyBalanceDIN18599(calculationMode, consumerBehaviour,
                    buildingPhysicsLibrary, weatherDataSet.getAmbientTemperature(), weatherDataSet.getSkyTemperature());

            // simulate is called on the shared mb from several threads at once, each call with a
            // different building; the optional Insel file is written on the same thread right
            // after its building is simulated.
            model.getWeldaNorBuildings().parallelStream().forEach(building -> {
                mb.simulate(building);

                if (isWriteInselModel()) {
                    MonthlyBalanceDIN18599InselModel.writeInselBuildingModel(building, buildingPhysicsLibrary,
                            consumerBehaviour,
                            weatherDataSet.getAmbientTemperature(),
                            weatherDataSet.getSkyTemperature(),
                            getLocation(), model.getName(), Utils.getApplicationVersion());
                }
            });

            /*
             * Log the monthly averages of sky temperature, ambient temperature and
             * global horizontal irradiance.
             */
            LOGGER.info("Monthly Sky temperatures: "
                + arrayToFormattedString(weatherDataSet.getSkyTemperature().getMonthlyAverages(), "%.1f\u00B0C", "; "));
            LOGGER.info("Monthly Ambient temperatures: " + arrayToFormattedString(
                weatherDataSet.getAmbientTemperature().getMonthlyAverages(), "%.1f\u00B0C", "; "));
            LOGGER.info("Monthly global horizontal irradiances: " + arrayToFormattedString(
                weatherDataSet.getGlobalHorizontalIrradiance().getMonthlyAverages(), "%.0fW/m\u00B2", "; "));

            // Example: model "City" in HEATING mode gives "City_DIN18599_" plus the mode's string
            // form, resolved as .log and .csv under the step's output location.
            final String fileNameWithoutExtension = model.getName() + "_DIN18599_" + getCalculationMode();
            final Path logFile = getLocation().resolve(fileNameWithoutExtension + ".log");
            final Path csvPath = getLocation().resolve(fileNameWithoutExtension + ".csv");

            // Try-with-resources closes both writers on success and on failure; an IOException is
            // logged as severe and the model is still returned, just without complete result
            // files.
            try (PrintWriter logWriter = new PrintWriter(Files.newBufferedWriter(logFile));
                    final PrintWriter reportWriter = new UTF8WithBOM(csvPath)) {

                // The header must come before the building report so all '#' lines come before the
                // data rows.
                writeDescriptionHeader(reportWriter, model, weatherDataSet, radiationModelDescription,
                        buildingPhysicsLibrary);

                // Excluded buildings are listed only in the .log file, never in the CSV.
                model.printBuildingsExcludedFromProcessing(logWriter);
                mb.reportBuildingInformation(model, reportWriter);
                LOGGER.info(String.format("Monthly Energy Balance result file written to %s.", csvPath));
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, String.format("Writing result files for %s failed!", csvPath), ex);
            } finally {
                setProgress(1f);
            }

            return model;
        });
    }

    /**
     * Formats each value with the default locale and joins them with the delimiter. Example: {2.0,
     * 3.46} with "%.1f°C" and "; " gives "2.0°C; 3.5°C". An empty array gives "".
     */
    private String arrayToFormattedString(double[] array, String format, String delimiter) {
        return Arrays.stream(array).mapToObj(value -> String.format(format, value))
                .collect(Collectors.joining(delimiter));
    }

    /**
     * Every line starts with '#'. Keyed lines have the form "# key;value", and lines holding only
     * "#" act as blank separators.
     */
    private void writeDescriptionHeader(PrintWriter reportWriter, WeldaNorModel model, WeatherDataSet weatherDataSet,
            String radiationModelDescription, BuildingPhysics buildingPhysicsLibrary) {

        final BuildingUsages buildingUsageLibrary = model.getAttribute(UsagePreprocessor.BUILDING_USAGE_LIBRARY);
        final Boolean hasCustomBuildingUsageCodes = model.getAttribute(UsagePreprocessor.HAS_CUSTOM_BUILDING_USAGE_CODES);

        reportWriter.println("## WeldaNor DIN18599 Monthly Energy Balance"); //$NON-NLS-1$
        reportWriter.println("#"); //$NON-NLS-1$
        reportWriter.printf("# Weather data source%s%s%n", CSV_SEPARATOR, //$NON-NLS-1$
                weatherDataSet.getGlobalHorizontalIrradiance().getDataSource());
        reportWriter.printf("# Location%s%s%n", CSV_SEPARATOR, weatherDataSet.getLocation()); //$NON-NLS-1$
        reportWriter.printf("# Coordinate reference system%s%s%n", CSV_SEPARATOR, //$NON-NLS-1$
                model.coordinatesComputedFromBuildingsIfNeeded().getCoordinateReferenceSystem());
        // %1$s reuses the first argument, the separator, so latitude 48.78 is written as "#
        // Latitude;48.78;°", with the degree sign in a third column.
        reportWriter.printf(LOCALE, "# Latitude%s%.2f%1$s\u00B0%n", CSV_SEPARATOR, weatherDataSet.getLatitude()); //$NON-NLS-1$
        reportWriter.printf(LOCALE, "# Longitude%s%.2f%1$s\u00B0%n", CSV_SEPARATOR, weatherDataSet.getLongitude()); //$NON-NLS-1$
        reportWriter.printf("# Radiation model%s%s%n", CSV_SEPARATOR, radiationModelDescription); //$NON-NLS-1$
        reportWriter.printf("# Calculation Mode%s%s%n", CSV_SEPARATOR, getCalculationMode()); //$NON-NLS-1$
        reportWriter.printf("# Consumer behaviour%s%s%n", CSV_SEPARATOR, getConsumerBehaviour()); //$NON-NLS-1$
        reportWriter.println("#"); //$NON-NLS-1$
        reportWriter.printf("# Building physics library%s%s (%s)%n", CSV_SEPARATOR, //$NON-NLS-1$
                buildingPhysicsLibrary.getLibrary().getName(),
                buildingPhysicsLibrary.getLibrary().getSource());
        reportWriter.printf("# Building usage library%s%s (%s)%n", CSV_SEPARATOR, //$NON-NLS-1$
                buildingUsageLibrary.getLibrary().getName(), buildingUsageLibrary.getLibrary().getSource());
        reportWriter.printf("# Has custom building usage codes?%s%s%n", CSV_SEPARATOR, hasCustomBuildingUsageCodes); //$NON-NLS-1$
        reportWriter.println("#"); //$NON-NLS-1$
        reportWriter.printf("# WeldaNor version%s%s%n", CSV_SEPARATOR, Utils.getApplicationVersion()); //$NON-NLS-1$
        // A new formatter is created on each call and uses the default time zone.
        reportWriter.printf("# Created at%s%s%n", CSV_SEPARATOR, //$NON-NLS-1$
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())); //$NON-NLS-1$
        reportWriter.printf("# Cache version%s%d%n", CSV_SEPARATOR, getCacheVersion()); //$NON-NLS-1$
        reportWriter.println("#"); //$NON-NLS-1$
    }

    /**
     * Off by default; when true, stream writes one Insel model file per building into the output
     * location.
     */
    private boolean writeInselModel = false;
    private ConsumerBehaviourType consumerBehaviour = ConsumerBehaviourType.IWU_NUTZUNG;

    public ConsumerBehaviourType getConsumerBehaviour() {
        return consumerBehaviour;
    }

    public void setConsumerBehaviour(ConsumerBehaviourType consumerBehaviour) {
        this.consumerBehaviour = consumerBehaviour;
    }

    private CalculationMode calculationMode = CalculationMode.HEATING;

    public CalculationMode getCalculationMode() {
        return calculationMode;
    }

    public void setCalculationMode(CalculationMode calculationMode) {
        this.calculationMode = calculationMode;
    }

    /**
     * Holds only the end uses whose graphics initGraphicsUI created. Being an EnumMap, it is
     * iterated in EndUseType declaration order.
     */
    private Map<EndUseType, GraphicHistogram> histogramMap;

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        graphics.getVizualizationPanelController().preventSurfaceExport();

        histogramMap = new EnumMap<>(EndUseType.class);

        // HEATING and HEATING_AND_COOLING get heating graphics; COOLING and HEATING_AND_COOLING
        // get cooling graphics. The mode is read here, when the UI is built, not at run time.
        if (calculationMode == CalculationMode.HEATING || calculationMode == CalculationMode.HEATING_AND_COOLING) {
            GraphicHistogram heatingHistogram = new GraphicHistogram("Specific heating demand", "Specific heating demand",
                    "kWh/(m\u00B2\u00B7a)", 0, () -> getLocation());
            histogramMap.put(EndUseType.SPACE_HEATING, heatingHistogram);
            @SuppressWarnings("unchecked")
            Maps<WeldaNorBuilding> heatingMap = new MapsWeldaNorBuilding("Heating demand");
            heatingMap.initValues(heatingMap.getRaster(), 0, 1000, "Heating density", ENERGY_DENSITY_UNIT);
            heatingMap.initValues(heatingMap.getBuildingView(), 0, 300, "Heating demand", "kWh/(m\u00B2\u00B7a)");
            heatingMap.initDensity("Heating density", ENERGY_DENSITY_UNIT, 1, 100, 200, 400, 1000);
            // The map value is the annual demand. In the building view it is divided by heated
            // area: 15000 kWh over 100 m² gives 150 kWh/(m²·a) on the 0–300 scale.
            heatingMap.setValueFunction(bdg -> (double) bdg.getEndUseMap().get(EndUseType.SPACE_HEATING).getEnergyDemand());
            heatingMap.getBuildingView().setScaling(bdg -> 1. / bdg.getPhysicsProperties().getHeatedArea()); // kWh per m²
                                                                                                             // of heated area
            heatingMap.getRaster().setScaling(bdg -> 10.);
            heatingMap.getDensity().setScaling(b -> 10.);
            heatingMap.views(v -> v.setGradient(ColorGradient.AUTUMN));
            // This must follow the views(...) call above, which sets AUTUMN on every view; this
            // call then replaces it for the building view only.
            heatingMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);

            graphics.getMapController().addGraphic(heatingMap);
        }
        if (calculationMode == CalculationMode.HEATING_AND_COOLING || calculationMode == CalculationMode.COOLING) {
            GraphicHistogram coolingHistogram = new GraphicHistogram("Specific cooling demand", "Specific cooling demand",
                    "kWh/(m\u00B2\u00B7a)", 0, () -> getLocation());
            histogramMap.put(EndUseType.SPACE_COOLING, coolingHistogram);
            @SuppressWarnings("unchecked")
            Maps<WeldaNorBuilding> coolingMap = new MapsWeldaNorBuilding("Cooling demand");
            coolingMap.initValues(coolingMap.getRaster(), 0, 1000, "Cooling density", ENERGY_DENSITY_UNIT);
            coolingMap.initValues(coolingMap.getBuildingView(), 0, 300, "Cooling demand", "kWh/(m\u00B2\u00B7a)");
            coolingMap.initDensity("Cooling density", ENERGY_DENSITY_UNIT, 1, 100, 200, 400, 1000);
            coolingMap.setValueFunction(bdg -> (double) bdg.getEndUseMap().get(EndUseType.SPACE_COOLING).getEnergyDemand());
            coolingMap.getBuildingView().setScaling(bdg -> 1. / bdg.getPhysicsProperties().getHeatedArea()); // kWh per m²
                                                                                                             // of heated area
            coolingMap.getRaster().setScaling(b -> 10.);
            coolingMap.getDensity().setScaling(b -> 10.);
            coolingMap.views(v -> v.setGradient(ColorGradient.AUTUMN));
            coolingMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);
            graphics.getMapController().addGraphic(coolingMap);
        }
        // Histograms are registered only after both branches, so each created end use is added
        // exactly once.
        histogramMap.values().forEach(h -> graphics.getGraphicController().addGraphic(h));

    }

    @Override
    protected void display(WeldaNorModel result) {
        // Every building goes on the map, but only buildings with a positive heated area reach the
        // histograms; this avoids dividing by zero below.
        for (WeldaNorBuilding bdg : result.getWeldaNorBuildings()) {
            graphics.getMapController().addBuilding(bdg);
            double area = bdg.getPhysicsProperties().getHeatedArea();
            if (area > 0) {
                for (Map.Entry<EndUseType, GraphicHistogram> typeAndHistogram : histogramMap.entrySet()) {
                    Integer demand = energyDemand(bdg, typeAndHistogram.getKey());
                    if (demand != null)
                        add(typeAndHistogram.getValue(), demand / area, area);
                }
            }
        }
    }

    /**
     * Returns null when the end use or its demand is missing. The assert runs only when assertions
     * are enabled with -ea.
     */
    private Integer energyDemand(WeldaNorBuilding b, EndUseType endUseType) {
        assert b.getEndUseMap() != null;
        EndUse endUse = b.getEndUseMap().get(endUseType);
        if (endUse != null && endUse.getEnergyDemand() != null)
            return endUse.getEnergyDemand();
        else
            return null;
    }

    /**
     * There is one column per method below, in this order; a building without a heating or cooling
     * end use gives null in that column.
     */
    @Override
    public List<CSVData<WeldaNorBuilding>> buildingResults() {
        List<CSVData<WeldaNorBuilding>> result = new ArrayList<>();
        result.add(new CSVData<>("Heating demand [kWh/a]", bdg -> energyDemand(bdg, EndUseType.SPACE_HEATING)));
        result.add(new CSVData<>("Cooling demand [kWh/a]", bdg -> energyDemand(bdg, EndUseType.SPACE_COOLING)));
        result.add(new CSVData<>("Heated Area [m\u00B2]", bdg -> bdg.getPhysicsProperties().getHeatedArea()));
        return result;
    }

    public boolean isWriteInselModel() {
        return writeInselModel;
    }

    public void setWriteInselModel(boolean writeInselModel) {
        this.writeInselModel = writeInselModel;
    }
}
