/* Stand-in for the CityDoctor library (not available): the geometry of a building at one LoD. */
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vertices and polygons of one building at one level of detail. Vertices are shared by
 * id between the polygons of the building; both tables keep insertion order.
 */
public class Geometry {

    /** CityGML levels of detail, as far as the program reads them. */
    public enum LOD {
        LOD0, LOD1, LOD2;

        /** Returns the number of the level, 0 to 2 */
        public int getLevel() {
            return ordinal();
        }
    }

    private final LOD lod;
    private final Map<Integer, Vertex> vertexTable = new LinkedHashMap<>();
    private final Map<Integer, Polygon> polygonTable = new LinkedHashMap<>();

    Geometry(LOD lod) {
        this.lod = lod;
    }

    public LOD getLod() {
        return lod;
    }

    public Map<Integer, Vertex> getVertexTable() {
        return vertexTable;
    }

    public Map<Integer, Polygon> getPolygonTable() {
        return polygonTable;
    }
}
