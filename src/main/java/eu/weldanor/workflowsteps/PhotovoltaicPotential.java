/*
 * Estimates the photovoltaic potential of every boundary surface in a city model and writes
 * per-surface results to a semicolon-separated CSV file. For each model it first reads weather
 * data, an irradiance table and an optional investment function from model attributes, and derives
 * the flat-roof module orientation and irradiance. It then checks every surface of every building
 * against size, type, insolation and nominal-power rules, and stores building totals as
 * attributes. The same suitability, power and yield helpers feed maps, category charts and CSV
 * exports. Parameter setters recompute those graphics against the last displayed model.
 */
package eu.weldanor.workflowsteps;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.datamodel.attributes.BuildingAttribute;
import eu.weldanor.datamodel.utils.WeldaNorUtils;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicCategoriesOtherVariables;
import eu.weldanor.graphics.maps.GeometricDataBuildingForMaps;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsBoundarySurfaceUnit;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.irradiance.Orientation;
import eu.weldanor.irradiance.RadiationUtils;
import eu.weldanor.photovoltaic.HourlyPhotovoltaicProfileGenerator;
import eu.weldanor.photovoltaic.PhotovoltaicEconomics;
import eu.weldanor.photovoltaic.PhotovoltaicSystem;
import eu.weldanor.photovoltaics.PhotovoltaicInvestment;
import eu.weldanor.utils.CSVExport;
import eu.weldanor.utils.CalculationTask;
import eu.weldanor.utils.MD5;
import eu.weldanor.utils.UTF8WithBOM;
import eu.weldanor.utils.Utils;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.Pane;

/**
 * Each input model is returned as the output after its buildings get PV attributes and the CSV
 * files are written. Calculation helpers read per-model state (irradiance table, flat-roof azimuth
 * and irradiance, shadow flag), so they give meaningful results only after
 * calculatePVPotentialAndExportResultsToCSV has run for a model.
 */
public class PhotovoltaicPotential extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {
    private static final String FINANCIAL_FEASIBILITY = "Financial feasibility";
    private static final String TECHNICAL_SUITABILITY = "Technical suitability";
    /**
     * Attribute name looked up first on the boundary surface and then on its parent building; its
     * value replaces the default module-to-surface ratio and is used as a fraction, not a
     * percentage.
     */
    private static final String MODULE_AREA_TO_ROOF_AREA = "moduleAreaToRoofArea";
    private static final String CSV_SEPARATOR = ";";
    private static final Logger LOGGER = Logger.getLogger(PhotovoltaicPotential.class.getName());
    /**
     * Fields printed with this locale use its decimal mark, so with a comma-decimal locale they
     * still don't clash with the semicolon separator.
     */
    private static final Locale LOCALE = Locale.getDefault();
    /**
     * Sum in MWh/a of potentialYieldMWh over the building's suitable surfaces; 0 when none is
     * suitable.
     */
    public static final BuildingAttribute<Float> POTENTIAL_YIELD = new BuildingAttribute<>(
            "PV_POTENTIAL_YIELD", Float.class, true);
    /**
     * Sum in kWp of the truncated nominal powers of the building's suitable surfaces.
     */
    public static final BuildingAttribute<Integer> POTENTIAL_NOMINAL_POWER = new BuildingAttribute<>(
            "PV_POTENTIAL_NOMINAL_POWER", Integer.class, true);

    /**
     * In m²; a surface qualifies only if its exterior area is strictly greater, so exactly 40 m²
     * is rejected.
     */
    private int minimumSurfaceArea = 40;
    /**
     * In degrees; a roof whose inclination, truncated to an int, is at most this value is treated
     * as flat. With 10, a tilt of 10.9° counts as flat and 11.0° as tilted.
     */
    private int maximumFlatRoofElevation = 10;
    /**
     * Compared with pvIrradiance × 8.76, which turns a mean W/m² into kWh/(m²·a): 126 W/m² gives
     * 1103.8 and passes, 125 W/m² gives 1095 and fails.
     */
    private int minimumRoofInsolation = 1100; // kWh/(m²·a)
    private int minimumFacadeInsolation = 800; // kWh/(m²·a)
    /**
     * Percentage applied in potentialYieldMWh and handed to the hourly profile generator.
     */
    private int performanceRatio = 85; // %
    /**
     * Percentage of module area converted into kWp: 100 m² of modules at 15 % give 15 kWp.
     */
    private int moduleEfficiency = 15; // %
    /**
     * Set per model from the latitude: 180 for latitude 0 or north, 0 for south.
     */
    private int moduleAzimuthOnFlatRoof; //degrees. 0 = North, 180 = South
    private int moduleTiltOnFlatRoof = 25; // degrees. 0 = Horizontal, 90 = Vertical
    /**
     * Default percentages of surface area covered by modules; moduleAreaToSurfaceArea picks one by
     * surface type, tilt and LOD unless a custom ratio attribute exists.
     */
    private int moduleAreaToFlatRoofArea = 30;
    private int moduleAreaToTiltedRoofArea = 40;
    private int moduleAreaToLOD1RoofArea = 15;
    private int moduleAreaToFacadeArea = 5;
    private boolean includeTiltedRoofs = true;
    private boolean includeFlatRoofs = true;
    private boolean includeFacades = false;
    /**
     * Flat roofs of LOD1 buildings are governed by this flag instead of includeFlatRoofs; tilted
     * LOD1 roofs still follow includeTiltedRoofs.
     */
    private boolean includeLOD1 = false;
    /**
     * The setter doesn't trigger a recomputation; the flag only matters during the next model run.
     */
    private boolean calculateHourlyValues = false;
    /**
     * One system is appended for every suitable surface written to the CSV, in the order surfaces
     * are processed.
     */
    private List<PhotovoltaicSystem> potentialPhotovoltaicSystems = new ArrayList<>();
    /**
     * Running totals increased by the map value functions as a side effect; resetCounters sets
     * them to 0 before each run and each recomputation.
     */
    IntegerProperty totalSuitableSurfaces = new SimpleIntegerProperty(0);
    IntegerProperty totalPotentialPower = new SimpleIntegerProperty(0);
    DoubleProperty totalPotentialYield = new SimpleDoubleProperty(0);
    private IrradianceTable irradianceTable;
    /**
     * Mean irradiance on a module facing moduleAzimuthOnFlatRoof at moduleTiltOnFlatRoof, taken
     * from the irradiance table; the base value for every flat roof.
     */
    private Float irradianceOnFlatRoofUnshadowedModules;
    /**
     * When true, flat-roof irradiance is scaled by each roof's own shadowing ratio in
     * pvIrradiance.
     */
    private boolean shadowsIncluded;
    private HourlyPhotovoltaicProfileGenerator hourlyProfileGenerator;
    /**
     * Null when the model has no investment function; then investment columns stay empty and the
     * financial feasibility map shows 0. Called with nominal power in kWp and yield in kWh/a.
     */
    private BiFunction<Float, Float, PhotovoltaicInvestment> getPhovoltaicInvestment;
    private List<Maps<BoundarySurfaceUnit>> allMaps;
    private GraphicCategories suitabilityGraph;
    private GraphicCategoriesOtherVariables nominalPowerGraph;
    private GraphicCategoriesOtherVariables yieldGraph;
    /**
     * Set by displayResults; while null, calculatePotential only resets the counters.
     */
    WeldaNorModel resultModel;

