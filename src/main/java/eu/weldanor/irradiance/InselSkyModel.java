package eu.weldanor.irradiance;

import eu.weldanor.utils.MD5;
import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;
import eu.weldanor.weather.processing.InselWeatherProcessing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Irradiance on unshadowed tilted planes from hourly global and diffuse horizontal irradiance, with
 * the Hay (1979) or Perez (1990) anisotropic sky model (the models INSEL offers), computed in Java.
 * Sun position per hour (middle of hour i of the year, local standard time UTC + round(lon/15) h)
 * from Spencer's declination and equation of time (Duffie and Beckman 2.5, 1.6); ground reflection
 * with an albedo of 0.2. Beam: Bh = GHI − DHI, on the plane Bh·cosθ/max(cos z, cos 85°).
 */
public class InselSkyModel {

    static final double ALBEDO = 0.2;
    /** cos 85°: lower limit of cos z, so that the beam ratio stays finite at sunrise and sunset. */
    static final double MIN_COS_ZENITH = 0.0872;
    /** Perez et al. 1990 coefficients F11 F12 F13 F21 F22 F23 for the 8 clearness bins. */
    static final double[][] PEREZ = {
        {-0.008, 0.588, -0.062, -0.060, 0.072, -0.022}, {0.130, 0.683, -0.151, -0.019, 0.066, -0.029},
        {0.330, 0.487, -0.221, 0.055, -0.064, -0.026}, {0.568, 0.187, -0.295, 0.109, -0.152, -0.014},
        {0.873, -0.392, -0.362, 0.226, -0.462, 0.001}, {1.132, -1.237, -0.412, 0.288, -0.823, 0.056},
        {1.060, -1.600, -0.359, 0.264, -1.127, 0.131}, {0.678, -0.327, -0.250, 0.156, -1.377, 0.251}};
    static final double[] EPSILON_LIMITS = {1.065, 1.23, 1.5, 1.95, 2.8, 4.5, 6.2};

    private final String description;
    private final int azimuthResolution;
    private final int tiltResolution;
    private final int maxTilt;
    private final Consumer<Float> progress;
    private final Path cacheFile;
    /** Per hour: sun vector (east, north, up), beam and diffuse horizontal, GHI, circumsolar
     * weight (Perez F1 or Hay anisotropy index) and horizon weight (Perez F2, 0 for Hay). */
    private final double[][] hours;

    /**
     * @param shortDescription weather source tag, the start of the table description
     * @param cache folder of the cached tables
     * @param skyModel "Hay" or "Perez"
     */
    public InselSkyModel(WeatherDataSet weather, String shortDescription, int azimuthResolution, int tiltResolution,
            int maxTilt, Consumer<Float> progress, Path cache, String skyModel) {
        this.description = shortDescription + "_INSEL_" + skyModel;
        this.azimuthResolution = azimuthResolution;
        this.tiltResolution = tiltResolution;
        this.maxTilt = maxTilt;
        this.progress = progress;
        double[] ghi = weather.getGlobalHorizontalIrradiance().getValues();
        double[] dhi = weather.getGlobalDiffuseIrradiance().getValues();
        double lat = weather.getLatitude();
        double lon = weather.getLongitude();
        boolean perez = "Perez".equals(skyModel);
        hours = new double[ghi.length][];
        for (int h = 0; h < ghi.length; h++) {
            hours[h] = hour(h, ghi[h], dhi[h], Math.toRadians(lat), lon, perez);
        }
        String key = String.format(Locale.ROOT, "%s %f %f %d %d %d %s %s", skyModel, lat, lon, azimuthResolution,
                tiltResolution, maxTilt, Arrays.toString(ghi), Arrays.toString(dhi));
        cacheFile = cache.resolve(skyModel + "_" + MD5.unsignedIntMD5Hash(key) + ".txt");
    }

