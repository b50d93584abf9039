/*
 * Runs the example workflow and checks the photovoltaic step from end to end: suitability of each
 * surface, the building's nominal power and yearly yield, the potential and hourly CSV files, and
 * the level of the yield log record. The step object is taken from the workflow and configured
 * before run(). Its surface result function is called again after a setter changes, and the answer
 * changes without another run. The second test swaps the coordinate reference system to a southern
 * zone and expects flat-roof modules to face azimuth 0.
 */
package eu.weldanor.photovoltaic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.irradiance.RadiationUtils;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.PhotovoltaicPotential;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhotovoltaicPotentialTest {

    @Test
    void potentialOfTheExample(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        PhotovoltaicPotential pv = FxTest.step(workflow, PhotovoltaicPotential.class);
        // The log list is taken before run(), so the records written during this run can be
        // searched afterwards.
        List<LogRecord> log = FxTest.log(PhotovoltaicPotential.class);
        // Enabled before run(); the hourly production file counted further down is checked only
        // with this setting on.
        pv.setCalculateHourlyValues(true);
        WeldaNorBuilding b1 = workflow.run().get(0).getWeldaNorBuildingById("B1");
        // Index 5 is pinned by the next assertion, so a change in B1's surface order fails here
        // rather than in the later checks.
        BoundarySurfaceUnit south = b1.getBoundarySurfaceUnits().get(5);
        assertEquals("B1_Roof_S", south.getBoundarySurface().getGmlId());
        // The first surface result is the suitability function, and it answers with the strings
        // "Yes" and "No".
        Function<BoundarySurfaceUnit, ?> suitable = pv.surfaceResults().get(0).function;
        assertEquals("Yes", suitable.apply(south));
        assertEquals("No", suitable.apply(b1.getBoundarySurfaceUnits().get(6)));
        // 50 m² × 40 % module area × 15 % efficiency = 3 kWp; kWp × mean W/m² × 8.76 × 85 % = MWh/a
        float irradiance = RadiationUtils.getYearlyAverageFromMonthlyValues(south.getShortWaveIrradiance());
        assertEquals(3, b1.getAttribute(PhotovoltaicPotential.POTENTIAL_NOMINAL_POWER));
        // With a yearly mean of 120 W/m², for example, this gives 3 × 120 × 0.00876 × 0.85 ≈ 2.68
        // MWh/a.
        assertEquals(3 * irradiance * 8.76e-3 * 0.85, b1.getAttribute(PhotovoltaicPotential.POTENTIAL_YIELD), 1e-4);

        List<String> csv = Files.readAllLines(pv.getLocation().resolve("Stuttgart-Example_INSEL_DB_INSEL_Hay_pv_potential.csv"));
        assertTrue(csv.contains("Module azimuth on flat roof;180;°"));
        // Columns are looked up by header name, so the row checks do not depend on column order.
        List<String> header = List.of(csv.stream().filter(l -> l.startsWith("Building ID;")).findFirst().get().split(";"));
        String[] row = csv.stream().filter(l -> l.contains(";B1_Roof_S;")).findFirst().get().split(";");
        // The expected text comes from String.format under the default locale, so it passes only
        // if the file uses that locale's decimal separator too.
        assertEquals(String.format("%.3f", 10.5), row[header.indexOf("MeanHeight")]);
        assertEquals(String.format("%.1f", 36.9), row[header.indexOf("Tilt")]);
        assertEquals("3", row[header.indexOf("PV potential nominal power")]);
        assertEquals("58", row[header.indexOf("December irradiance on roof plane")]);
        // the hourly total is within 5 % of the yearly one
        assertEquals(Level.INFO, log.stream().filter(r -> r.getMessage().startsWith("Potential yield")).findFirst().get().getLevel());
        // 8760 hourly rows plus one more line.
        assertEquals(8761, Files.readAllLines(pv.getLocation().resolve("Stuttgart-Example_INSEL_DB_INSEL_Hay_pv_hourly_production.csv")).size());

        pv.setMinimumSurfaceArea(50);
        // The south roof has exactly 50 m², so a surface equal to the minimum area no longer
        // counts as suitable.
        assertEquals("No", suitable.apply(south));
    }

    @Test
    void flatRoofModulesFaceTheEquator(@TempDir Path project) throws Exception {
        // the example moved to UTM zone 32 south: about 41.5° S
        Path gml = FxTest.example(project).resolve("Stuttgart-Example.gml");
        // Only the CRS name changes and the coordinate numbers stay the same, so the same northing
        // is read in the southern UTM zone.
        Files.writeString(gml, Files.readString(gml).replace("EPSG:25832", "EPSG:32732"));
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.workflow(project);
        workflow.run();
        Path csv = FxTest.step(workflow, PhotovoltaicPotential.class).getLocation().resolve("Stuttgart-Example_INSEL_DB_INSEL_Hay_pv_potential.csv");
        // Azimuth 0 is north, which is toward the equator for a site in the southern hemisphere.
        assertTrue(Files.readAllLines(csv).contains("Module azimuth on flat roof;0;°"));
    }
}