    /**
     * Models are processed lazily, one by one, as the returned stream is consumed.
     */
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) {
        return inputs.map(this::calculatePVPotentialAndExportResultsToCSV);
    }


    /**
     * Steps must run in this order: the per-model fields are set before the header and the
     * building rows read them, and the hourly generator must receive all systems before its total
     * is computed. The model is returned unchanged both on success and after a write failure.
     */
    private WeldaNorModel calculatePVPotentialAndExportResultsToCSV(WeldaNorModel model) {

        setProgress(0f);
        resetCounters();
        WeatherDataSet weatherData = model.getAttribute(WeatherProcessor.WEATHER_DATA_SET);

        irradianceTable = model.getAttribute(IrradianceProcessor.IRRADIANCE_TABLE);

        String radiationModelDescription = irradianceTable.getDescription();

        // Unchecked cast; a model without this attribute leaves the function null.
        getPhovoltaicInvestment = (BiFunction<Float, Float, PhotovoltaicInvestment>) model.getAttribute(PhotovoltaicEconomics.GET_PV_INVESTMENT);

        // Must come before the irradiance lookup below and before the header, which both use the
        // azimuth.
        this.moduleAzimuthOnFlatRoof = bestAzimuthOnFlatRoof(model.coordinates().getLatitude());
        // With the defaults in the northern hemisphere, this is the table's average for azimuth
        // 180° and tilt 25°.
        irradianceOnFlatRoofUnshadowedModules = irradianceTable.getAverageIrradiance(this.moduleAzimuthOnFlatRoof, this.moduleTiltOnFlatRoof);
        // Case-insensitive check, so a description such as "Tiled_SRA_run" matches through the
        // "tiled_sra" test.
        shadowsIncluded = radiationModelDescription.toLowerCase().endsWith("sra") || radiationModelDescription.toLowerCase().contains("tiled_sra");
        // Only a warning: facades are still evaluated when their flag is set.
        if (includeFacades && !shadowsIncluded) {
            LOGGER.warning("Facade PV potential should be used with SRA");
        }

        String cityGmlFileWithoutExtension = model.getName();


        // Both file names combine the model name and the radiation model description, so runs with
        // different radiation models write to different files.
        Path csvOutput = getLocation().resolve(cityGmlFileWithoutExtension + "_" + radiationModelDescription + "_pv_potential.csv");
        Path csvHourlyProduction = getLocation().resolve(cityGmlFileWithoutExtension + "_" + radiationModelDescription + "_pv_hourly_production.csv");

        // A new generator per model keeps earlier models' systems out of this model's hourly
        // total; it has to exist before the building loop adds systems to it.
        hourlyProfileGenerator = new HourlyPhotovoltaicProfileGenerator(weatherData, getPerformanceRatio(), globalCachePath("irradiances"));
        // try-with-resources closes the writer even when writing throws; IOExceptions from
        // opening, writing the hourly file or saving land in the catch below.
        try (PrintWriter outWriter = new UTF8WithBOM(csvOutput)) {

            // A missing economics description prints as an empty string instead of "null".
            String economicsDescription = Objects.toString(model.getAttribute(PhotovoltaicEconomics.DESCRIPTION), "");
            writeHeaderToCSV(radiationModelDescription, economicsDescription, weatherData, outWriter);

            float totalMWhFromYearly = 0f;
            for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
                // Sum in MWh/a of the yields of all suitable surfaces, later compared with the
                // hourly total.
                totalMWhFromYearly += calculateBuildingPotentialAndWriteToCSV(outWriter, building);
            }

            if (isCalculateHourlyValues()) {
                // Progress updates are passed through while the hourly file is written; the
                // returned total is in MWh/a.
                double totalMWhFromHourly = hourlyProfileGenerator.saveHourlyValuesAndCalculateTotal(csvHourlyProduction, this::setProgress);
                compareBothYields(totalMWhFromYearly, totalMWhFromHourly);
            }

            LOGGER.info(String.format("PV Potential analysis result file written to %s.", csvOutput));

        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, String.format("Writing result file to %s failed!", csvOutput), ex);
            // The model passes on without the hourly comparison; the finally block still sets
            // progress to 1.
            return model;
        } finally {
            setProgress(1f);
        }
        return model;
    }

    /**
     * Latitude exactly 0 counts as northern and gives 180 (south-facing).
     */
    private int bestAzimuthOnFlatRoof(double latitude) {
        if (latitude >= 0)
            return 180;
        else
            return 0;
    }

    /**
     * Difference relative to the yearly total: yearly 100 MWh/a and hourly 106 MWh/a give 0.06,
     * printed as 6.0 % and logged as a warning because it exceeds 5 %. A yearly total of 0 gives
     * NaN (info) or infinity (warning).
     */
    private void compareBothYields(float totalMWhFromYearly, double totalMWhFromHourly) {
        double relativeDifference = (totalMWhFromHourly-totalMWhFromYearly)/totalMWhFromYearly;
        String comparisonBetweenYields = String.format("Potential yield from yearly analysis : %.1fMWh/a. Hourly analysis : %.1fMWh/a. Difference : %.1f%%",
                totalMWhFromYearly, totalMWhFromHourly, relativeDifference*100);
        if(Math.abs(relativeDifference*100) > 5){
            LOGGER.warning(comparisonBetweenYields);
        }else{
            LOGGER.info(comparisonBetweenYields);
        }
        
    }

    /**
     * Called at the start of each model run and each recomputation, because the map value
     * functions only add to these totals.
     */
    private void resetCounters() {
        totalSuitableSurfaces.set(0);
        totalPotentialPower.set(0);
        totalPotentialYield.set(0);
    }

    /**
     * Writes key;value lines describing inputs and parameters, then the column titles and a units
     * row. In each format, "%1$s" repeats the first argument, the separator, so a latitude line
     * becomes "Latitude;48.78;°".
     */
    private void writeHeaderToCSV(String radiationModelDescription, String economicsDescription, WeatherDataSet weatherData, PrintWriter outWriter) {
        outWriter.println("WeldaNor PV potential analysis");
        outWriter.println();
        outWriter.printf("Data source%s%s%n", CSV_SEPARATOR, weatherData.getGlobalHorizontalIrradiance().getDataSource());
        outWriter.printf("Location%s%s%n", CSV_SEPARATOR, weatherData.getLocation());
        outWriter.printf(LOCALE, "Latitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherData.getLatitude());
        outWriter.printf(LOCALE, "Longitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherData.getLongitude());
        outWriter.printf("Radiation model%s%s%n", CSV_SEPARATOR, radiationModelDescription);
        // Resolution and max-tilt lines are written only when the table reports a positive azimuth
        // resolution.
        if (irradianceTable.getAzimuthResolution() > 0){
            outWriter.printf("Irradiance azimuth resolution%s%d%1$s°%n", CSV_SEPARATOR, irradianceTable.getAzimuthResolution());
            outWriter.printf("Irradiance tilt resolution%s%d%1$s°%n", CSV_SEPARATOR, irradianceTable.getTiltResolution());
            outWriter.printf("Max tilt%s%d%1$s°%n", CSV_SEPARATOR, irradianceTable.getMaxTilt());
        }
        outWriter.printf("Include Tilted Roofs?%s%s%n", CSV_SEPARATOR, isIncludeTiltedRoofs());
        outWriter.printf("Include Flat Roofs?%s%s%n", CSV_SEPARATOR, isIncludeFlatRoofs());
        outWriter.printf("Include Facades?%s%s%n", CSV_SEPARATOR, isIncludeFacades());
        outWriter.printf("Include LOD1?%s%s%n", CSV_SEPARATOR, isIncludeLOD1());
        outWriter.printf("Max flat roof elevation%s%d%1$s°%n", CSV_SEPARATOR, getMaximumFlatRoofElevation());
        outWriter.printf("Min surface area%s%d%1$sm²%n", CSV_SEPARATOR, getMinimumSurfaceArea());
        outWriter.printf("Min roof insolation%s%d%1$skWh/(m²·a)%n", CSV_SEPARATOR, getMinimumRoofInsolation());
        outWriter.printf("Min facade insolation%s%d%1$skWh/(m²·a)%n", CSV_SEPARATOR, getMinimumFacadeInsolation());
        outWriter.printf("Module area to flat roof area%s%d%1$s%%%n",CSV_SEPARATOR, getModuleAreaToFlatRoofArea());
        outWriter.printf("Module area to tilted roof area%s%d%1$s%%%n",CSV_SEPARATOR, getModuleAreaToTiltedRoofArea());
        outWriter.printf("Module area to LOD1 roof area%s%d%1$s%%%n",CSV_SEPARATOR, getModuleAreaToLOD1RoofArea());
        outWriter.printf("Module area to facade area%s%d%1$s%%%n",CSV_SEPARATOR, getModuleAreaToFacadeArea());
        outWriter.printf("Module efficiency%s%d%1$s%%%n",CSV_SEPARATOR, getModuleEfficiency());
        outWriter.printf("Performance Ratio%s%d%1$s%%%n",CSV_SEPARATOR, getPerformanceRatio());
        outWriter.printf("Module azimuth on flat roof%s%d%1$s°%n", CSV_SEPARATOR, moduleAzimuthOnFlatRoof);
        outWriter.printf("Module tilt on flat roof%s%d%1$s°%n", CSV_SEPARATOR, getModuleTiltOnFlatRoof());
        outWriter.printf("%n");
        // Printed as given; it may hold several lines of its own.
        outWriter.print(economicsDescription);
        outWriter.printf("%n");
        outWriter.printf("WeldaNor version%s%s%n", CSV_SEPARATOR, Utils.getApplicationVersion());
        // Local time when the header is written.
        outWriter.printf("Created at%s%s%n", CSV_SEPARATOR, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        outWriter.printf("Cache version%s%d%n", CSV_SEPARATOR, getCacheVersion());
        outWriter.printf("%n");
        outWriter.printf("Irradiance on unshadowed tilted modules on flat roof%s%.1f%1$sW/m²%n", CSV_SEPARATOR, irradianceOnFlatRoofUnshadowedModules);
        // Calculation time is converted from milliseconds to seconds.
        outWriter.printf("Calculation time %s%.2f%1$ss%n", CSV_SEPARATOR, irradianceTable.getCalculationTime() / 1000f);
        outWriter.println();

        // Column titles must keep the order of the row format in
        // calculateBuildingPotentialAndWriteToCSV: 18 per-surface columns, 12 monthly irradiances,
        // then the investment columns and financial feasibility.
        outWriter.printf(
                        "Building ID%1$s" +
                        "Year%1$s" +
                        "Surface area to volume ratio%1$s" +
                        "MeanHeight%1$s" +
                        "BuildingSurface ID%1$s" +
                        "BuildingSurface Hash%1$s" +
                        "LOD%1$s" +
                        "Usage Code%1$s" +
                        "X-Coordinate%1$s" +
                        "Y-Coordinate%1$s" +
                        "Azimuth%1$s" +
                        "Tilt%1$s" +
                        "Area%1$s" +
                        "Module area/Surface area%1$s" +
                        "Irradiance in module plane%1$s" +
                        "PV potential nominal power%1$s" +
                        "PV potential yield%1$s" +
                        "PV specific yield%1$s" +
                        "January irradiance on roof plane%1$s" +
                        "February irradiance on roof plane%1$s" +
                        "March irradiance on roof plane%1$s" +
                        "April irradiance on roof plane%1$s" +
                        "May irradiance on roof plane%1$s" +
                        "June irradiance on roof plane%1$s" +
                        "July irradiance on roof plane%1$s" +
                        "August irradiance on roof plane%1$s" +
                        "September irradiance on roof plane%1$s" +
                        "October irradiance on roof plane%1$s" +
                        "November irradiance on roof plane%1$s" +
                        "December irradiance on roof plane%1$s" +
                        "Total investment%1$s" +
                        "Maintenance costs%1$s" +
                        "LCOE%1$s" +
                        "Net present value%1$s" +
                        "Internal rate of return%1$s" +
                        "Payback period%1$s" +
                        "Discounted payback period%1$s" +
                        "Financial feasibility%n",
                CSV_SEPARATOR);
        // One unit per title in the same order; "%%" prints a literal percent sign.
        outWriter.printf("[-]%1$s" +
                            "[-]%1$s" +
                            "[1/m]%1$s" +
                            "[m]%1$s" +
                            "[-]%1$s" +
                            "[-]%1$s" +
                            "[-]%1$s" +
                            "[-]%1$s" +
                            "[m]%1$s" +
                            "[m]%1$s" +
                            "[°]%1$s" +
                            "[°]%1$s" +
                            "[m²]%1$s" +
                            "[%%]%1$s" +
                            "[W/m²]%1$s" +
                            "[kWp]%1$s" +
                            "[MWh/a]%1$s" +
                            "[kWh/(kWp.a)]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[W/m²]%1$s" +
                            "[€]%1$s" +
                            "[€/a]%1$s" +
                            "[c€/kWh]%1$s" +
                            "[€]%1$s" +
                            "[%%]%1$s" +
                            "[a]%1$s" +
                            "[a]%1$s" +
                            "[0/1]%n",
                CSV_SEPARATOR);
    }

    /**
     * Writes one CSV row per suitable surface of the building, registers a PV system per row with
     * the hourly generator, and stores the summed power and yield as building attributes. A
     * building with no suitable surface gets 0 for both, writes no row and returns 0.
     */
    private float calculateBuildingPotentialAndWriteToCSV(PrintWriter outWriter, WeldaNorBuilding building) {
        String functionCode = building.getCityDoctorBuilding().getFunction();
        String yearAsString = Objects.toString(building.getYearOfConstruction(), "");
        Double surfaceAreaToVolumeRatio = building.getPhysicsProperties().getSurfaceAreaToVolumeRatio();
        String surfaceAreaToVolumeAsString = Objects.nonNull(surfaceAreaToVolumeRatio) ?
                String.format("%.3f", surfaceAreaToVolumeRatio) : "";

        float buildingPotentialYield = 0;
        int buildingPotentialNominalPower = 0;
        Double height = null;
        // LOD1 buildings use the mean height; other buildings use the mean of ridge and eaves
        // height (ridge 12 m and eaves 8 m give 10 m). If either is missing, the column stays
        // empty.
        if (building.getUsedLod() == Geometry.LOD.LOD1) {
            height = building.getSpatialProperties().getMeanHeight();
        } else {
            Double rH = building.getSpatialProperties().getRidgeHeight();
            Double eH = building.getSpatialProperties().getEavesHeight();
            if (rH != null && eH != null) {
                height = (rH + eH) * 0.5;
            }
        }
        String heightAsString = Objects.nonNull(height) ? String.format("%.3f", height) : "";
        Coord3 center = building.getSpatialProperties().getCenterGeoCoordinates();
        String buildingId = building.getGmlId();
        for (BoundarySurfaceUnit bsu : building.getBoundarySurfaceUnits()) {
            if (isSuitableForPV(bsu)) {
                String bsuId = WeldaNorUtils.getBoundarySurfaceUnitId(bsu);
                String polyId = WeldaNorUtils.getPolygonIdForBoundarySurfaceUnit(bsu);
                // Hash of the polygon id, written as a numeric identifier for the surface.
                long surfaceHash = MD5.unsignedIntMD5Hash(polyId);

                int potentialNominalPower = potentialNominalPower(bsu);
                Orientation orientation;
                // Same flat/tilted split as pvIrradiance: tilted surfaces keep their own
                // orientation, flat ones get the flat-roof module orientation.
                if (bsu.getInclination().intValue() > this.maximumFlatRoofElevation){
                    orientation = new Orientation(bsu.getAzimuth(), bsu.getInclination());
                }else{
                    orientation = new Orientation(moduleAzimuthOnFlatRoof, getModuleTiltOnFlatRoof());
                }
                PhotovoltaicSystem potentialSystem = new PhotovoltaicSystem(orientation, potentialNominalPower);
                potentialPhotovoltaicSystems.add(potentialSystem);
                hourlyProfileGenerator.add(potentialSystem);
                float potentialYield = potentialYieldMWh(bsu);
                buildingPotentialYield += potentialYield;
                buildingPotentialNominalPower += potentialNominalPower;
                // Specific yield in kWh/kWp: 6.5 MWh/a on 6 kWp gives 1083. isSuitableForPV
                // already requires a power above 0, so the division is never by zero.
                float specificYield = potentialYield * 1000 / potentialNominalPower;

                String pvInvestmentDescription;
                if (this.getPhovoltaicInvestment == null){
                    pvInvestmentDescription = "";
                } else {
                    // Yield is converted from MWh to kWh for the investment function; the
                    // separator literal matches CSV_SEPARATOR.
                    pvInvestmentDescription = getPhovoltaicInvestment.apply((float) potentialNominalPower, potentialYield * 1000).getCSVDescription(";");
                }
                    // Plain "%s" and "%d" specifiers take the arguments in order, while "%2$s"
                    // reuses the separator each time. The monthly values go through
                    // String.valueOf, so they always use a dot, unlike the locale-formatted
                    // fields. An empty investment description leaves the last field empty.
                    outWriter.printf(LOCALE, "%s%s" + "%s%2$s" + "%s%2$s" + "%s%2$s%s%2$s" + "%d%2$s" + "%s%2$s" + "%s%2$s" + "%.1f%2$s" + "%.1f%2$s" + "%.1f%2$s" + "%.1f%2$s" + "%.1f%2$s" +
                                    "%.2f%2$s" + "%.1f%2$s" + "%d%2$s" + "%.2f%2$s" + "%.0f%2$s" + "%s%2$s" + "%s%n",
                            buildingId,
                            CSV_SEPARATOR,
                            yearAsString,
                            surfaceAreaToVolumeAsString,
                            heightAsString,
                            bsuId,
                            surfaceHash,
                            building.getUsedLod(),
                            functionCode,
                            center.getX(),
                            center.getY(),
                            bsu.getAzimuth(),
                            bsu.getInclination(),
                            bsu.getExteriorSurfaceArea(),
                            moduleAreaToSurfaceArea(bsu) * 100,
                            pvIrradiance(bsu),
                            potentialNominalPower,
                            potentialYield,
                            specificYield,
                            bsu.getShortWaveIrradiance().stream().map(String::valueOf).collect(Collectors.joining(CSV_SEPARATOR)),
                            pvInvestmentDescription);

            }

        }
        // Attributes are overwritten on every run, so they reflect the latest parameters and
        // model.
        building.setAttribute(POTENTIAL_NOMINAL_POWER, buildingPotentialNominalPower);
        building.setAttribute(POTENTIAL_YIELD, buildingPotentialYield);
        return buildingPotentialYield;
    }

    /**
     * A surface is suitable for PV if it is large enough, of an included surface type,
     * receives enough irradiation and allows a positive nominal power.
     *
     * @param bsu The analysed BoundarySurfaceUnit
     * @return true iff the BoundarySurfaceUnit is suitable for PV.
     */
    private boolean isSuitableForPV(BoundarySurfaceUnit bsu) {
        // The cheap area check runs first and short-circuits the rest. The power test excludes
        // surfaces whose truncated kWp is 0: a 45 m² facade with the default 5 % ratio gives 45 ×
        // 0.05 × 15/100 = 0.34, so 0 kWp, and is rejected.
        return isBigEnoughForPV(bsu)
                && isOnAdequateSurfaceType(bsu)
                && getsEnoughInsolation(bsu)
                && (potentialNominalPower(bsu) > 0);
    }

    /**
     * The LOD comes from the parent building's geometry. Only roofs and walls can be adequate; any
     * other surface type stays false.
     */
    private boolean isOnAdequateSurfaceType(BoundarySurfaceUnit bsu) {
        boolean adequate = false;

        AbstractBuilding building = bsu.getBoundarySurface().getParent();
        Geometry.LOD lod = building.getGeometry().getLod();
        switch (bsu.getBoundarySurfaceType()) {
            case ROOF:
                // The inclination is truncated before comparing, as in every other flat/tilted
                // test in this class.
                if (bsu.getInclination().intValue() > maximumFlatRoofElevation) {
                    adequate = includeTiltedRoofs;
                } else {
                    if(lod == Geometry.LOD.LOD1) adequate = includeLOD1;
                    else adequate = includeFlatRoofs;
                }
                break;
            case WALL:
                adequate = includeFacades;
                break;
            default:
                break;
        }
        return adequate;
    }

    /**
     * 8.76 converts a mean power density in W/m² into kWh/(m²·a), because a year has 8760 hours.
     * Walls are tested against the facade threshold and all other types against the roof
     * threshold.
     */
    private boolean getsEnoughInsolation(BoundarySurfaceUnit bsu) {
        if (bsu.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL) {
            return pvIrradiance(bsu) * 8.76f > minimumFacadeInsolation;
        } else {
            return pvIrradiance(bsu) * 8.76f > minimumRoofInsolation;
        }
    }

    /**
     * Truncated to whole kWp: a 70 m² flat roof at 30 % and 15 % efficiency gives 3.15, stored as
     * 3.
     */
    private int potentialNominalPower(BoundarySurfaceUnit bsu) {
        double potentialArea = moduleAreaToSurfaceArea(bsu) * bsu.getExteriorSurfaceArea();
        return (int) (potentialArea * moduleEfficiency / 100.0);
    }

    /**
     * A custom ratio on the surface wins over one on the building, which wins over the defaults.
     * Custom values are used as fractions (0.5 means 50 %), while the defaults are percentages
     * divided by 100.
     */
    private double moduleAreaToSurfaceArea(BoundarySurfaceUnit bsu) {
        Double customRatio = bsu.getBoundarySurface().getDoubleAttribute(MODULE_AREA_TO_ROOF_AREA);
        if (customRatio != null){
            return customRatio;
        }
        AbstractBuilding building = bsu.getBoundarySurface().getParent();
        customRatio = building.getDoubleAttribute(MODULE_AREA_TO_ROOF_AREA);
        if (customRatio != null) {
            return customRatio;
        }
        Geometry.LOD lod = building.getGeometry().getLod();
        switch (bsu.getBoundarySurfaceType()) {
            case ROOF:
                if (bsu.getInclination().intValue() > maximumFlatRoofElevation){
                    return moduleAreaToTiltedRoofArea / 100.0;
                }
                if(lod == Geometry.LOD.LOD1){
                    return moduleAreaToLOD1RoofArea / 100.0;
                }
                return moduleAreaToFlatRoofArea / 100.0;
            case WALL:
                return moduleAreaToFacadeArea / 100.0;
            default:
                // Any other surface type gets no module area and so 0 kWp.
                return 0.0;
        }
    }

    /**
     * The irradiance used for the calculations. Tilted surfaces use their own irradiance.
     * Flat roofs use the irradiance on tilted modules, reduced by the roof's shadowing ratio
     * if shadows are included in the radiation model.
     *
     * @param bsu the analysed BoundarySurfaceUnit
     * @return the irradiation used for the calculations
     */
    private float pvIrradiance(BoundarySurfaceUnit bsu) {
        // Tilted surfaces use the yearly average of their own monthly irradiance values.
        if (bsu.getInclination().intValue() > maximumFlatRoofElevation) {
            return RadiationUtils.getYearlyAverageFromMonthlyValues(bsu.getShortWaveIrradiance());
        }

        if (shadowsIncluded) {
            float irradianceOnShadowedRoof = RadiationUtils.getYearlyAverageFromMonthlyValues(bsu.getShortWaveIrradiance());
            float irradianceOnUnshadowedRoof = irradianceTable.getAverageIrradiance(bsu.getAzimuth(), bsu.getInclination());
            // The shadowing ratio is capped at 1, so a shadow model can't raise a roof above the
            // unshadowed value. Shadowed 90 W/m² against unshadowed 120 W/m² gives 0.75, and 140
            // W/m² on the modules becomes 105 W/m².
            float shadowingRatio = Math.min(irradianceOnShadowedRoof / irradianceOnUnshadowedRoof, 1.0f);
            return irradianceOnFlatRoofUnshadowedModules * shadowingRatio;
        }

        return irradianceOnFlatRoofUnshadowedModules;
    }

    private float potentialYieldMWh(BoundarySurfaceUnit bsu) {
        // kWp × W/m² × 8.76/1000 × PR gives MWh/a: 6 kWp at 130 W/m² with 85 % gives 6 × 130 ×
        // 0.00876 × 0.85 ≈ 5.81 MWh/a.
        return potentialNominalPower(bsu) * pvIrradiance(bsu) * 0.00876f * performanceRatio / 100;
    }

    private boolean isBigEnoughForPV(BoundarySurfaceUnit bsu) {
        // Strict comparison, so a surface of exactly the minimum area is rejected.
        return bsu.getExteriorSurfaceArea() > minimumSurfaceArea;
    }

    public int getMinimumSurfaceArea() {
        return minimumSurfaceArea;
    }

    /**
     * Like the other parameter setters, this recomputes only when the value actually changes;
     * without a displayed model the recomputation only resets the counters.
     */
    public void setMinimumSurfaceArea(int minRoofArea) {
        if (minRoofArea != getMinimumSurfaceArea()) {
            this.minimumSurfaceArea = minRoofArea;
            calculatePotential();
        }
    }

    public int getMinimumRoofInsolation() {
        return minimumRoofInsolation;
    }

    public void setMinimumRoofInsolation(int minimumInsolation) {
        if (minimumInsolation != getMinimumRoofInsolation()) {
            this.minimumRoofInsolation = minimumInsolation;
            calculatePotential();
        }
    }

    public int getMaximumFlatRoofElevation() {
        return maximumFlatRoofElevation;
    }

    public void setMaximumFlatRoofElevation(int maxFlatRoofElevation) {
        if(maxFlatRoofElevation != getMaximumFlatRoofElevation()){
            this.maximumFlatRoofElevation = maxFlatRoofElevation;
            calculatePotential();
        }
    }

    public int getPerformanceRatio() {
        return performanceRatio;
    }

    public void setPerformanceRatio(int performanceRatio) {
        if(performanceRatio != getPerformanceRatio()){
            this.performanceRatio = performanceRatio;
            calculatePotential();
        }
    }

    public int getModuleEfficiency() {
        return moduleEfficiency;
    }

    public void setModuleEfficiency(int moduleEfficiency) {
        if(moduleEfficiency != getModuleEfficiency()){
            this.moduleEfficiency = moduleEfficiency;
            calculatePotential();
        }
    }

    public int getModuleTiltOnFlatRoof() {
        return moduleTiltOnFlatRoof;
    }

    public void setModuleTiltOnFlatRoof(int moduleTiltOnFlatRoof) {
        if(moduleTiltOnFlatRoof != getModuleTiltOnFlatRoof()) {
            // The flat-roof irradiance is refreshed from the new tilt argument before
            // calculatePotential runs, so the recomputation uses the matching value. Before any
            // model has been processed there is no table, and the next run recomputes the value
            // anyway.
            if (irradianceTable != null)
                irradianceOnFlatRoofUnshadowedModules = irradianceTable.getAverageIrradiance(this.moduleAzimuthOnFlatRoof, moduleTiltOnFlatRoof);

            this.moduleTiltOnFlatRoof = moduleTiltOnFlatRoof;
            calculatePotential();
        }
    }

    public int getModuleAreaToFlatRoofArea() {
        return moduleAreaToFlatRoofArea;
    }

    public void setModuleAreaToFlatRoofArea(int moduleAreaToFlatRoofArea) {
        if(moduleAreaToFlatRoofArea != getModuleAreaToFlatRoofArea()) {
            this.moduleAreaToFlatRoofArea = moduleAreaToFlatRoofArea;
            calculatePotential();
        }
    }

    public int getModuleAreaToTiltedRoofArea() {
        return moduleAreaToTiltedRoofArea;
    }

    public void setModuleAreaToTiltedRoofArea(int moduleAreaToTiltedRoofArea) {
        if(moduleAreaToTiltedRoofArea != getModuleAreaToTiltedRoofArea()) {
            this.moduleAreaToTiltedRoofArea = moduleAreaToTiltedRoofArea;
            calculatePotential();
        }
    }

    public int getModuleAreaToLOD1RoofArea() {
        return moduleAreaToLOD1RoofArea;
    }

    public void setModuleAreaToLOD1RoofArea(int moduleAreaToLOD1RoofArea) {
        if(moduleAreaToLOD1RoofArea != getModuleAreaToLOD1RoofArea()) {
            this.moduleAreaToLOD1RoofArea = moduleAreaToLOD1RoofArea;
            calculatePotential();
        }
    }

    public int getModuleAreaToFacadeArea() {
        return moduleAreaToFacadeArea;
    }

    public void setModuleAreaToFacadeArea(int moduleAreaToFacadeArea) {
        if(moduleAreaToFacadeArea != getModuleAreaToFacadeArea()) {
            this.moduleAreaToFacadeArea = moduleAreaToFacadeArea;
            calculatePotential();
        }
    }

    public boolean isIncludeTiltedRoofs() {
        return includeTiltedRoofs;
    }

    public void setIncludeTiltedRoofs(boolean includeTiltedRoofs) {
        if(includeTiltedRoofs != isIncludeTiltedRoofs()){
            this.includeTiltedRoofs = includeTiltedRoofs;
            calculatePotential();
        }
    }

    public boolean isIncludeFlatRoofs() {
        return includeFlatRoofs;
    }

    public void setIncludeFlatRoofs(boolean includeFlatRoofs) {
        if(includeFlatRoofs != isIncludeFlatRoofs()) {
            this.includeFlatRoofs = includeFlatRoofs;
            calculatePotential();
        }
    }

    public boolean isIncludeFacades() {
        return includeFacades;
    }

    public void setIncludeFacades(boolean includeFacades) {
        if(includeFacades != isIncludeFacades()){
            this.includeFacades = includeFacades;
            calculatePotential();
        }
    }

    public boolean isIncludeLOD1() {
        return includeLOD1;
    }

    public void setIncludeLOD1(boolean includeLOD1) {
        if(includeLOD1 != isIncludeLOD1()){
            this.includeLOD1 = includeLOD1;
            calculatePotential();
        }
    }

    public boolean isCalculateHourlyValues() {
        return calculateHourlyValues;
    }

    /**
     * Unlike the other setters, this one triggers no recomputation.
     */
    public void setCalculateHourlyValues(boolean calculateHourlyValues) {
        this.calculateHourlyValues = calculateHourlyValues;
    }



    /**
     * Refreshes the maps and charts of the displayed model after a parameter change. Counters are
     * reset first because the map value functions add to them. Map values are recomputed for
     * roofs, and for walls only when facades are included. Then every raster and density is
     * recalculated, and the charts are cleared and refilled from the suitable surfaces.
     */
    private void calculatePotential(){
        resetCounters();
        if(this.resultModel != null){
            resultModel.getWeldaNorBuildings().stream()
                    .flatMap(b -> b.getBoundarySurfaceUnits().stream())
                    .filter(bsu -> bsu.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.ROOF ||
                            (isIncludeFacades() && bsu.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL))
                    .forEach(bsu ->{
                        for(Maps<BoundarySurfaceUnit> m: allMaps) {
                            // Surfaces whose building has no geometry data in this map are
                            // skipped.
                            String buildingId = m.getComputationIdsToBuildingIds().get(bsu.getBoundarySurface().getGmlId());
                            GeometricDataBuildingForMaps geomData = m.getGeomDataMap().get(buildingId);
                            if(geomData != null) {
                                // The value from the map's value action is stored under the
                                // surface's gml id.
                                geomData.setValue(bsu.getBoundarySurface().getGmlId(), CalculationTask.secureLaunch(m.getValuesAction(), bsu));
                            }
                        }
                    });
            for(Maps<BoundarySurfaceUnit> map: allMaps) {
                // Views are marked uncalculated so they redraw with the new values.
                map.views(v -> v.setCalculated(false));
                map.getRaster().calculate();
                map.getDensity().calculate();
            }
            // Charts are cleared before refilling; otherwise each recomputation would add the
            // surfaces again.
            for(GraphicCategories g: new GraphicCategories[]{suitabilityGraph, nominalPowerGraph, yieldGraph}){
                g.getDataList().clear();
                g.resetGraphics();
            }
            // The building list is replaced by an empty one and rebuilt in the loop below.
            graphics.getGraphicController().setStringList(new ArrayList<>());
            resultModel.getWeldaNorBuildings().forEach(building -> {
                    graphics.getGraphicController().add(building.getGmlId());
                    building.getBoundarySurfaceUnits().stream().filter(this::isSuitableForPV).forEach(bsu -> {
                        String usage = building.getCityDoctorBuilding().getFunction();
                        add(suitabilityGraph, usage);
                        add(nominalPowerGraph, usage, potentialNominalPower(bsu));
                        add(yieldGraph, usage, potentialYieldMWh(bsu));
                    });
            });
            for(GraphicCategories g: new GraphicCategories[]{suitabilityGraph, nominalPowerGraph, yieldGraph}){
                g.refresh();
            }
        }


    }
    /**
     * Creates the three category charts and four maps and registers them with the graphics
     * controllers. Each map's value function recomputes suitability, power or yield from the
     * current parameters, and the first three also add to the running totals as a side effect.
     */
    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        suitabilityGraph = new GraphicCategories(TECHNICAL_SUITABILITY, "Usage", this::getLocation);
        nominalPowerGraph = new GraphicCategoriesOtherVariables("Potential Nominal Power", "Usage", "kWp", "Nominal Power", this::getLocation);
        yieldGraph = new GraphicCategoriesOtherVariables("Potential Yield", "Usage", "MWh/a", "Yield", this::getLocation);
        suitabilityGraph.disableAreaNumber();
        suitabilityGraph.disableCSVBuildingExport();
        Maps<BoundarySurfaceUnit> technicalFeasabilityMap = new MapsBoundarySurfaceUnit(TECHNICAL_SUITABILITY);
        Maps<BoundarySurfaceUnit> pvNominalPowerMap = new MapsBoundarySurfaceUnit("PV nominal power");
        Maps<BoundarySurfaceUnit> pvYieldMap = new MapsBoundarySurfaceUnit("PV energy yield");
        Maps<BoundarySurfaceUnit> financialFeasibility = new MapsBoundarySurfaceUnit(FINANCIAL_FEASIBILITY);
        // This order is also the order in which the maps are added to the map controller at the
        // end of this method.
        allMaps = Arrays.asList(pvNominalPowerMap, pvYieldMap, financialFeasibility, technicalFeasabilityMap);

        // Suitability is shown as a 0-to-1 value on both the raster and the building view.
        technicalFeasabilityMap.initValues(technicalFeasabilityMap.getRaster(), 0, 1, TECHNICAL_SUITABILITY, "");
        technicalFeasabilityMap.initValues(technicalFeasabilityMap.getBuildingView(), 0, 1, TECHNICAL_SUITABILITY, "");
        technicalFeasabilityMap.initDensity(TECHNICAL_SUITABILITY, "", 0.2, 0.3, 0.5, 1);
        // A surface counts as 1 if suitable and 0 otherwise; the total is only correct right after
        // resetCounters.
        technicalFeasabilityMap.setValueFunction(bsu -> {
            int suitable = isSuitableForPV(bsu) ? 1 : 0;
            totalSuitableSurfaces.set(totalSuitableSurfaces.get() + suitable);
            return (double) suitable;
        });
        technicalFeasabilityMap.getDensity().setScaling(BoundarySurfaceUnit::getExteriorSurfaceArea);
        technicalFeasabilityMap.getRaster().setScaling(BoundarySurfaceUnit::getExteriorSurfaceArea);
        technicalFeasabilityMap.views(v -> v.setGradient(ColorGradient.TRAFFICLIGHT));

        pvNominalPowerMap.initValues(pvNominalPowerMap.getRaster(), 0, 1, "PV potential nominal power density", "MWp/ha");
        pvNominalPowerMap.initValues(pvNominalPowerMap.getBuildingView(), 0, 25, "PV potential nominal power", "kWp");
        pvNominalPowerMap.initDensity("PV potential nominal power density", "MWp/ha", 0.2, 0.3, 0.5, 1);
        pvNominalPowerMap.setValueFunction(bsu -> {
            // Unsuitable surfaces count as 0 kWp, so they neither color the map nor raise the
            // total.
            final int potentialNominalPower = isSuitableForPV(bsu) ? potentialNominalPower(bsu) : 0;
            totalPotentialPower.set(totalPotentialPower.get()+potentialNominalPower);
            return (double) potentialNominalPower;
        });
        pvNominalPowerMap.getRaster().setScaling(b -> 10.0);
        pvNominalPowerMap.getDensity().setScaling(b -> 10.0);
        pvNominalPowerMap.views(v -> v.setGradient(ColorGradient.AUTUMN));

        pvYieldMap.initValues(pvYieldMap.getRaster(), 0, 1, "PV potential energy yield density", "MWh/(ha·a)");
        pvYieldMap.initValues(pvYieldMap.getBuildingView(), 0, 25, "PV potential energy yield", "MWh/a");
        pvYieldMap.initDensity("PV potential energy yield density", "MWh/(ha·a)", 0.2, 0.3, 0.5, 1);
        pvYieldMap.setValueFunction(bsu -> {
            // Unsuitable surfaces count as 0 MWh/a.
            final double potentialYield = isSuitableForPV(bsu) ? potentialYieldMWh(bsu) : 0;
            totalPotentialYield.set(totalPotentialYield.get() + potentialYield);
            return potentialYield;
        });
        pvYieldMap.getRaster().setScaling(b -> 10.0);
        pvYieldMap.getDensity().setScaling(b -> 10.0);
        pvYieldMap.views(v -> v.setGradient(ColorGradient.AUTUMN));

        financialFeasibility.initValues(financialFeasibility.getRaster(), 0, 1, FINANCIAL_FEASIBILITY, "");
        financialFeasibility.initValues(financialFeasibility.getBuildingView(), 0, 1, FINANCIAL_FEASIBILITY, "");
        financialFeasibility.initDensity(FINANCIAL_FEASIBILITY, "", 0.2, 0.3, 0.5, 1);
        financialFeasibility.setValueFunction(bsu -> {
            // Only the surface type and the presence of an investment function are checked here,
            // not area or insolation, so a surface can show as feasible without meeting the
            // suitability rules.
            if (isOnAdequateSurfaceType(bsu) && this.getPhovoltaicInvestment != null) {
                int potentialNominalPower = potentialNominalPower(bsu);
                float potentialYieldMWh = potentialYieldMWh(bsu);
                PhotovoltaicInvestment potentialPvSystem = this.getPhovoltaicInvestment.apply((float) potentialNominalPower, potentialYieldMWh * 1000);
                return potentialPvSystem.isFeasible() ? 1.0 : 0.0;
            }
            return 0.0;
        });
        financialFeasibility.getDensity().setScaling(BoundarySurfaceUnit::getExteriorSurfaceArea);
        financialFeasibility.getRaster().setScaling(BoundarySurfaceUnit::getExteriorSurfaceArea);
        financialFeasibility.views(v -> v.setGradient(ColorGradient.TRAFFICLIGHT));
        graphics.getGraphicController().addGraphic(suitabilityGraph, nominalPowerGraph,
                yieldGraph);
        for(Maps<BoundarySurfaceUnit> map: allMaps)
            graphics.getMapController().addGraphic(map);
    }

    /**
     * Map results are reset only when a graphics UI exists, since the maps are created in
     * initGraphicsUI.
     */
    @Override
    protected void resetResults() {
        super.resetResults();
        if (graphics != null) {
            for(Maps<BoundarySurfaceUnit> map: allMaps)
                map.reset();
        }
    }

    /**
     * Per-unit display does nothing; results are shown once per model in displayResults.
     */
    @Override
    protected void display(WeldaNorModel unitProcessed) {
    }

    /**
     * Stores the model so later parameter changes can recompute the graphics, adds buildings to
     * the maps and fills the charts from the suitable surfaces.
     */
    @Override
    protected void displayResults(WeldaNorModel model) {
        if (graphics != null) {
            resultModel = model;
            model.getWeldaNorBuildings().forEach(building -> graphics.getMapController().addBuilding(building));
            model.getWeldaNorBuildings().forEach(building -> {
                    graphics.getGraphicController().add(building.getGmlId());
                    // Same chart filling as in calculatePotential; each suitable surface adds one
                    // entry under its building's function code.
                    building.getBoundarySurfaceUnits().stream().filter(this::isSuitableForPV).forEach(bsu -> {
                        String usage = building.getCityDoctorBuilding().getFunction();
                        add(suitabilityGraph, usage);
                        add(nominalPowerGraph, usage, potentialNominalPower(bsu));
                        add(yieldGraph, usage, potentialYieldMWh(bsu));
                    });
            });
            // The model is registered for export only when a graphics UI exists.
            graphics.addToExport(model);
        }
    }



    /**
     * Building-level export columns computed from the current parameters. A building is "Yes" once
     * any surface is suitable. Power and yield are null when no surface is suitable, which keeps
     * that case apart from a suitable total of 0.
     */
    @Override
    public List<CSVExport.CSVData<WeldaNorBuilding>> buildingResults() {
        List<CSVExport.CSVData<WeldaNorBuilding>> result = new ArrayList<>();
        result.add(new CSVExport.CSVData<>("Suitability", bdg -> {
            for (BoundarySurfaceUnit bsu: bdg.getBoundarySurfaceUnits()) {
                if (isSuitableForPV(bsu)) {
                    return "Yes";
                }
            }
            return "No";
        }));
        result.add(new CSVExport.CSVData<>("PV Potential Nominal Power [kWp]", bdg -> {
            int pot = 0;
            boolean isSuitable = false;
            for (BoundarySurfaceUnit bsu: bdg.getBoundarySurfaceUnits()) {
                if (isSuitableForPV(bsu)) {
                    isSuitable = true;
                    pot += potentialNominalPower(bsu);
                }
            }
            return isSuitable ? pot : null;
        }));
        result.add(new CSVExport.CSVData<>("PV Potential Yield [MWh/a]", bdg -> {
            float yield = 0;
            boolean isSuitable = false;
            for (BoundarySurfaceUnit bsu: bdg.getBoundarySurfaceUnits()) {
                if (isSuitableForPV(bsu)) {
                    isSuitable = true;
                    yield += potentialYieldMWh(bsu);
                }
            }
            return isSuitable ? yield : null;
        }));
        return result;
    }



    /**
     * Surface-level export columns; power and yield are null for unsuitable surfaces.
     */
    @Override
    public List<CSVExport.CSVData<BoundarySurfaceUnit>> surfaceResults() {
        List<CSVExport.CSVData<BoundarySurfaceUnit>> result = new ArrayList<>();
        result.add(new CSVExport.CSVData<>("Suitability", bsu -> isSuitableForPV(bsu) ? "Yes" : "No"));
        result.add(new CSVExport.CSVData<>("PV Potential Nominal Power [kWp]", bsu -> isSuitableForPV(bsu) ? potentialNominalPower(bsu) : null));
        result.add(new CSVExport.CSVData<>("PV Potential Yield [MWh/a]", bsu -> isSuitableForPV(bsu) ? potentialYieldMWh(bsu) : null));
        return result;
    }

    /**
     * A new parameters pane is built on every call.
     */
    public Optional<Pane> createSpecialParametersGui() {
        return Optional.of(new PhotovoltaicPotentialSpecialParametersGui(this));
    }

    public boolean shallDisplayPropertySheet() {
        return false;
    }

    public int getMinimumFacadeInsolation() {
        return minimumFacadeInsolation;
    }

    /**
     * Changing the facade threshold recomputes the graphics like the roof threshold does.
     */
    public void setMinimumFacadeInsolation(int minimumFacadeInsolation) {
        if(getMinimumFacadeInsolation() != minimumFacadeInsolation){
            this.minimumFacadeInsolation = minimumFacadeInsolation;
            calculatePotential();
        }
    }
}
