package eu.weldanor.ade.energy;

/**
 * A point with three coordinates, in the coordinate reference system of the model.
 */
public class Coord3 {

    private final double x;
    private final double y;
    private final double z;

    public Coord3(double x, double y, double z) {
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

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
