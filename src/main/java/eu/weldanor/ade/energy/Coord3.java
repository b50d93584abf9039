package eu.weldanor.ade.energy;

import de.hft.stuttgart.citydoctor.datastructure.Vector3d;

/** A point with three coordinates, in the coordinate reference system of the model. */
public class Coord3 extends Vector3d {

    public Coord3(double x, double y, double z) {
        super(x, y, z);
    }
}
