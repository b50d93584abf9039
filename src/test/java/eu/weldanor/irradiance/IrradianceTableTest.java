package eu.weldanor.irradiance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.weather.data.WeatherDataSet;
import eu.weldanor.weather.processing.InselWeatherProcessing;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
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
        double juneGhi = weather.getGlobalHorizontalIrradiance().getMonthlyAverages()[5];
        IrradianceTable hay = new InselSkyModel(weather, "DB", 5, 5, 100, p -> { }, dir, "Hay").getIrradianceTable();
        IrradianceTable perez = new InselSkyModel(weather, "DB", 5, 5, 100, p -> { }, dir, "Perez").getIrradianceTable();
        for (IrradianceTable table : List.of(hay, perez)) {
            assertEquals(juneGhi, table.getIrradiances(77, 0).get(5), 1);
            assertTrue(table.getAverageIrradiance(180, 30) > 1.1 * table.getAverageIrradiance(0, 0));
            assertTrue(table.getAverageIrradiance(0, 90) < 0.5 * table.getAverageIrradiance(180, 90));
        }
        float hay30 = hay.getAverageIrradiance(180, 30);
        assertNotEquals(hay30, perez.getAverageIrradiance(180, 30));
        assertEquals(hay30, perez.getAverageIrradiance(180, 30), 0.1 * hay30);
        assertEquals("DB_INSEL_Perez", perez.getDescription());
        // the same inputs read the cached table
        assertEquals(perez.getIrradiances(123, 45), new InselSkyModel(weather, "DB", 5, 5, 100, p -> { }, dir, "Perez")
                .getIrradianceTable().getIrradiances(123, 45));
    }

    @Test
    void lookupsInterpolateWrapAzimuthAndClampTilt() {
        // grid azimuths 0 90 180 270, tilts 0 45 90; value 100 × azimuth index + 10 × tilt index
        float[][][] values = new float[4][3][12];
        for (int a = 0; a < 4; a++) {
            for (int t = 0; t < 3; t++) {
                Arrays.fill(values[a][t], 100 * a + 10 * t);
            }
        }
        IrradianceTable table = new IrradianceTable("x", 90, 45, 90, values);
        assertEquals(50, table.getIrradiances(45, 0).get(0));
        assertEquals(5, table.getIrradiances(0, 22).get(11));
        assertEquals(150, table.getIrradiances(315, 0).get(0));
        assertEquals(150, table.getIrradiances(-45, 0).get(0));
        assertEquals(220, table.getIrradiances(180, 135).get(0));
        assertEquals(240, table.getAverageIrradiance(202.5, 67.5), 1e-4);
        assertEquals(31, RadiationUtils.getYearlyAverageFromMonthlyValues(
                List.of(365, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)), 1e-4);
        assertEquals(0, RadiationUtils.getYearlyAverageFromMonthlyValues(null));
    }
}
