package eu.weldanor.preprocessing.buildingphysics;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;

import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;

/** Assigns library building types from a building's function code and geometry. */
public class BuildingTypeAssignment {

    public enum BuildingTypeStrategy {
        GERMAN_BUILDING_TYPES_ASSIGNMENT;

        /** Sets the building's type to an id of the German building typology. */
        public void determineBuildingType(WeldaNorBuilding building) {
            building.setBuildingType(germanBuildingType(building));
        }

        @Override
        public String toString() {
            return "German building types";
        }
    }

    /**
     * Non-residential buildings are "NWG". Residential ones follow the IWU definitions (EFH/RH
     * 1-2 dwellings, MFH 3-12, GMH 13 and more), estimated from the heated area and storeys: up to
     * 300 m² and 3 storeys a terraced house "RH" when a wall is shared with a neighbour, else a
     * single-family house "EFH"; up to 1200 m² and 5 storeys "MFH"; larger "GMH".
     */
    static String germanBuildingType(WeldaNorBuilding building) {
        if (!isResidential(building)) {
            return "NWG";
        }
        double area = BuildingPhysicsPreprocessor.estimatedHeatedArea(building);
        int storeys = storeys(building);
        if (area <= 300 && storeys <= 3) {
            boolean attached = building.getBoundarySurfaceUnits().stream().anyMatch(
                    s -> s.getBoundarySurfaceType() == boundarySurfaceType.WALL && s.getSharedSurfaceArea() > 0);
            return attached ? "RH" : "EFH";
        }
        return area <= 1200 && storeys <= 5 ? "MFH" : "GMH";
    }

    /**
     * Returns whether the ALKIS function code (e.g. "1010" or "31001_1010") is in the residential
     *     group 1000-1999; a building without function counts as residential
     */
    public static boolean isResidential(WeldaNorBuilding building) {
        String function = building.getFunction();
        return function == null || Integer.parseInt(function.substring(function.lastIndexOf('_') + 1)) / 1000 == 1;
    }

    /** Returns storeys above ground, else the mean height over 3 m, at least 1 */
    public static int storeys(WeldaNorBuilding building) {
        SpatialProperties spatial = building.getSpatialProperties();
        Integer storeys = spatial.getStoreysAboveGround();
        return storeys != null && storeys > 0 ? storeys : (int) Math.max(1, Math.round(spatial.getMeanHeight() / 3));
    }
}
