package eu.weldanor.datamodel.utils;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;

/** Ids of WeldaNor objects. */
public final class WeldaNorUtils {

    /** Returns the gml id of the unit's CityDoctor boundary surface */
    public static String getBoundarySurfaceUnitId(BoundarySurfaceUnit unit) {
        return unit.getBoundarySurface().getGmlId();
    }

    /** Returns the gml id of the first polygon of the unit's boundary surface */
    public static String getPolygonIdForBoundarySurfaceUnit(BoundarySurfaceUnit unit) {
        return unit.getBoundarySurface().getLODReferencedPolygons().get(0).getGmlId();
    }
}
