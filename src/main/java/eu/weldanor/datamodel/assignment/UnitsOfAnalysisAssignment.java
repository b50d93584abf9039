package eu.weldanor.datamodel.assignment;

import de.hft.stuttgart.citydoctor.datastructure.Building;
import de.hft.stuttgart.citydoctor.datastructure.BuildingPart;

import java.util.ArrayList;
import java.util.List;

/** Turns CityDoctor buildings into units of analysis. */
public final class UnitsOfAnalysisAssignment {

    /** How buildings and building parts become units. */
    public enum Strategy {
        /** A building with parts gives one unit per part, any other building one unit. */
        PreferBuildingPartsOverBuilding
    }

    /** Returns the units in building order (parts in their order within the building) */
    public static List<UnitOfAnalysis> assign(List<Building> buildings, Strategy strategy) {
        List<UnitOfAnalysis> units = new ArrayList<>();
        for (Building building : buildings) {
            if (building.getBuildingParts().isEmpty()) {
                units.add(new UnitOfAnalysis(building));
            } else {
                for (BuildingPart part : building.getBuildingParts()) {
                    units.add(new UnitOfAnalysis(part));
                }
            }
        }
        return units;
    }
}