    /** Sun position and sky-model weights of hour h (lat in radians, lon in degrees). */
    static double[] hour(int h, double ghi, double dhi, double lat, double lon, boolean perez) {
        double b = 2 * Math.PI * (h / 24) / 365;
        double decl = InselWeatherProcessing.declination(b);
        double w = InselWeatherProcessing.hourAngle(lon, h);
        double cosZ = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(w);
        double east = -Math.cos(decl) * Math.sin(w);
        double north = Math.cos(lat) * Math.sin(decl) - Math.sin(lat) * Math.cos(decl) * Math.cos(w);
        ghi = Math.max(0, ghi);
        if (cosZ <= 0 || dhi <= 0) {
            // sun below the horizon in mid-hour: all light counts as isotropic diffuse
            return new double[] {east, north, cosZ, 0, ghi, ghi, 0, 0};
        }
        double beam = Math.max(0, ghi - dhi);
        double dni = beam / Math.max(cosZ, MIN_COS_ZENITH);
        double i0 = 1367 * (1 + 0.033 * Math.cos(b));
        if (!perez) {
            return new double[] {east, north, cosZ, beam, dhi, ghi, Math.min(1, dni / i0), 0};
        }
        double z = Math.acos(cosZ);
        double airMass = 1 / (cosZ + 0.50572 * Math.pow(96.07995 - Math.toDegrees(z), -1.6364));
        double epsilon = ((dhi + dni) / dhi + 1.041 * z * z * z) / (1 + 1.041 * z * z * z);
        int bin = 0;
        while (bin < 7 && epsilon >= EPSILON_LIMITS[bin]) {
            bin++;
        }
        double delta = dhi * airMass / i0;
        double[] f = PEREZ[bin];
        return new double[] {east, north, cosZ, beam, dhi, ghi, Math.max(0, f[0] + f[1] * delta + f[2] * z),
            f[3] + f[4] * delta + f[5] * z};
    }

    /**
     * Returns hourly irradiance in W/m² on an unshadowed plane of this orientation (also for the
     *     hourly photovoltaic profiles)
     */
    public double[] hourlyIrradiance(double azimuth, double tilt) {
        double a = Math.toRadians(azimuth);
        double t = Math.toRadians(tilt);
        double nx = Math.sin(t) * Math.sin(a);
        double ny = Math.sin(t) * Math.cos(a);
        double nz = Math.cos(t);
        double sky = (1 + nz) / 2;
        double horizon = Math.sin(t);
        double[] result = new double[hours.length];
        for (int h = 0; h < hours.length; h++) {
            double[] s = hours[h];
            double ratio = Math.max(0, s[0] * nx + s[1] * ny + s[2] * nz) / Math.max(s[2], MIN_COS_ZENITH);
            // Perez: Dh((1-F1)(1+cos β)/2 + F1 a/b + F2 sin β); Hay: Dh(A Rb + (1-A)(1+cos β)/2)
            double diffuse = Math.max(0, s[4] * ((1 - s[6]) * sky + s[6] * ratio + s[7] * horizon));
            result[h] = s[3] * ratio + diffuse + ALBEDO * s[5] * (1 - nz) / 2;
        }
        return result;
    }

    /**
     * Returns monthly means on the grid of azimuths 0..360 and tilts 0..maxTilt, read from the
     *     cache when computed before for the same weather, site, grid and sky model
     */
    public IrradianceTable getIrradianceTable() throws IOException {
        int[] azimuths = IrradianceTable.azimuths(azimuthResolution);
        int[] tilts = IrradianceTable.tilts(tiltResolution, maxTilt);
        float[][][] values = new float[azimuths.length][tilts.length][12];
        if (Files.exists(cacheFile)) {
            List<String> lines = Files.readAllLines(cacheFile);
            for (int i = 0; i < lines.size(); i++) {
                String[] fields = lines.get(i).split(" ");
                for (int m = 0; m < 12; m++) {
                    values[i / tilts.length][i % tilts.length][m] = Float.parseFloat(fields[m]);
                }
            }
        } else {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < azimuths.length; i++) {
                for (int j = 0; j < tilts.length; j++) {
                    double[] means = new TimeSeries(hourlyIrradiance(azimuths[i], tilts[j]), null).getMonthlyAverages();
                    StringBuilder line = new StringBuilder();
                    for (int m = 0; m < 12; m++) {
                        values[i][j][m] = (float) means[m];
                        line.append(m == 0 ? "" : " ").append(values[i][j][m]);
                    }
                    lines.add(line.toString());
                }
                progress.accept((float) (i + 1) / azimuths.length);
            }
            Files.write(cacheFile, lines);
        }
        return new IrradianceTable(description, azimuthResolution, tiltResolution, maxTilt, values);
    }
}
