package eu.weldanor.photovoltaic;

import eu.weldanor.irradiance.Orientation;

/** A photovoltaic system: module orientation and nominal power in kWp. */
public class PhotovoltaicSystem {

    final Orientation orientation;
    final int nominalPower;

    public PhotovoltaicSystem(Orientation orientation, int nominalPower) {
        this.orientation = orientation;
        this.nominalPower = nominalPower;
    }

    @Override
    public String toString() {
        return nominalPower + " kWp, " + orientation;
    }
}
