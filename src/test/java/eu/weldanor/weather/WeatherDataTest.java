/*
 * Writes a synthetic TMY3 file with known monthly values and checks the hourly and monthly
 * importers: location, hour indexing, monthly means and the time shift for a longitude away from
 * the file's time zone. The second test starts a local HTTP server, points the PVGIS URL property
 * at it and runs the weather step. It checks the PRN output and plausible PVGIS monthly values,
 * then switches the step to the TMY3 file and reruns. The server and the property are cleaned up
 * in finally.
 */
package eu.weldanor.weather;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import eu.weldanor.FxTest;
import eu.weldanor.WeldaNor;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;
import eu.weldanor.weather.processing.MeteonormWeatherProcessing;
import eu.weldanor.weather.processing.PVGISWeatherProcessing;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.WeatherProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pvgis.PvgisStandIn;

class WeatherDataTest {

    /**
     * JUnit injects a fresh temporary folder for each test into this field.
     */
    @TempDir
    Path dir;

    /** A TMY3 file whose month m has GHI 240 m at noon, DNI 5 m, DHI 2 m and m - 5 °C. */
    private static Path writeTmy3(Path file) throws IOException {
        // The header line gives latitude 48.783 and longitude 9.183, and the 1.0 field is the time
        // zone that the Madrid check below relies on.
        StringBuilder text = new StringBuilder("107380,\"Stuttgart\",-,1.0,48.783,9.183,315\n"
                + "Date (MM/DD/YYYY),Time (HH:MM),ETR (W/m^2),GHI (W/m^2),GHI source,DNI (W/m^2),DHI (W/m^2),"
                + "Dry-bulb (C)\n");
        for (int m = 0; m < 12; m++) {
            for (int d = 1; d <= TimeSeries.DAYS[m]; d++) {
                for (int h = 1; h <= 24; h++) {
                    // Only the 12:00 row carries GHI, so month index m averages 240 m / 24 = 10 m,
                    // giving 0, 10, …, 110.
                    text.append(String.format("%02d/%02d/2005,%02d:00,0,%d,1,%d,%d,%d%n", m + 1, d, h,
                            h == 12 ? 240 * m : 0, 5 * m, 2 * m, m - 5));
                }
            }
        }
        return Files.writeString(file, text);
    }

    @Test
    void tmy3FileIsReadHourlyAndMonthly() throws IOException {
        Path file = writeTmy3(dir.resolve("Stuttgart-hour.tmy3"));
        WeatherDataSet hourly = MeteonormWeatherProcessing.importHourlyTMY3(file);
        assertEquals("Stuttgart", hourly.getLocation());
        assertEquals(9.183, hourly.getLongitude());
        assertEquals(48.783, hourly.getLatitude());
        // 181 days cover January to June, and the 12:00 row of 1 July lands at index 11, so the
        // hour label h goes to index h − 1. Its value is 240 × 6 = 1440.
        assertEquals(240 * 6, hourly.getGlobalHorizontalIrradiance().getValues()[24 * 181 + 11]);
        WeatherDataSet monthly = MeteonormWeatherProcessing.importMonthlyTMY3(file);
        assertArrayEquals(new double[] {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110},
                monthly.getGlobalHorizontalIrradiance().getMonthlyAverages(), 1e-9);
        // June is month index 5: DNI 5 × 5 = 25, then diffuse 2 × 6 = 12 and temperature 6 − 5 = 1
        // for July.
        assertEquals(25, monthly.getDirectNormalIrradiance().getValues()[5]);
        assertEquals(12, monthly.getGlobalDiffuseIrradiance().getValues()[6]);
        assertEquals(1, monthly.getAmbientTemperature().getValues()[6]);
        // a file in time zone 1 at Madrid's longitude: its hours move one back to UTC + 0
        Files.writeString(file, Files.readString(file).replace(",9.183,", ",-3.7,"));
        // The same 1440 now appears one index earlier, at 24 × 181 + 10.
        assertEquals(240 * 6, MeteonormWeatherProcessing.importHourlyTMY3(file).getGlobalHorizontalIrradiance()
                .getValues()[24 * 181 + 10]);
    }

    @Test
    void weatherJobWithPvgisAndTmy3Sources() throws Exception {
        // Port 0 lets the system pick a free port; the URL property sends PVGIS requests to this
        // server.
        HttpServer server = PvgisStandIn.start(0);
        System.setProperty(PVGISWeatherProcessing.URL_PROPERTY,
                "http://localhost:" + server.getAddress().getPort() + "/api/v5_2");
        // The TMY3 file goes into the example folder, where the step reads it after the source is
        // switched.
        writeTmy3(FxTest.example(dir).resolve("Stuttgart-hour.tmy3"));
        try {
            CityGmlWorkflow<WeldaNorModel> workflow = WeldaNor.createWorkflow(dir);
            WeatherProcessor step = FxTest.step(workflow, WeatherProcessor.class);
            WeatherDataSet pvgis = workflow.run().get(0).getAttribute(WeatherProcessor.WEATHER_DATA_SET);
            // One line per hour of the year.
            assertEquals(8760, Files.readAllLines(step.getLocation().resolve("hourly_GHI_DHI_Ta.prn")).size());
            double[] ghi = pvgis.getGlobalHorizontalIrradiance().getMonthlyAverages();
            // A July mean of more than four times January's, with January above 20, shows the data
            // came through in the right month order.
            assertTrue(ghi[6] > 4 * ghi[0] && ghi[0] > 20);
            // Switched on the same step object before the rerun.
            step.setWeatherData(WeatherProcessor.WeatherDataSource.TMY3_Hourly_File);
            WeatherDataSet tmy3 = workflow.run().get(0).getAttribute(WeatherProcessor.WEATHER_DATA_SET);
            assertEquals("Stuttgart", tmy3.getLocation());
        } finally {
            server.stop(0);
            System.clearProperty(PVGISWeatherProcessing.URL_PROPERTY);
        }
    }
}
