package eu.weldanor.ade.energy;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import java.util.List;
import java.util.Map;

/**
 * Energy data of one CityDoctor boundary surface: its orientation and areas (computed once from
 * its polygons), its shell properties and its irradiance.
 */
public class BoundarySurfaceUnit {

    private final BoundarySurface boundarySurface;
    private final Map<Integer, Vertex> vertexTable;
    private final ShellProperties shellProperties = new ShellProperties();
    private volatile double sharedSurfaceArea;
    private volatile List<Integer> shortWaveIrradiance;

    private boolean geometryComputed;
    private double totalSurfaceArea;
    private Double azimuth;
    private Double inclination;

    /**
     * @param vertexTable vertex table of the geometry holding the surface's polygons
     */
    public BoundarySurfaceUnit(BoundarySurface boundarySurface, Map<Integer, Vertex> vertexTable) {
        this.boundarySurface = boundarySurface;
        this.vertexTable = vertexTable;
    }

    public BoundarySurface getBoundarySurface() {
        return boundarySurface;
    }

    public boundarySurfaceType getBoundarySurfaceType() {
        return boundarySurface.getType();
    }

    /**
     * @return degrees clockwise from north of the outward normal's horizontal part (90 = east,
     *     180 = south); 0.0 for horizontal surfaces, null for surfaces without area
     */
    public Double getAzimuth() {
        computeGeometry();
        return azimuth;
    }

    /**
     * @return degrees between the outward normal and straight up (0 = flat roof, 90 = wall,
     *     180 = ground), null for surfaces without area
     */
    public Double getInclination() {
        computeGeometry();
        return inclination;
    }

    /**
     * @return polygon area (holes subtracted) minus the shared area, in m²
     */
    public Double getExteriorSurfaceArea() {
        computeGeometry();
        return totalSurfaceArea - sharedSurfaceArea;
    }

    /**
     * @return area shared with neighbouring buildings in m², 0 until set
     */
    public Double getSharedSurfaceArea() {
        return sharedSurfaceArea;
    }

    public void setSharedSurfaceArea(double sharedSurfaceArea) {
        this.sharedSurfaceArea = sharedSurfaceArea;
    }

    /**
     * @return 12 monthly mean irradiances in W/m², or null until set
     */
    public List<Integer> getShortWaveIrradiance() {
        return shortWaveIrradiance;
    }

    /**
     * Stores the given list itself (no copy).
     */
    public void setShortWaveIrradiance(List<Integer> shortWaveIrradiance) {
        this.shortWaveIrradiance = shortWaveIrradiance;
    }

    public ShellProperties getShellProperties() {
        return shellProperties;
    }

    /**
     * Sums the area vectors of all polygons (Newell normal of the exterior ring scaled to the
     * ring area minus the hole areas) and derives area and angles from it.
     */
    private synchronized void computeGeometry() {
        if (geometryComputed) {
            return;
        }
        double nx = 0;
        double ny = 0;
        double nz = 0;
        double area = 0;
        for (Polygon polygon : boundarySurface.getLODReferencedPolygons()) {
            double[] normal = newell(polygon.getExteriorRing());
            double length = Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]);
            if (length == 0) {
                continue;
            }
            double polygonArea = length / 2;
            for (List<Integer> hole : polygon.getInteriorRings()) {
                double[] holeNormal = newell(hole);
                polygonArea -= Math.sqrt(holeNormal[0] * holeNormal[0] + holeNormal[1] * holeNormal[1]
                        + holeNormal[2] * holeNormal[2]) / 2;
            }
            area += polygonArea;
            nx += normal[0] / length * polygonArea;
            ny += normal[1] / length * polygonArea;
            nz += normal[2] / length * polygonArea;
        }
        totalSurfaceArea = area;
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length > 0) {
            inclination = roundedDegrees(Math.acos(Math.max(-1, Math.min(1, nz / length))));
            boolean horizontal = inclination == 0 || inclination == 180;
            azimuth = horizontal ? 0.0 : roundedDegrees(Math.atan2(nx, ny) + 2 * Math.PI) % 360;
        }
        geometryComputed = true;
    }

    /**
     * @return Newell normal of the ring; its length is twice the ring area, its direction follows
     *     the right-hand rule on the vertex order
     */
    private double[] newell(List<Integer> ring) {
        // Relative to the first vertex, so large projected coordinates do not cost precision.
        Vertex origin = vertexTable.get(ring.get(0));
        double[] n = new double[3];
        for (int i = 0; i < ring.size(); i++) {
            Vertex a = vertexTable.get(ring.get(i));
            Vertex b = vertexTable.get(ring.get((i + 1) % ring.size()));
            double ax = a.getX() - origin.getX();
            double ay = a.getY() - origin.getY();
            double az = a.getZ() - origin.getZ();
            double bx = b.getX() - origin.getX();
            double by = b.getY() - origin.getY();
            double bz = b.getZ() - origin.getZ();
            n[0] += (ay - by) * (az + bz);
            n[1] += (az - bz) * (ax + bx);
            n[2] += (ax - bx) * (ay + by);
        }
        return n;
    }

    /**
     * Degrees rounded to 1e-6, so that e.g. an exactly south-facing roof gives 180.0, not 179.99999.
     */
    private static double roundedDegrees(double radians) {
        return Math.round(Math.toDegrees(radians) * 1e6) / 1e6;
    }
}
