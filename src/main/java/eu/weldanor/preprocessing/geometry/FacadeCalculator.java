package eu.weldanor.preprocessing.geometry;

import static eu.weldanor.preprocessing.geometry.GeometryCalculator.cross;
import static eu.weldanor.preprocessing.geometry.GeometryCalculator.dot;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.assignment.UnitOfAnalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Shared and exterior surface areas: a polygon's shared area is its overlap with coplanar,
 * opposite-facing polygons of the nearest neighbouring buildings. Safe for concurrent use.
 */
public class FacadeCalculator {

    /** Facing each other: normals within about 8° of opposite. */
    private static final double OPPOSITE_COSINE = -0.99;
    /** Coplanar: planes at most this far apart, in m. */
    private static final double PLANE_DISTANCE = 0.1;
    /** Overlaps below this, in m², are rounding left by faces that do not meet. */
    private static final double MIN_OVERLAP = 1e-6;

    private final int neighbourCount;
    private final Vertex origin;
    /** Centre and polygons of each building with geometry, copied before any closure surface is removed. */
    private final Map<AbstractBuilding, Shape> shapes = new HashMap<>();

    private static class Shape {
        private final Coord3 centre;
        private final List<Face> faces;

        Shape(Coord3 centre, List<Face> faces) {
            this.centre = centre;
            this.faces = faces;
        }
    }

    /** A polygon's rings (exterior first) relative to the origin, its unit normal and area. */
    private static class Face {
        private final List<double[][]> rings;
        private final double[] normal;
        private final double area;

        Face(List<double[][]> rings, double[] normal, double area) {
            this.rings = rings;
            this.normal = normal;
            this.area = area;
        }
    }

    /**
     * @param buildings all buildings; those without geometry are no neighbours
     * @param neighbourCount how many buildings, nearest by centre, are compared with a building
     */
    public FacadeCalculator(List<AbstractBuilding> buildings, int neighbourCount) {
        this.neighbourCount = neighbourCount;
        origin = buildings.stream().filter(b -> b.getGeometry() != null).findFirst()
                .map(b -> b.getGeometry().getVertexTable().values().iterator().next()).orElse(null);
        for (AbstractBuilding b : buildings) {
            if (b.getGeometry() != null) {
                shapes.put(b, new Shape(GeometryCalculator.calcCenterGeoCoordinates(b),
                        b.getGeometry().getPolygonTable().values().stream().map(p -> face(p, b)).collect(Collectors.toList())));
            }
        }
    }

    /**
     * Sets the shared area of each boundary surface unit of the building (its geometry is used as
     * loaded, at the given LoD).
     */
    public void facadeCalc4Building(AbstractBuilding building, Geometry.LOD lod) {
        Coord3 c = GeometryCalculator.calcCenterGeoCoordinates(building);
        List<Face> near = shapes.entrySet().stream().filter(e -> e.getKey() != building).map(Map.Entry::getValue)
                .sorted(Comparator.comparingDouble(s -> Math.hypot(s.centre.getX() - c.getX(), s.centre.getY() - c.getY())))
                .limit(neighbourCount).flatMap(s -> s.faces.stream()).collect(Collectors.toList());
        for (BoundarySurfaceUnit unit : WeldaNorBuilding.of(building).getBoundarySurfaceUnits()) {
            unit.setSharedSurfaceArea(unit.getBoundarySurface().getLODReferencedPolygons().stream()
                    .map(p -> face(p, building))
                    .mapToDouble(f -> Math.min(f.area, near.stream().mapToDouble(g -> overlap(f, g)).sum())).sum());
        }
    }

    /** Returns the exterior area of the unit's boundary surfaces, in m² */
    public double calculateBuildingEnvelopeArea(UnitOfAnalysis unit) {
        return WeldaNorBuilding.of(unit.getAbstractBuilding()).getBoundarySurfaceUnits().stream()
                .mapToDouble(BoundarySurfaceUnit::getExteriorSurfaceArea).sum();
    }

