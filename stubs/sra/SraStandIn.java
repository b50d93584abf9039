/*
 * Stand-in for the SRA (simplified radiosity algorithm), the outside program that computes the
 * shortwave irradiance on every surface of a city scene (not available). It reads the same files
 * and writes the same results, but computes each surface alone with the Perez (1990) sky model on
 * its plane plus ground reflection (albedo 0.2): it IGNORES shading by other buildings and
 * reflections between surfaces, so surfaces of equal orientation get equal values.
 *
 * Usage: java sra.SraStandIn scene climate results
 *  scene:   lines "id x1 y1 z1 x2 y2 z2 ..." (exterior ring of one polygon, x east, y north, z up,
 *           counter-clockwise seen from outside); lines sharing an id form one surface, computed
 *           on the area-weighted mean of their normals
 *  climate: first line "latitude longitude" (degrees, north/east positive), then one line "GHI DHI"
 *           (W/m², mean of hour i..i+1 local standard time = UTC + round(longitude/15) h) per hour
 *  results: written, one line per id "id G0 G1 ..." (hourly irradiance in W/m², rounded)
 *  Lines starting with '#' are comments.
 */
package sra;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SraStandIn {

    /** Perez et al. 1990 coefficients F11 F12 F13 F21 F22 F23 for the 8 clearness bins. */
    static final double[][] F = {
        {-0.008, 0.588, -0.062, -0.060, 0.072, -0.022}, {0.130, 0.683, -0.151, -0.019, 0.066, -0.029},
        {0.330, 0.487, -0.221, 0.055, -0.064, -0.026}, {0.568, 0.187, -0.295, 0.109, -0.152, -0.014},
        {0.873, -0.392, -0.362, 0.226, -0.462, 0.001}, {1.132, -1.237, -0.412, 0.288, -0.823, 0.056},
        {1.060, -1.600, -0.359, 0.264, -1.127, 0.131}, {0.678, -0.327, -0.250, 0.156, -1.377, 0.251}};
    static final double[] EPSILON_LIMITS = {1.065, 1.23, 1.5, 1.95, 2.8, 4.5, 6.2};

    public static void main(String[] args) throws Exception {
        List<double[]> climate = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                climate.add(numbers(line.trim().split("\\s+"), 0));
            }
        }
        double lat = Math.toRadians(climate.get(0)[0]);
        double lon = climate.get(0)[1];
        int hours = climate.size() - 1;
        // per surface id: area-weighted sum of unit normals and the area
        Map<String, double[]> normals = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.trim().split("\\s+");
            double[] p = numbers(f, 1);
            double[] n = new double[3];
            for (int i = 0; i < p.length; i += 3) {
                int j = (i + 3) % p.length;
                double ax = p[i] - p[0], ay = p[i + 1] - p[1], az = p[i + 2] - p[2];
                double bx = p[j] - p[0], by = p[j + 1] - p[1], bz = p[j + 2] - p[2];
                n[0] += (ay - by) * (az + bz);
                n[1] += (az - bz) * (ax + bx);
                n[2] += (ax - bx) * (ay + by);
            }
            double[] sum = normals.computeIfAbsent(f[0], id -> new double[3]);
            for (int k = 0; k < 3; k++) {
                sum[k] += n[k] / 2;
            }
        }
        try (BufferedWriter out = Files.newBufferedWriter(Path.of(args[2]))) {
            for (Map.Entry<String, double[]> surface : normals.entrySet()) {
                double[] n = surface.getValue();
                double length = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
                StringBuilder line = new StringBuilder(surface.getKey());
                for (int h = 0; h < hours; h++) {
                    double[] c = climate.get(h + 1);
                    double g = length == 0 ? 0 : irradiance(h, c[0], c[1], lat, lon, n[0] / length, n[1] / length, n[2] / length);
                    line.append(' ').append(Math.round(g));
                }
                out.write(line.append('\n').toString());
            }
        }
    }

    static double[] numbers(String[] fields, int from) {
        double[] values = new double[fields.length - from];
        for (int i = from; i < fields.length; i++) {
            values[i - from] = Double.parseDouble(fields[i]);
        }
        return values;
    }

    /** Perez irradiance in W/m² on a plane with unit normal (nx east, ny north, nz up) in hour h. */
    static double irradiance(int h, double ghi, double dhi, double lat, double lon, double nx, double ny, double nz) {
        double b = 2 * Math.PI * (h / 24) / 365;
        double decl = 0.006918 - 0.399912 * Math.cos(b) + 0.070257 * Math.sin(b) - 0.006758 * Math.cos(2 * b)
                + 0.000907 * Math.sin(2 * b) - 0.002697 * Math.cos(3 * b) + 0.00148 * Math.sin(3 * b);
        double eotMinutes = 229.2 * (0.000075 + 0.001868 * Math.cos(b) - 0.032077 * Math.sin(b)
                - 0.014615 * Math.cos(2 * b) - 0.04089 * Math.sin(2 * b));
        double solarHour = h % 24 + 0.5 + (4 * (lon - 15 * Math.round(lon / 15)) + eotMinutes) / 60;
        double w = Math.toRadians(15 * (solarHour - 12));
        double cosZ = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(w);
        double sx = -Math.cos(decl) * Math.sin(w);
        double sy = Math.cos(lat) * Math.sin(decl) - Math.sin(lat) * Math.cos(decl) * Math.cos(w);
        double cosTheta = Math.max(0, sx * nx + sy * ny + cosZ * nz);
        double ground = 0.2 * ghi * (1 - nz) / 2;
        double sky = (1 + nz) / 2;
        if (cosZ <= 0 || dhi <= 0) {
            return Math.max(0, ghi) * sky + ground;
        }
        double beam = Math.max(0, ghi - dhi);
        double cosZLimited = Math.max(cosZ, 0.0872);
        double dni = beam / cosZLimited;
        double z = Math.acos(cosZ);
        double i0 = 1367 * (1 + 0.033 * Math.cos(b));
        double airMass = 1 / (cosZ + 0.50572 * Math.pow(96.07995 - Math.toDegrees(z), -1.6364));
        double epsilon = ((dhi + dni) / dhi + 1.041 * z * z * z) / (1 + 1.041 * z * z * z);
        int bin = 0;
        while (bin < 7 && epsilon >= EPSILON_LIMITS[bin]) {
            bin++;
        }
        double delta = dhi * airMass / i0;
        double[] f = F[bin];
        double f1 = Math.max(0, f[0] + f[1] * delta + f[2] * z);
        double f2 = f[3] + f[4] * delta + f[5] * z;
        double diffuse = Math.max(0, dhi * ((1 - f1) * sky + f1 * cosTheta / cosZLimited + f2 * Math.sqrt(1 - nz * nz)));
        return beam * cosTheta / cosZLimited + diffuse + ground;
    }
}
