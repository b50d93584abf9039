package eu.weldanor.weather.processing;

import static eu.weldanor.weather.data.TimeSeries.DAYS;
import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * INSEL's weather database (monthly means of stations) and INSEL's synthetic hourly year, done in Java.
 */
public final class InselWeatherProcessing {

    /** Half the daily swing of the synthetic ambient temperature, K (minimum at 3 h, maximum at 15 h). */
    static final double TEMPERATURE_AMPLITUDE = 4;
    /** Klein's mean day of each month (day of the year). */
    private static final int[] MEAN_DAYS = {17, 47, 75, 105, 135, 162, 198, 228, 258, 288, 318, 344};

    /**
     * Monthly means of the database station nearest to the site: GHI, DHI (diffuse fraction from the
     * monthly clearness index by Erbs et al. 1982) in W/m² and ambient temperature in °C.
     *
     * @param database unused: the database is the file the system property weldanor.inseldb names, else
     *     the class path resource inseldb/stations.csv
     * @param cache unused: the database is local
     * @return the site's coordinates with the station's name and values
     */
    public static WeatherDataSet importInselData(String database, double latitude, double longitude, Path cache)
            throws IOException {
        String file = System.getProperty("weldanor.inseldb");
        List<String> lines;
        if (file != null) {
            lines = Files.readAllLines(Paths.get(file));
        } else {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    InselWeatherProcessing.class.getResourceAsStream("/inseldb/stations.csv"), StandardCharsets.UTF_8))) {
                lines = in.lines().collect(Collectors.toList());
            }
        }
        String[] station = null;
        double nearest = Double.MAX_VALUE;
        for (String line : lines) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split(";");
            double dLat = Double.parseDouble(f[1]) - latitude;
            double dLon = (Double.parseDouble(f[2]) - longitude) * cos(Math.toRadians(latitude));
            if (dLat * dLat + dLon * dLon < nearest) {
                nearest = dLat * dLat + dLon * dLon;
                station = f;
            }
        }
        double[] ghi = new double[12];
        double[] dhi = new double[12];
        double[] ta = new double[12];
        for (int m = 0; m < 12; m++) {
            ghi[m] = Double.parseDouble(station[3 + m]) * 1000 / (DAYS[m] * 24);
            dhi[m] = ghi[m] * diffuseFraction(latitude, m, ghi[m]);
            ta[m] = Double.parseDouble(station[15 + m]);
        }
        String source = "INSEL weather database " + (file != null ? file : "stand-in") + " station " + station[0];
        return new WeatherDataSet(station[0], latitude, longitude, "INSEL_DB", new TimeSeries(ghi, source),
                new TimeSeries(dhi, source), null, new TimeSeries(ta, source));
    }

    /** Monthly diffuse fraction from the monthly clearness index, Erbs et al. (1982). */
    static double diffuseFraction(double latitude, int month, double ghi) {
        int n = MEAN_DAYS[month];
        double decl = declination(2 * PI * (n - 1) / 365);
        double phi = Math.toRadians(latitude);
        double ws = Math.acos(Math.max(-1, Math.min(1, -Math.tan(phi) * Math.tan(decl))));
        // daily mean extraterrestrial irradiance on the horizontal, W/m²
        double h0 = 1367 * (1 + 0.033 * cos(2 * PI * n / 365)) / PI
                * (cos(phi) * cos(decl) * sin(ws) + ws * sin(phi) * sin(decl));
        double kt = ghi / h0;
        double fd = ws <= Math.toRadians(81.4) ? 1.391 - 3.560 * kt + 4.189 * kt * kt - 2.137 * kt * kt * kt
                : 1.311 - 3.022 * kt + 3.427 * kt * kt - 1.821 * kt * kt * kt;
        return Math.min(1, fd);
    }

    /** Spencer's declination in radians; b = 2π (day of the year - 1) / 365. */
    public static double declination(double b) {
        return 0.006918 - 0.399912 * cos(b) + 0.070257 * sin(b) - 0.006758 * cos(2 * b) + 0.000907 * sin(2 * b)
                - 0.002697 * cos(3 * b) + 0.00148 * sin(3 * b);
    }

    /**
     * The sun's hour angle in radians in the middle of hour h of the year, local standard time
     * UTC + round(lon/15) h, with Spencer's equation of time.
     */
    public static double hourAngle(double longitude, int h) {
        double b = 2 * PI * (h / 24) / 365;
        double eotMinutes = 229.2 * (0.000075 + 0.001868 * cos(b) - 0.032077 * sin(b) - 0.014615 * cos(2 * b)
                - 0.04089 * sin(2 * b));
        double solarHour = h % 24 + 0.5 + (4 * (longitude - 15 * Math.round(longitude / 15)) + eotMinutes) / 60;
        return Math.toRadians(15 * (solarHour - 12));
    }

    /** Cosine of the sun's zenith angle in the middle of hour h of the year. */
    static double cosZenith(double latitude, double longitude, int h) {
        double phi = Math.toRadians(latitude);
        double decl = declination(2 * PI * (h / 24) / 365);
        return sin(phi) * sin(decl) + cos(phi) * cos(decl) * cos(hourAngle(longitude, h));
    }

    /**
     * A synthetic hourly year whose monthly means of GHI, DHI and ambient temperature equal the
     * input's: GHI follows the cosine of the zenith angle, scaled per month; DHI = GHI times the
     * month's diffuse fraction; DNI = (GHI - DHI) / cos z; the temperature swings daily by a sine of
     * amplitude TEMPERATURE_AMPLITUDE around the monthly mean.
     *
     * @param cache folder of the generated years, keyed by site and monthly values
     */
    public static WeatherDataSet generateHourlyFromMonthlyValues(WeatherDataSet monthly, Path cache)
            throws IOException {
        double lat = monthly.getLatitude();
        double lon = monthly.getLongitude();
        double[] ghi = monthly.getGlobalHorizontalIrradiance().getMonthlyAverages();
        double[] dhi = monthly.getGlobalDiffuseIrradiance().getMonthlyAverages();
        double[] ta = monthly.getAmbientTemperature().getMonthlyAverages();
        String key = String.format(Locale.ROOT, "%f %f %s %s %s", lat, lon, Arrays.toString(ghi),
                Arrays.toString(dhi), Arrays.toString(ta));
        Path file = cache.resolve("hourly_" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)) + ".txt");
        double[][] v = new double[4][8760]; // GHI, DHI, DNI, Ta
        if (Files.exists(file)) {
            List<String> lines = Files.readAllLines(file);
            for (int h = 0; h < 8760; h++) {
                String[] f = lines.get(h).split(" ");
                for (int k = 0; k < 4; k++) {
                    v[k][h] = Double.parseDouble(f[k]);
                }
            }
        } else {
            double[] cosZ = new double[8760];
            StringBuilder text = new StringBuilder();
            for (int m = 0, h = 0; m < 12; m++) {
                int start = h;
                double sum = 0;
                for (; h < start + DAYS[m] * 24; h++) {
                    cosZ[h] = Math.max(0, cosZenith(lat, lon, h));
                    sum += cosZ[h];
                }
                double scale = ghi[m] * (h - start) / sum;
                for (int i = start; i < h; i++) {
                    v[0][i] = scale * cosZ[i];
                    v[1][i] = v[0][i] * dhi[m] / ghi[m];
                    v[2][i] = cosZ[i] > 0 ? (v[0][i] - v[1][i]) / cosZ[i] : 0;
                    v[3][i] = ta[m] + TEMPERATURE_AMPLITUDE * sin(2 * PI * (i % 24 + 0.5 - 9) / 24);
                    text.append(v[0][i]).append(' ').append(v[1][i]).append(' ').append(v[2][i]).append(' ')
                            .append(v[3][i]).append('\n');
                }
            }
            Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
        }
        String source = monthly.getGlobalHorizontalIrradiance().getDataSource() + ", hourly year from monthly means";
        return new WeatherDataSet(monthly.getLocation(), lat, lon, monthly.getIrradianceDataSourceShortDescription(),
                new TimeSeries(v[0], source), new TimeSeries(v[1], source), new TimeSeries(v[2], source),
                new TimeSeries(v[3], source));
    }

    /** Writes hourly GHI and DHI (W/m²) and ambient temperature (°C), one hour a line, for INSEL's READ block. */
    public static void writeInselHourlyWeatherFile(WeatherDataSet weather, Path file) throws IOException {
        double[] ghi = weather.getGlobalHorizontalIrradiance().getValues();
        double[] dhi = weather.getGlobalDiffuseIrradiance().getValues();
        double[] ta = weather.getAmbientTemperature().getValues();
        StringBuilder text = new StringBuilder();
        for (int h = 0; h < ghi.length; h++) {
            text.append(String.format(Locale.ROOT, "%.1f %.1f %.1f%n", ghi[h], dhi[h], ta[h]));
        }
        Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