    private Face face(Polygon polygon, AbstractBuilding building) {
        Map<Integer, Vertex> vertices = building.getGeometry().getVertexTable();
        List<double[][]> rings = GeometryCalculator.rings(polygon)
                .map(r -> GeometryCalculator.points(r, vertices, origin)).collect(Collectors.toList());
        double[] n = unit(GeometryCalculator.newell(rings.get(0)));
        return new Face(rings, n, rings.stream().mapToDouble(r -> dot(GeometryCalculator.newell(r), n)).sum() / 2);
    }

    /**
     * Overlap area of two polygons facing each other in one plane: both are split into signed fan
     * triangles in the plane, whose pairwise intersections add up to the intersection (0 below
     * {@link #MIN_OVERLAP}).
     */
    private static double overlap(Face f, Face g) {
        double[] n = f.normal;
        double[] p = f.rings.get(0)[0];
        if (dot(n, g.normal) > OPPOSITE_COSINE || Math.abs(dot(n, g.rings.get(0)[0]) - dot(n, p)) > PLANE_DISTANCE) {
            return 0;
        }
        double[] u = unit(cross(n, Math.abs(n[2]) < 0.9 ? new double[] {0, 0, 1} : new double[] {1, 0, 0}));
        double[] v = cross(n, u);
        List<double[][]> others = triangles(g, p, u, v);
        double sum = 0;
        for (double[][] t : triangles(f, p, u, v)) {
            for (double[][] s : others) {
                sum += clippedArea(t, s);
            }
        }
        return Math.abs(sum) < MIN_OVERLAP ? 0 : Math.abs(sum);
    }

    /** Returns the fan triangles (p, a, b) of every edge (a, b), projected onto axes u, v */
    private static List<double[][]> triangles(Face face, double[] p, double[] u, double[] v) {
        List<double[][]> triangles = new ArrayList<>();
        for (double[][] ring : face.rings) {
            for (int i = 0; i < ring.length; i++) {
                double[] a = {dot(sub(ring[i], p), u), dot(sub(ring[i], p), v)};
                double[] b = {dot(sub(ring[(i + 1) % ring.length], p), u), dot(sub(ring[(i + 1) % ring.length], p), v)};
                triangles.add(new double[][] {{0, 0}, a, b});
            }
        }
        return triangles;
    }

    /**
     * Sutherland-Hodgman clip of the subject by the clip triangle.
     *
     * @return the signed area of the intersection times the orientation of the clip triangle
     */
    private static double clippedArea(double[][] subject, double[][] clip) {
        double orientation = Math.signum(area(Arrays.asList(clip)));
        List<double[]> polygon = Arrays.asList(subject);
        for (int i = 0; i < clip.length && !polygon.isEmpty(); i++) {
            double[] a = clip[i];
            double[] b = clip[(i + 1) % clip.length];
            List<double[]> out = new ArrayList<>();
            for (int j = 0; j < polygon.size(); j++) {
                double[] q = polygon.get(j);
                double[] r = polygon.get((j + 1) % polygon.size());
                double sq = orientation * side(a, b, q);
                double sr = orientation * side(a, b, r);
                if (sq >= 0) {
                    out.add(q);
                }
                if (sq * sr < 0) {
                    double t = sq / (sq - sr);
                    out.add(new double[] {q[0] + t * (r[0] - q[0]), q[1] + t * (r[1] - q[1])});
                }
            }
            polygon = out;
        }
        return orientation * area(polygon);
    }

    private static double side(double[] a, double[] b, double[] q) {
        return (b[0] - a[0]) * (q[1] - a[1]) - (b[1] - a[1]) * (q[0] - a[0]);
    }

    /** Returns the signed (shoelace) area. */
    private static double area(List<double[]> polygon) {
        double sum = 0;
        for (int i = 0; i < polygon.size(); i++) {
            double[] a = polygon.get(i);
            double[] b = polygon.get((i + 1) % polygon.size());
            sum += a[0] * b[1] - b[0] * a[1];
        }
        return sum / 2;
    }

    /** Returns the vector scaled to length 1; a zero vector (degenerate polygon) as it is */
    private static double[] unit(double[] a) {
        double length = Math.sqrt(dot(a, a));
        return length == 0 ? a : new double[] {a[0] / length, a[1] / length, a[2] / length};
    }

    private static double[] sub(double[] a, double[] b) {
        return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }
}
