package eu.weldanor.preprocessing.buildingphysics;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.ShellProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.BuildingPhysicsCategoryResolved;
import eu.weldanor.library.ShellPropertiesResolved;

/**
 * Completes a building's physics from its library category; values already set (e.g. from
 * CityGML) are kept. Thread-safe.
 */
public class BuildingPhysicsPreprocessor {

    protected final BuildingPhysics library;

    public BuildingPhysicsPreprocessor(BuildingPhysics library) {
        this.library = library;
    }

    /**
     * Fills unset thermal capacity, thermal bridge U-value, heated area, per-surface shell
     * properties and window ratio, then the mean U-value.
     *
     * @throws IllegalArgumentException if the library has no category for the building
     */
    public void process(WeldaNorBuilding building) {
        BuildingPhysicsCategoryResolved category = categoryFor(building);
        PhysicsProperties physics = building.getPhysicsProperties();
        if (physics.getBuildingEffectiveThermalCapacity() == null) {
            physics.setBuildingEffectiveThermalCapacity(category.getBuildingEffectiveThermalCapacity());
        }
        if (physics.getThermalBridgeUValue() == null) {
            physics.setThermalBridgeUValue(category.getThermalBridgeUValue());
        }
        if (physics.getHeatedArea() == null) {
            physics.setHeatedArea(estimatedHeatedArea(building));
        }
        SpatialProperties spatial = building.getSpatialProperties();
        // As in PhysicsStrategyProcessor: flat by roof type or a ridge less than 0.1 m above the eaves.
        boolean flatRoof = building.isFlatRoof() || spatial.isSetEavesHeight() && spatial.isSetRidgeHeight()
                && spatial.getRidgeHeight() - spatial.getEavesHeight() < 0.1;
        for (BoundarySurfaceUnit surface : building.getBoundarySurfaceUnits()) {
            ShellPropertiesResolved resolved;
            switch (surface.getBoundarySurfaceType()) {
                case GROUND:
                    resolved = category.getGroundShell();
                    break;
                case ROOF:
                case OUTER_FLOOR:
                    resolved = flatRoof ? category.getTopCeiling() : category.getPitchedRoof();
                    break;
                case WALL:
                case OUTER_CEILING:
                    resolved = category.getOutWalls();
                    break;
                case CLOSURE:
                    continue;
                default:
                    throw new IllegalArgumentException("Boundary Surface Type not considered");
            }
            ShellProperties shell = surface.getShellProperties();
            if (shell.getConstructionTypeId() == null) {
                shell.setConstructionTypeId(resolved.getConstructionTypeId());
            }
            if (shell.getUValue() == null) {
                shell.setUValue(resolved.getUValue());
            }
            if (shell.getShortWaveReflectance() == null) {
                shell.setShortWaveReflectance(resolved.getShortWaveReflectance());
            }
            if (shell.getWindowTypeId() == null) {
                shell.setWindowTypeId(resolved.getWindowTypeId());
            }
            if (shell.getWindowRatio() == null) {
                shell.setWindowRatio(shell.getWindowTypeId() == null ? 0 : category.getWindowRatio());
            }
        }
        if (physics.getMeanUValue() == null) {
            calculateMeanUValue(building);
        }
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
