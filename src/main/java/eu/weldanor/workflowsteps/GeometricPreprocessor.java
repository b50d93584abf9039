/*
 * Computes the geometric properties of each incoming building and filters out the buildings that
 * cannot be processed. The stream step drops buildings already flagged with an error and runs
 * facade and geometry calculations on each remaining building. It writes the results into the
 * building's spatial and physics properties, but only where no value is already set. Buildings are
 * excluded when any step throws or when the stored gross volume is not above the minimum. The
 * graphics methods build charts and maps once, display feeds each processed building into them,
 * and the two result methods define CSV columns that read back the stored values.
 */
package eu.weldanor.workflowsteps;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.Geometry.LOD;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.charts.GraphicRadar;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;
import eu.weldanor.preprocessing.geometry.FacadeCalculator;
import eu.weldanor.preprocessing.geometry.GeometryCalculator;
import eu.weldanor.preprocessing.geometry.GeometryCalculator.BuildingHeights;
import eu.weldanor.preprocessing.geometry.GeometryCalculator.BuildingVolume;
import eu.weldanor.utils.CSVExport.CSVData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The Class GeometricPreprocessor.
 * 
 * Calculates the geometrical properties of a given building and stores them in
 * the physics and spatial properties of the WeldaNorBuilding.
 */
