/* Stand-in for the CityDoctor library (not available): a vertex of a building's geometry. */
package de.hft.stuttgart.citydoctor.datastructure;

/** A corner point, stored once per building in its {@link Geometry#getVertexTable()}. */
public class Vertex extends Vector3d {

    public Vertex(double x, double y, double z) {
        super(x, y, z);
    }
}
