/* Stand-in for the CityDoctor library (not available): a polygon whose rings index a vertex table. */
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.List;

/**
 * A planar polygon. Its rings are lists of vertex ids of the owning building's
 * {@link Geometry#getVertexTable()}, without repeating the closing point.
 */
public class Polygon {

    private final String gmlId;
    private final List<Integer> exteriorRing;
    private final List<List<Integer>> interiorRings;

    Polygon(String gmlId, List<Integer> exteriorRing, List<List<Integer>> interiorRings) {
        this.gmlId = gmlId;
        this.exteriorRing = exteriorRing;
        this.interiorRings = interiorRings;
    }

    /** Returns the gml:id of the gml:Polygon, or a generated one when it has none */
    public String getGmlId() {
        return gmlId;
    }

    /** Returns the vertex ids of the outer ring, counter-clockwise seen from outside */
    public List<Integer> getExteriorRing() {
        return exteriorRing;
    }

    /** Returns the vertex ids of each hole */
    public List<List<Integer>> getInteriorRings() {
        return interiorRings;
    }
}
