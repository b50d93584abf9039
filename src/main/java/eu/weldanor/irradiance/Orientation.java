package eu.weldanor.irradiance;

/**
 * Orientation of a plane in degrees: azimuth of its normal 0 = N, 90 = E, 180 = S, 270 = W; tilt 0 =
 * horizontal facing up, 90 = vertical.
 */
public class Orientation {

    private final double azimuth;
    private final double tilt;

    public Orientation(double azimuth, double tilt) {
        this.azimuth = azimuth;
        this.tilt = tilt;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getTilt() {
        return tilt;
    }

    @Override
    public String toString() {
        return "azimuth " + azimuth + "°, tilt " + tilt + "°";
    }
}
