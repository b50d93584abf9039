package eu.weldanor.preprocessing.buildingusage;

import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingUsagesAlkisAccessor;
import eu.weldanor.library.jaxb.usage.FunctionCode;

/** Gives buildings the usage zones of their function code. Thread-safe. */
public class BuildingUsagePreprocessor {

    private final BuildingUsagesAlkisAccessor usages;

    public BuildingUsagePreprocessor(BuildingUsagesAlkisAccessor usages) {
        this.usages = usages;
    }

    /**
     * Adds one zone per usage share of the building's function: its usage type id and
     * conditions, and its fraction of the heated area.
     *
     * @throws IllegalArgumentException for an unknown function code
     */
    public void process(WeldaNorBuilding building) {
        double heatedArea = building.getPhysicsProperties().getHeatedArea();
        for (FunctionCode.Share share : usages.usageZones(building.getFunction()).getShare()) {
            UsageZone zone = new UsageZone();
            zone.setUsageType(share.getUsage().getId());
            zone.setUsage(share.getUsage());
            zone.setZoneArea(share.getFraction() * heatedArea);
            building.getUsageZoneList().getUsageZone().add(zone);
        }
    }

    /** Returns whether no zone with area has a heated usage */
    public static boolean isNotHeated(WeldaNorBuilding building) {
        return building.getUsageZoneList().getUsageZone().stream()
                .noneMatch(zone -> zone.getZoneArea() > 0 && zone.getUsage().isHeated());
    }
}
