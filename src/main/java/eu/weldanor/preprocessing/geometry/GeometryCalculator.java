package eu.weldanor.preprocessing.geometry;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import eu.weldanor.ade.energy.Coord3;

import java.util.Collection;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Heights, volume, centre and footprint of a building from its CityDoctor geometry, in metres. */
public final class GeometryCalculator {

    /** Heights above the lowest point of the building. */
    public static class BuildingHeights {
        public double meanHeight;
        public double ridgeHeight;
        public double eavesHeight;
    }

    /** Gross volume in m³; approximated as footprint times mean height when the shell is not closed. */
    public static class BuildingVolume {
        public double grossVolume;
        public boolean volumeIsApproximated;
    }

    /**
     * Ridge: highest point; eaves: lowest roof point (the ridge without roofs and for LoD1);
     * mean: their average.
     */
    public static BuildingHeights calculateHeights(AbstractBuilding building) {
        Geometry geometry = building.getGeometry();
        DoubleSummaryStatistics all = geometry.getVertexTable().values().stream()
                .mapToDouble(Vertex::getZ).summaryStatistics();
        DoubleSummaryStatistics roof = polygons(building, boundarySurfaceType.ROOF)
                .flatMap(p -> p.getExteriorRing().stream())
                .mapToDouble(id -> geometry.getVertexTable().get(id).getZ()).summaryStatistics();
        BuildingHeights heights = new BuildingHeights();
        heights.ridgeHeight = all.getMax() - all.getMin();
        heights.eavesHeight = roof.getCount() == 0 || geometry.getLod() == Geometry.LOD.LOD1
                ? heights.ridgeHeight : roof.getMin() - all.getMin();
        heights.meanHeight = (heights.ridgeHeight + heights.eavesHeight) / 2;
        return heights;
    }

    /**
     * Exact volume (divergence theorem) when every edge is used once in each direction, i.e. the
     * polygons form a closed, consistently oriented shell; else footprint times mean height.
     */
    public static BuildingVolume calculateVolume(AbstractBuilding building) {
        Map<Integer, Vertex> vertices = building.getGeometry().getVertexTable();
        Vertex origin = vertices.values().iterator().next();
        Map<Long, Integer> edges = new HashMap<>();
        double sixVolume = 0;
        for (Polygon polygon : building.getGeometry().getPolygonTable().values()) {
            for (List<Integer> ring : rings(polygon).collect(Collectors.toList())) {
                double[][] p = points(ring, vertices, origin);
                for (int i = 0; i < ring.size(); i++) {
                    int a = ring.get(i);
                    int b = ring.get((i + 1) % ring.size());
                    edges.merge(((long) Math.min(a, b) << 32) + Math.max(a, b), a < b ? 1 : -1, Integer::sum);
                    sixVolume += dot(cross(p[i], p[(i + 1) % p.length]), p[0]);
                }
            }
        }
        BuildingVolume volume = new BuildingVolume();
        volume.volumeIsApproximated = edges.values().stream().anyMatch(n -> n != 0);
        volume.grossVolume = volume.volumeIsApproximated
                ? calculateFootPrintArea(building) * calculateHeights(building).meanHeight : Math.abs(sixVolume) / 6;
        return volume;
    }

    /** Returns the centre of the bounding box, in the model's coordinate reference system */
    public static Coord3 calcCenterGeoCoordinates(AbstractBuilding building) {
        Collection<Vertex> v = building.getGeometry().getVertexTable().values();
        return new Coord3(middle(v, Vertex::getX), middle(v, Vertex::getY), middle(v, Vertex::getZ));
    }

    /** Returns the area of the ground surfaces, or without them the projected area of the roofs */
    public static double calculateFootPrintArea(AbstractBuilding building) {
        double ground = projectedArea(building, boundarySurfaceType.GROUND);
        return ground > 0 ? ground : projectedArea(building, boundarySurfaceType.ROOF);
    }

    private static double projectedArea(AbstractBuilding building, boundarySurfaceType type) {
        Map<Integer, Vertex> vertices = building.getGeometry().getVertexTable();
        Vertex origin = vertices.values().iterator().next();
        return polygons(building, type).mapToDouble(polygon -> Math.abs(rings(polygon)
                .mapToDouble(r -> newell(points(r, vertices, origin))[2]).sum()) / 2).sum();
    }

    private static double middle(Collection<Vertex> vertices, ToDoubleFunction<Vertex> coordinate) {
        DoubleSummaryStatistics s = vertices.stream().mapToDouble(coordinate).summaryStatistics();
        return (s.getMin() + s.getMax()) / 2;
    }

    private static Stream<Polygon> polygons(AbstractBuilding building, boundarySurfaceType type) {
        return building.getBoundarySurfaces().stream().filter(s -> s.getType() == type)
                .flatMap(s -> s.getLODReferencedPolygons().stream());
    }

    /** Returns the exterior ring, then the holes */
    static Stream<List<Integer>> rings(Polygon polygon) {
        return Stream.concat(Stream.of(polygon.getExteriorRing()), polygon.getInteriorRings().stream());
    }

    /** Returns the ring's points relative to the origin */
    public static double[][] points(List<Integer> ring, Map<Integer, Vertex> vertices, Vertex origin) {
        return ring.stream().map(vertices::get).map(v -> new double[] {v.getX() - origin.getX(),
            v.getY() - origin.getY(), v.getZ() - origin.getZ()}).toArray(double[][]::new);
    }

    /** Returns the Newell normal: twice the ring's area, right-hand rule on the point order */
    public static double[] newell(double[][] ring) {
        double[] n = new double[3];
        for (int i = 0; i < ring.length; i++) {
            double[] c = cross(ring[i], ring[(i + 1) % ring.length]);
            n[0] += c[0];
            n[1] += c[1];
            n[2] += c[2];
        }
        return n;
    }

    static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
