/*
 * Checks the irradiance tables that the INSEL sky model computes with the Hay and Perez models
 * from hourly weather. The hourly weather is built from INSEL monthly data for Stuttgart and
 * written into the temporary folder. Both tables must reproduce the horizontal irradiance and rank
 * orientations sensibly, and they must differ while staying within 10% of each other.
 */
package eu.weldanor.irradiance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.weather.data.WeatherDataSet;
import eu.weldanor.weather.processing.InselWeatherProcessing;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IrradianceTableTest {

    @TempDir
    Path dir;

    @Test
    void perezAndHayAgreeClosely() throws IOException {
        WeatherDataSet weather = InselWeatherProcessing.generateHourlyFromMonthlyValues(
                InselWeatherProcessing.importInselData(null, 48.78, 9.18, dir), dir);
        // Index 5 is June.
        double juneGhi = weather.getGlobalHorizontalIrradiance().getMonthlyAverages()[5];
        IrradianceTable hay = new InselSkyModel(weather, "DB", 5, 5, 100, p -> { }, dir, "Hay").getIrradianceTable();
        IrradianceTable perez = new InselSkyModel(weather, "DB", 5, 5, 100, p -> { }, dir, "Perez").getIrradianceTable();
        for (IrradianceTable table : List.of(hay, perez)) {
            // A horizontal surface (inclination 0) receives the global horizontal irradiance
            // whatever its azimuth, here 77°.
            assertEquals(juneGhi, table.getIrradiances(77, 0).get(5), 1);
            assertTrue(table.getAverageIrradiance(180, 30) > 1.1 * table.getAverageIrradiance(0, 0));
            // Arguments are azimuth, then inclination: a north wall gets less than half of what a
            // south wall gets.
            assertTrue(table.getAverageIrradiance(0, 90) < 0.5 * table.getAverageIrradiance(180, 90));
        }
        float hay30 = hay.getAverageIrradiance(180, 30);
        assertNotEquals(hay30, perez.getAverageIrradiance(180, 30));
        // The two models differ but stay within 10% of each other.
        assertEquals(hay30, perez.getAverageIrradiance(180, 30), 0.1 * hay30);
        assertEquals("DB_INSEL_Perez", perez.getDescription());
        // the same inputs read the cached table
        assertEquals(perez.getIrradiances(123, 45), new InselSkyModel(weather, "DB", 5, 5, 100, p -> { }, dir, "Perez")
                .getIrradianceTable().getIrradiances(123, 45));
    }
}
