/* Stand-in for the CityDoctor library (not available): a 3D vector. */
package de.hft.stuttgart.citydoctor.datastructure;

/** An immutable vector (x, y, z). */
public class Vector3d {

    private final double x;
    private final double y;
    private final double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