public class GeometricPreprocessor
    extends WorkflowStepWithWeldaNorGraphics<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {

  /**
   * Passed once, together with every CityDoctor building of the model, to the single
   * FacadeCalculator shared by all buildings in the stream.
   */
  private static final int NEIGHBOUR_BUILDINGS_COUNT_FOR_OCCLUSION = 30;

  private static final String SURFACE_AREA_TO_VOLUME_RATIO = "Surface area to volume ratio";
  private static final String BUILDING_HEIGHT = "Building height";
  /**
   * The volume check uses "<=", so a gross volume of exactly 0.0 m³ is excluded as well as any
   * negative one.
   */
  private static final double MINIMUM_VOLUME = 0.0;
  private static final String EXCLUSION_REASON_VOLUME =
      "Building volume is smaller than required (" + MINIMUM_VOLUME + " m³)";

  private GraphicHistogram surfaceAreaHistogram;
  private GraphicHistogram heightHistogram;
  private GraphicCategories roofGraph;
  private GraphicRadar directionGraph;

  /**
   * The returned stream is lazy, so the calculations run only as a downstream operation pulls each
   * building. Each building either passes both filters or is excluded from the model and dropped.
   */
  protected Stream<WeldaNorBuilding> stream(final Stream<WeldaNorBuilding> inputs)
      throws Exception {
    final WeldaNorModel model = higherWorkflowCurrentItem();
    final FacadeCalculator facadeCalculator =
        new FacadeCalculator(model.getCityDoctorBuildings(), NEIGHBOUR_BUILDINGS_COUNT_FOR_OCCLUSION);

    // Buildings already marked with a processing error are skipped before any geometry work is
    // done on them.
    return inputs.filter(WeldaNorBuilding::noProcessingError).filter(weldaNorBuilding -> {
      try {
        final AbstractBuilding cityDoctorBuilding = weldaNorBuilding.getCityDoctorBuilding();
        final LOD usedLod = weldaNorBuilding.getUsedLod();

        // The facade step and the four geometry results below are computed while the closure
        // surfaces are still present. Only the envelope area is computed after those surfaces are
        // removed.
        facadeCalculator.facadeCalc4Building(cityDoctorBuilding, usedLod);

        // Calculate all results
        final BuildingHeights buildingHeights = GeometryCalculator.calculateHeights(cityDoctorBuilding);
        final BuildingVolume buildingVolume = GeometryCalculator.calculateVolume(cityDoctorBuilding);
        final Coord3 centerCoords = GeometryCalculator.calcCenterGeoCoordinates(cityDoctorBuilding);
        final double footPrintArea = GeometryCalculator.calculateFootPrintArea(cityDoctorBuilding);

        /* Remove internal surfaces */
        cityDoctorBuilding.removeAllClosureSurfaces();

        // Example: an envelope area of 600 m² over a gross volume of 1000 m³ gives 0.6 m⁻¹.
        // Because this is double division, a zero volume yields Infinity or NaN rather than an
        // exception.
        final double surfaceAreaToVolumeRatio = facadeCalculator.calculateBuildingEnvelopeArea(weldaNorBuilding.getBuildingUnit())
            / buildingVolume.grossVolume;

        // Store/write results (unless they have been provided by the users)
        storeResultsNotExistingAlready(weldaNorBuilding, buildingHeights, buildingVolume, centerCoords,
            footPrintArea, surfaceAreaToVolumeRatio);

        // The size check reads the stored volume, so a volume supplied by the user takes
        // precedence over the one computed here.
        return isBuildingLargeEnough(model, weldaNorBuilding);
      } catch (Exception ex) {
        // Any exception from the steps above excludes the building with that exception as the
        // reason, and returning false removes it from the stream.
        model.excludeBuildingFromProcessing(weldaNorBuilding, ex);
        return false;
      }
    });
  }

  /**
   * Every setter is guarded by its isSet check, so values already present on the building, such as
   * user input, are never overwritten. The computed values are only written for fields that are
   * still empty.
   */
  private void storeResultsNotExistingAlready(WeldaNorBuilding weldaNorBuilding, BuildingHeights buildingHeights,
      BuildingVolume buildingVolume, Coord3 centerCoords, double footPrintArea,
      double surfaceAreaToVolumeRatio) {
    final PhysicsProperties phProps = weldaNorBuilding.getPhysicsProperties();
    final SpatialProperties spProps = weldaNorBuilding.getSpatialProperties();

    // Write results into the respective weldanor-data dictionaries of the
    // building
    if (!phProps.isSetSurfaceAreaToVolumeRatio()) {
      phProps.setSurfaceAreaToVolumeRatio(surfaceAreaToVolumeRatio);
    }
    if (!spProps.isSetMeanHeight()) {
      spProps.setMeanHeight(buildingHeights.meanHeight);
    }
    if (!spProps.isSetRidgeHeight()) {
      spProps.setRidgeHeight(buildingHeights.ridgeHeight);
    }
    if (!spProps.isSetEavesHeight()) {
      spProps.setEavesHeight(buildingHeights.eavesHeight);
    }
    if (!spProps.isSetGrossVolume()) {
      spProps.setGrossVolume(buildingVolume.grossVolume);
      // The approximation flag is attached only when the computed volume is actually stored. A
      // building with a preset volume gets no such attribute.
      weldaNorBuilding.getCityDoctorBuilding().addAttribute("volumeIsApproximated",
          buildingVolume.volumeIsApproximated);
    }
    if (!spProps.isSetFootprintArea()) {
      spProps.setFootprintArea(footPrintArea);
    }
    if (!spProps.isSetCenterGeoCoordinates()) {
      spProps.setCenterGeoCoordinates(centerCoords);
    }
  }

  private boolean isBuildingLargeEnough(final WeldaNorModel model,
      final WeldaNorBuilding weldaNorBuilding) {
    // A stored volume of 0.0 leads to exclusion with the fixed volume reason, while 0.5 m³ is
    // kept.
    final Double grossVolume = weldaNorBuilding.getSpatialProperties().getGrossVolume();
    if (grossVolume <= MINIMUM_VOLUME) {
      model.excludeBuildingFromProcessing(weldaNorBuilding, EXCLUSION_REASON_VOLUME);
      return false;
    }
    return true;
  }

  @Override
  protected void initGraphicsUI() {
    // The parent setup runs first; the graphics and map controllers used at the end of this method
    // are reached through the inherited graphics field.
    super.initGraphicsUI();

    surfaceAreaHistogram =
        new GraphicHistogram(SURFACE_AREA_TO_VOLUME_RATIO, "Surface area to volume ratio", "m⁻¹", 2, this::getLocation);
    heightHistogram =
        new GraphicHistogram(BUILDING_HEIGHT, "Height", "m", 0, this::getLocation);
    roofGraph =
        new GraphicCategories("Roof type", "Roof types", this::getLocation);
    directionGraph =
        new GraphicRadar("Wall orientation", "Azimuth [°]", 60, 50.0, this::getLocation);

    // The area number and per-building CSV export are turned off for three of the charts; the
    // direction radar keeps its defaults.
    roofGraph.disableAreaNumber();
    heightHistogram.disableAreaNumber();
    surfaceAreaHistogram.disableAreaNumber();
    roofGraph.disableCSVBuildingExport();
    surfaceAreaHistogram.disableCSVBuildingExport();
    heightHistogram.disableCSVBuildingExport();

    // MAPS definition
    final Maps<WeldaNorBuilding> siteOccupancyMap = new MapsWeldaNorBuilding("Site occupancy");
    siteOccupancyMap.initValues(siteOccupancyMap.getRaster(), 0.0, 1.0, "Site occupancy index density", "");
    siteOccupancyMap.initDensity("Site occupancy index density", "", 0.001, 0.05, 0.1, 0.225,
            0.4, 0.6);
    siteOccupancyMap.getBuildingView().disable();
    // The site occupancy map is fed each building's stored footprint area.
    siteOccupancyMap.setValueFunction(bdg -> {
      return bdg.getSpatialProperties().getFootprintArea();
    });
    siteOccupancyMap
        .setDescription("Ratio of the total site area covered by the buildings of a certain plot over the plot area");

    final Maps<WeldaNorBuilding> heightMap = new MapsWeldaNorBuilding("Building height");
    heightMap.setDescription("The height of the building, in meters");
    heightMap.getRaster().disable();
    heightMap.getDensity().disable();
    heightMap.initValues(heightMap.getBuildingView(), 0.0, 100.0, "Building height", "m");
    // Same height choice as in display: LOD1 buildings use the mean height, and every other LOD
    // uses the ridge height.
    heightMap.setValueFunction(bdg -> {
      return bdg.getUsedLod() == LOD.LOD1 ? bdg.getSpatialProperties().getMeanHeight()
              : bdg.getSpatialProperties().getRidgeHeight();
    });
    heightMap.getBuildingView().setGradient(ColorGradient.SUNLITWAVE);

    final Maps<WeldaNorBuilding> surfaceAreaToVolumeMap =
        new MapsWeldaNorBuilding(SURFACE_AREA_TO_VOLUME_RATIO);
    surfaceAreaToVolumeMap.setDescription("The ratio between the surface area of a building and its volume");
    surfaceAreaToVolumeMap.getRaster().disable();
    surfaceAreaToVolumeMap.getDensity().disable();
    surfaceAreaToVolumeMap.initValues(surfaceAreaToVolumeMap.getBuildingView(), 0.0, 4.0,
            "Area/Volume", "m⁻¹");
    surfaceAreaToVolumeMap.setValueFunction(
        bdg -> bdg.getPhysicsProperties().getSurfaceAreaToVolumeRatio());

    // Add everything to the graphic controller
    graphics.getGraphicController().addGraphic(surfaceAreaHistogram, heightHistogram, roofGraph,
        directionGraph);
    // Maps are only drawn after being registered here; display later feeds buildings to this same
    // map controller.
    graphics.getMapController().addGraphic(siteOccupancyMap, surfaceAreaToVolumeMap, heightMap);
  }

  @Override
  protected void display(WeldaNorBuilding unitProcessed) {
    // Every processed building is registered with the map and chart controllers by its GML id
    // before its values are added to individual charts.
    graphics.getMapController().addBuilding(unitProcessed);
    graphics.getGraphicController().add(unitProcessed.getGmlId());
    if (unitProcessed.getSpatialProperties() != null) {
      // For an LOD1 building with a mean height of 9 m, the histogram receives 9; for an LOD2
      // building it receives the ridge height instead.
      add(heightHistogram, unitProcessed.getUsedLod() == LOD.LOD1 ? unitProcessed.getSpatialProperties().getMeanHeight()
              : unitProcessed.getSpatialProperties().getRidgeHeight());
    }
    if (unitProcessed.getPhysicsProperties() != null) {
      add(surfaceAreaHistogram, unitProcessed.getPhysicsProperties().getSurfaceAreaToVolumeRatio());
    }
    if (unitProcessed.getPhysicsProperties() != null) {
      add(roofGraph, unitProcessed.getBuildingUnit().getAbstractBuilding().getRoofType());
    }
    // Only wall surfaces feed the radar, each weighted by its exterior area. For example, a wall
    // with azimuth 123.9° and 15 m² of exterior area adds 15 at 123°.
    unitProcessed.getBoundarySurfaceUnits().stream()
        .filter(e -> e.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL)
        .forEach(e -> {
          // Azimuth is truncated to whole degrees
          add(directionGraph, (double) e.getAzimuth().intValue(), e.getExteriorSurfaceArea().doubleValue());
        });
  }

  /**
   * Each column reads back the building's stored properties, so the exported values are the
   * computed ones or whatever was preset. The storey columns are not written by this step.
   */
  @Override
  public List<CSVData<WeldaNorBuilding>> buildingResults() {
    List<CSVData<WeldaNorBuilding>> result = new ArrayList<>();
    // The three coordinate columns split the center coordinate that the stream step stored when
    // none was preset.
    result.add(new CSVData<>("Geo-coordinate X",
            bdg -> bdg.getSpatialProperties().getCenterGeoCoordinates().getX()));
    result.add(new CSVData<>("Geo-coordinate Y",
            bdg -> bdg.getSpatialProperties().getCenterGeoCoordinates().getY()));
    result.add(new CSVData<>("Geo-coordinate Z",
            bdg -> bdg.getSpatialProperties().getCenterGeoCoordinates().getZ()));
    result.add(new CSVData<>("Foot print area",
            bdg -> bdg.getSpatialProperties().getFootprintArea()));
    result.add(new CSVData<>("Gross volume",
            bdg -> bdg.getSpatialProperties().getGrossVolume()));
    // Both height columns are exported for every building; the labels name the LOD for which each
    // height is the one charted and mapped.
    result.add(new CSVData<>("Ridge height (LoD2)",
            bdg -> bdg.getSpatialProperties().getRidgeHeight()));
    result.add(new CSVData<>("Mean height (LoD1)",
            bdg -> bdg.getSpatialProperties().getMeanHeight()));
    result.add(new CSVData<>("Average storey height",
            bdg -> bdg.getSpatialProperties().getAverageStoreyHeight()));
    result.add(new CSVData<>("Storey number",
            bdg -> bdg.getSpatialProperties().getStoreysAboveGround()));
    result.add(new CSVData<>(SURFACE_AREA_TO_VOLUME_RATIO, bdg ->
            bdg.getPhysicsProperties().getSurfaceAreaToVolumeRatio()));
    return result;
  }

  /**
   * Columns for per-surface export, one row per boundary surface unit. Inclination and azimuth are
   * exported as full doubles, without the truncation applied in the radar chart.
   */
  @Override
  public List<CSVData<BoundarySurfaceUnit>> surfaceResults() {
    List<CSVData<BoundarySurfaceUnit>> result = new ArrayList<>();
    result.add(new CSVData<>("Type",
            bsu -> bsu.getBoundarySurfaceType()));
    result.add(new CSVData<>("Exterior area",
            bsu -> bsu.getExteriorSurfaceArea()));
    result.add(new CSVData<>("Shared area",
            bsu -> bsu.getSharedSurfaceArea()));
    result.add(new CSVData<>("Inclination",
            bsu -> bsu.getInclination().doubleValue()));
    result.add(new CSVData<>("Azimuth",
            bsu -> bsu.getAzimuth().doubleValue()));
    return result;
  }

}
