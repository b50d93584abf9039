package eu.weldanor.weather.processing;

import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.YearMonth;
import java.util.Locale;
import java.util.UUID;

/** Monthly weather from the PVGIS web service (EU JRC), tool MRcalc. */
public final class PVGISWeatherProcessing {

    /** System property: base URL of the PVGIS service. */
    public static final String URL_PROPERTY = "weldanor.pvgis.url";

    /**
     * Monthly means over all years PVGIS returns: GHI and DHI (from H(h)_m in kWh/m² per month and
     * the ratio Hd/Hh_m) in W/m², air temperature T2m in °C.
     *
     * @param baseUrl unused: the base URL is the system property {@value #URL_PROPERTY}
     * @param cache folder where each answer is kept, so that reruns need no network
     */
    public static WeatherDataSet importPVGISData(String baseUrl, double latitude, double longitude, Path cache)
            throws IOException {
        String base = System.getProperty(URL_PROPERTY, "http://localhost:8088/api/v5_2");
        String url = String.format(Locale.ROOT, "%s/MRcalc?lat=%.4f&lon=%.4f&horirrad=1&d2glob=1&avtemp=1"
                + "&outputformat=json", base, latitude, longitude);
        Path file = cache.resolve("MRcalc_" + UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".json");
        if (!Files.exists(file)) {
            try (InputStream in = URI.create(url).toURL().openStream()) {
                Files.copy(in, file);
            } catch (IOException ex) {
                Files.deleteIfExists(file); // a cut-off answer is not kept
                throw ex;
            }
        }
        double[][] sums = new double[4][12]; // GHI, DHI, Ta, number of years
        for (JsonElement e : JsonParser.parseString(String.join("\n", Files.readAllLines(file))).getAsJsonObject()
                .getAsJsonObject("outputs").getAsJsonArray("monthly")) {
            JsonObject month = e.getAsJsonObject();
            int m = month.get("month").getAsInt() - 1;
            double ghi = month.get("H(h)_m").getAsDouble() * 1000
                    / (YearMonth.of(month.get("year").getAsInt(), m + 1).lengthOfMonth() * 24);
            sums[0][m] += ghi;
            sums[1][m] += ghi * month.get("Hd/Hh_m").getAsDouble();
            sums[2][m] += month.get("T2m").getAsDouble();
            sums[3][m]++;
        }
        for (int k = 0; k < 3; k++) {
            for (int m = 0; m < 12; m++) {
                sums[k][m] /= sums[3][m];
            }
        }
        String source = "PVGIS " + base;
        return new WeatherDataSet(String.format(Locale.ROOT, "%.2fN %.2fE", latitude, longitude), latitude, longitude,
                "PVGIS", new TimeSeries(sums[0], source), new TimeSeries(sums[1], source), null,
                new TimeSeries(sums[2], source));
    }
}
