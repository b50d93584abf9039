package eu.weldanor.preprocessing.buildingphysics;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.ShellProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.BuildingPhysicsCategoryResolved;
import eu.weldanor.strategy.PhysicsStrategyProcessor;

/**
 * Sets a building's physics from its library category. Thread-safe.
 */
public class BuildingPhysicsPreprocessor {

    protected final BuildingPhysics library;

    public BuildingPhysicsPreprocessor(BuildingPhysics library) {
        this.library = library;
    }

    /**
     * Sets the heated area, then through {@link PhysicsStrategyProcessor} thermal capacity, thermal
     * bridge U-value and per-surface shell properties, then the window ratio and the mean U-value.
     *
     * @throws IllegalArgumentException if the library has no category for the building
     */
    public void process(WeldaNorBuilding building) {
        BuildingPhysicsCategoryResolved category = categoryFor(building);
        building.getPhysicsProperties().setHeatedArea(estimatedHeatedArea(building));
        new PhysicsStrategyProcessor(library).process(building);
        for (BoundarySurfaceUnit surface : building.getBoundarySurfaceUnits()) {
            ShellProperties shell = surface.getShellProperties();
            if (surface.getBoundarySurfaceType() != boundarySurfaceType.CLOSURE) {
                shell.setWindowRatio(shell.getWindowTypeId() == null ? 0 : category.getWindowRatio());
            }
        }
        calculateMeanUValue(building);
    }

    /**
     * Returns the category of the building's type, year of construction and variant; "Original"
     *     or a variant its year range does not offer gives the year range's base category
     */
    public BuildingPhysicsCategoryResolved categoryFor(WeldaNorBuilding building) {
        return library.categoryFor(building.getBuildingType(), building.getYearOfConstruction(),
                building.getPhysicsProperties().getVariant());
    }

    /**
     * Sets the mean U-value in W/(m²·K): opaque and window U-values weighted by
     * their exterior areas over all surfaces but closures, without thermal bridges.
     */
    public void calculateMeanUValue(WeldaNorBuilding building) {
        double uTimesArea = 0;
        double area = 0;
        for (BoundarySurfaceUnit surface : building.getBoundarySurfaceUnits()) {
            if (surface.getBoundarySurfaceType() != boundarySurfaceType.CLOSURE) {
                ShellProperties shell = surface.getShellProperties();
                double a = surface.getExteriorSurfaceArea();
                String window = shell.getWindowTypeId();
                double ratio = window == null || shell.getWindowRatio() == null ? 0 : shell.getWindowRatio();
                double windowU = window == null ? 0 : library.windowTypeById(window).getUValue();
                uTimesArea += a * ((1 - ratio) * shell.getUValue() + ratio * windowU);
                area += a;
            }
        }
        building.getPhysicsProperties().setMeanUValue(uTimesArea / area);
    }

    /**
     * Heated area in m²: for residential buildings A_N = 0.32/m · V_e (EnEV/GEG rule), or
     * (1/h_G - 0.04/m) · V_e when the mean storey height h_G is outside 2.5..3 m; for other
     * buildings 0.8 · storeys · footprint (net from gross floor area).
     */
    public static double estimatedHeatedArea(WeldaNorBuilding building) {
        SpatialProperties spatial = building.getSpatialProperties();
        if (!BuildingTypeAssignment.isResidential(building)) {
            return 0.8 * BuildingTypeAssignment.storeys(building) * spatial.getFootprintArea();
        }
        Double h = spatial.getAverageStoreyHeight();
        return (h == null || h >= 2.5 && h <= 3 ? 0.32 : 1 / h - 0.04) * spatial.getGrossVolume();
    }
}
