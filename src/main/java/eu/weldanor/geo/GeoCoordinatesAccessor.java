package eu.weldanor.geo;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The location of a model in WGS84, converted from a point in the model's coordinate reference
 * system.
 */
public class GeoCoordinatesAccessor {

    /**
     * First EPSG code in forms like "EPSG:25832", "urn:ogc:def:crs:EPSG::25832",
     * "urn:ogc:def:crs:EPSG:6.12:25832", "http://www.opengis.net/def/crs/EPSG/0/25832" or
     * "http://www.opengis.net/gml/srs/epsg.xml#25832".
     */
    private static final Pattern EPSG_CODE =
            Pattern.compile("EPSG(?::[\\d.]*:|/[\\d.]+/|:|\\.xml#)(\\d+)", Pattern.CASE_INSENSITIVE);

    private final double latitude;
    private final double longitude;
    private final String coordinateReferenceSystem;

    /**
     * @param x easting (or longitude) in the CRS named by srsName
     * @param y northing (or latitude) in the CRS named by srsName
     * @param srsName the model's srsName
     * @throws IllegalStateException if the srsName (or its absence) names no EPSG code proj4j knows
     */
    public GeoCoordinatesAccessor(double x, double y, String srsName) {
        String code = epsgCode(srsName);
        coordinateReferenceSystem = "EPSG:" + code;
        if (code.equals("4326") || code.equals("4979")) {
            longitude = x;
            latitude = y;
            return;
        }
        try {
            CRSFactory crsFactory = new CRSFactory();
            ProjCoordinate wgs84 = new CoordinateTransformFactory()
                    .createTransform(crsFactory.createFromName(coordinateReferenceSystem),
                            crsFactory.createFromName("EPSG:4326"))
                    .transform(new ProjCoordinate(x, y), new ProjCoordinate());
            longitude = wgs84.x;
            latitude = wgs84.y;
        } catch (Proj4jException ex) {
            throw new IllegalStateException("Unsupported coordinate reference system: " + srsName, ex);
        }
    }

    private static String epsgCode(String srsName) {
        Matcher matcher = EPSG_CODE.matcher(String.valueOf(srsName));
        if (!matcher.find()) {
            throw new IllegalStateException("Unknown coordinate reference system: " + srsName);
        }
        return matcher.group(1);
    }

    /** Returns WGS84 latitude in degrees */
    public double getLatitude() {
        return latitude;
    }

    /** Returns WGS84 longitude in degrees */
    public double getLongitude() {
        return longitude;
    }

    /** Returns the model's CRS as "EPSG:code" */
    public String getCoordinateReferenceSystem() {
        return coordinateReferenceSystem;
    }
}
