package eu.weldanor.weather.processing;

import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * Reads TMY3 files (NREL's CSV format, also written by Meteonorm): a line with station id, name,
 * state, time zone, latitude, longitude and elevation; a line of column names; 8760 hourly rows.
 */
public final class MeteonormWeatherProcessing {

    private static final String[] COLUMNS = {"GHI", "DHI", "DNI", "Dry-bulb"};

    /**
     * Returns hourly GHI, DHI, DNI (W/m²) and dry-bulb temperature (°C) with the station's name and position, the
     * hours moved from the file's time zone to the program's UTC + round(longitude / 15)
     */
    public static WeatherDataSet importHourlyTMY3(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.ISO_8859_1);
        String[] station = lines.get(0).replace("\"", "").split(",");
        List<String> header = Arrays.asList(lines.get(1).split(","));
        int[] columns = new int[4];
        for (int k = 0; k < 4; k++) {
            while (!header.get(columns[k]).startsWith(COLUMNS[k] + " (")) {
                columns[k]++;
            }
        }
        double longitude = Double.parseDouble(station[5]);
        int shift = (int) Math.round(Math.round(longitude / 15) - Double.parseDouble(station[3]));
        double[][] values = new double[4][8760];
        for (int h = 0; h < 8760; h++) {
            String[] row = lines.get(h + 2).split(",");
            for (int k = 0; k < 4; k++) {
                values[k][Math.floorMod(h + shift, 8760)] = Double.parseDouble(row[columns[k]]);
            }
        }
        TimeSeries[] series = new TimeSeries[4];
        for (int k = 0; k < 4; k++) {
            series[k] = new TimeSeries(values[k], "TMY3 file " + file.getFileName());
        }
        return new WeatherDataSet(station[1].trim(), Double.parseDouble(station[4]), longitude,
                "TMY3", series[0], series[1], series[2], series[3]);
    }

    /** Returns the TMY3 file's values reduced to monthly means */
    public static WeatherDataSet importMonthlyTMY3(Path file) throws IOException {
        WeatherDataSet hourly = importHourlyTMY3(file);
        return new WeatherDataSet(hourly.getLocation(), hourly.getLatitude(), hourly.getLongitude(), "TMY3_monthly",
                monthly(hourly.getGlobalHorizontalIrradiance()), monthly(hourly.getGlobalDiffuseIrradiance()),
                monthly(hourly.getDirectNormalIrradiance()), monthly(hourly.getAmbientTemperature()));
    }

    private static TimeSeries monthly(TimeSeries hourly) {
        return new TimeSeries(hourly.getMonthlyAverages(), hourly.getDataSource());
    }
}
