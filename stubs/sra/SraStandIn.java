/*
 * Stand-in for the SRA (simplified radiosity algorithm), the outside program that computes the
 * shortwave irradiance on every surface of a city scene (not available). Usage: java sra.SraStandIn
 * scene climate results, with the files SimplifiedRadiosityAlgorithmProcessor describes. It computes
 * each surface alone, on the summed normal of its polygons, with the Perez sky model of InselSkyModel:
 * it IGNORES shading by other buildings and reflections between surfaces, so surfaces of equal
 * orientation get equal values.
 */
package sra;

import eu.weldanor.irradiance.InselSkyModel;
import eu.weldanor.preprocessing.geometry.GeometryCalculator;
import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SraStandIn {

    public static void main(String[] args) throws Exception {
        List<String[]> climate = lines(args[1]);
        double[] ghi = new double[climate.size() - 1];
        double[] dhi = new double[ghi.length];
        for (int h = 0; h < ghi.length; h++) {
            ghi[h] = Double.parseDouble(climate.get(h + 1)[0]);
            dhi[h] = Double.parseDouble(climate.get(h + 1)[1]);
        }
        double[] site = numbers(climate.get(0), 0);
        InselSkyModel sky = new InselSkyModel(new WeatherDataSet("", site[0], site[1], "SRA", new TimeSeries(ghi, null),
                new TimeSeries(dhi, null), null, null), "SRA", 10, 10, 90, p -> { }, Paths.get("."), "Perez");
        Map<String, double[]> normals = new LinkedHashMap<>();
        for (String[] f : lines(args[0])) {
            double[] p = numbers(f, 1);
            double[][] ring = new double[p.length / 3][];
            for (int i = 0; i < ring.length; i++) {
                ring[i] = new double[] {p[3 * i] - p[0], p[3 * i + 1] - p[1], p[3 * i + 2] - p[2]};
            }
            double[] polygonNormal = GeometryCalculator.newell(ring);
            double[] n = normals.computeIfAbsent(f[0], id -> new double[3]);
            for (int i = 0; i < 3; i++) {
                n[i] += polygonNormal[i];
            }
        }
        try (BufferedWriter out = Files.newBufferedWriter(Paths.get(args[2]))) {
            for (Map.Entry<String, double[]> surface : normals.entrySet()) {
                double[] n = surface.getValue();
                double length = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
                double[] g = length == 0 ? new double[ghi.length] : sky.hourlyIrradiance(
                        Math.toDegrees(Math.atan2(n[0], n[1])), Math.toDegrees(Math.acos(n[2] / length)));
                StringBuilder line = new StringBuilder(surface.getKey());
                for (double v : g) {
                    line.append(' ').append(Math.round(v));
                }
                out.write(line.append('\n').toString());
            }
        }
    }

    static List<String[]> lines(String file) throws Exception {
        return Files.readAllLines(Paths.get(file)).stream().map(l -> l.split(" ")).collect(Collectors.toList());
    }

    static double[] numbers(String[] fields, int from) {
        double[] values = new double[fields.length - from];
        for (int i = from; i < fields.length; i++) {
            values[i - from] = Double.parseDouble(fields[i]);
        }
        return values;
    }
}
