package eu.weldanor.ade.energy;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import eu.weldanor.preprocessing.geometry.GeometryCalculator;

import java.util.List;
import java.util.Map;

/**
 * Energy data of one CityDoctor boundary surface: its orientation and areas (computed once from
 * its polygons), its shell properties and its irradiance.
 */
public class BoundarySurfaceUnit {

    private final BoundarySurface boundarySurface;
    private final ShellProperties shellProperties = new ShellProperties();
    private volatile double sharedSurfaceArea;
    private volatile List<Integer> shortWaveIrradiance;

    private double totalSurfaceArea;
    private Double azimuth;
    private Double inclination;

    /**
     * Sums the area vectors of all polygons (Newell normal of the exterior ring scaled to the
     * ring area minus the hole areas) and derives area and angles from it.
     *
     * @param vertexTable vertex table of the geometry holding the surface's polygons
     */
    public BoundarySurfaceUnit(BoundarySurface boundarySurface, Map<Integer, Vertex> vertexTable) {
        this.boundarySurface = boundarySurface;
        double[] n = new double[3];
        for (Polygon polygon : boundarySurface.getLODReferencedPolygons()) {
            double[] normal = newell(polygon.getExteriorRing(), vertexTable);
            double length = length(normal);
            if (length == 0) {
                continue;
            }
            double polygonArea = length / 2;
            for (List<Integer> hole : polygon.getInteriorRings()) {
                polygonArea -= length(newell(hole, vertexTable)) / 2;
            }
            totalSurfaceArea += polygonArea;
            for (int i = 0; i < 3; i++) {
                n[i] += normal[i] / length * polygonArea;
            }
        }
        double length = length(n);
        if (length > 0) {
            inclination = roundedDegrees(Math.acos(Math.max(-1, Math.min(1, n[2] / length))));
            boolean horizontal = inclination == 0 || inclination == 180;
            azimuth = horizontal ? 0.0 : roundedDegrees(Math.atan2(n[0], n[1]) + 2 * Math.PI) % 360;
        }
    }

    public BoundarySurface getBoundarySurface() {
        return boundarySurface;
    }

    public boundarySurfaceType getBoundarySurfaceType() {
        return boundarySurface.getType();
    }

    /**
     * Returns degrees clockwise from north of the outward normal's horizontal part (90 = east,
     *     180 = south); 0.0 for horizontal surfaces, null for surfaces without area
     */
    public Double getAzimuth() {
        return azimuth;
    }

    /**
     * Returns degrees between the outward normal and straight up (0 = flat roof, 90 = wall,
     *     180 = ground), null for surfaces without area
     */
    public Double getInclination() {
        return inclination;
    }

    /** Returns polygon area (holes subtracted) minus the shared area, in m² */
    public Double getExteriorSurfaceArea() {
        return totalSurfaceArea - sharedSurfaceArea;
    }

    /** Returns area shared with neighbouring buildings in m², 0 until set */
    public Double getSharedSurfaceArea() {
        return sharedSurfaceArea;
    }

    public void setSharedSurfaceArea(double sharedSurfaceArea) {
        this.sharedSurfaceArea = sharedSurfaceArea;
    }

    /** Returns 12 monthly mean irradiances in W/m², or null until set */
    public List<Integer> getShortWaveIrradiance() {
        return shortWaveIrradiance;
    }

    /** Stores the given list itself (no copy). */
    public void setShortWaveIrradiance(List<Integer> shortWaveIrradiance) {
        this.shortWaveIrradiance = shortWaveIrradiance;
    }

    public ShellProperties getShellProperties() {
        return shellProperties;
    }

    /** Newell normal of the ring, relative to its first vertex so large coordinates keep their precision. */
    private static double[] newell(List<Integer> ring, Map<Integer, Vertex> vertexTable) {
        return GeometryCalculator.newell(GeometryCalculator.points(ring, vertexTable, vertexTable.get(ring.get(0))));
    }

    private static double length(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    /** Degrees rounded to 1e-6, so that e.g. an exactly south-facing roof gives 180.0, not 179.99999. */
    private static double roundedDegrees(double radians) {
        return Math.round(Math.toDegrees(radians) * 1e6) / 1e6;
    }
}
