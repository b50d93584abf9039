package eu.weldanor.households;

import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.attributes.BuildingAttribute;

/** Estimates the households of buildings with residential zones. */
public final class NumberOfHouseholdsEstimator {

    public static final BuildingAttribute<Integer> NUMBER_OF_HOUSEHOLDS =
            new BuildingAttribute<>("NUMBER_OF_HOUSEHOLDS", Integer.class, true);
    /** Mean dwelling size in Germany, m² (Destatis, housing stock 2022). */
    static final double MEAN_DWELLING_AREA = 92.2;

    /** Sets NUMBER_OF_HOUSEHOLDS to the "Residential" zones' area over the mean dwelling size, at least 1. */
    public static void process(WeldaNorBuilding building) {
        double area = building.getUsageZoneList().getUsageZone().stream()
                .filter(zone -> "Residential".equals(zone.getUsageType())).mapToDouble(UsageZone::getZoneArea).sum();
        if (area > 0) {
            building.setAttribute(NUMBER_OF_HOUSEHOLDS, (int) Math.max(1, Math.round(area / MEAN_DWELLING_AREA)));
        }
    }
}
