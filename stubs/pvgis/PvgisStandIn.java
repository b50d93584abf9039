// Stands in for the PVGIS web service (EU JRC, api v5_2), tool MRcalc: monthly horizontal
// irradiation H(h)_m (kWh/m² per month), diffuse ratio Hd/Hh_m and air temperature T2m for the
// years 2005-2020 at any latitude/longitude, computed from the nearest station of the INSEL weather
// database stand-in (stubs/inseldb/stations.csv), the same values every year.
package pvgis;

import com.sun.net.httpserver.HttpServer;

import eu.weldanor.weather.data.WeatherDataSet;
import eu.weldanor.weather.processing.InselWeatherProcessing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A small HTTP server answering GET /api/v5_2/MRcalc?lat=..&lon=.. in PVGIS's JSON form. */
public class PvgisStandIn {

    /** Serves on the port given as first argument (default 8088) until stopped. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
    }

    /** @param port 0 for a free one */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v5_2/MRcalc", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            WeatherDataSet station = InselWeatherProcessing.importInselData(null, lat, lon, null);
            double[] ghi = station.getGlobalHorizontalIrradiance().getMonthlyAverages();
            double[] dhi = station.getGlobalDiffuseIrradiance().getMonthlyAverages();
            double[] ta = station.getAmbientTemperature().getMonthlyAverages();
            StringBuilder json = new StringBuilder("{\"outputs\":{\"monthly\":[");
            for (int year = 2005; year <= 2020; year++) {
                for (int m = 0; m < 12; m++) {
                    json.append(String.format(Locale.ROOT,
                            "%s{\"year\":%d,\"month\":%d,\"H(h)_m\":%.2f,\"Hd/Hh_m\":%.3f,\"T2m\":%.1f}",
                            year + m > 2005 ? "," : "", year, m + 1,
                            ghi[m] * 24 * YearMonth.of(year, m + 1).lengthOfMonth() / 1000, dhi[m] / ghi[m], ta[m]));
                }
            }
            byte[] body = json.append("]}}").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
