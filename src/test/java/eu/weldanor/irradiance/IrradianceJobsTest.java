/*
 * Runs the full workflow with irradiance and visualisation on a project holding the example and a
 * second file whose buildings all get excluded. It checks B1's yearly irradiance by surface
 * orientation and that the isometric view and the irradiance graph are written as images of real
 * size. The first model is empty, so its plot fails, but the example's images must still appear.
 */
package eu.weldanor.irradiance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.Visualization;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IrradianceJobsTest {

    @Test
    void irradianceAndVisualisationJobs(@TempDir Path dir) throws Exception {
        // a file listed before the example whose buildings are all excluded (no year of construction)
        String example = Files.readString(FxTest.example(dir).resolve("Stuttgart-Example.gml"));
        // The year is removed, and every gml:id and local reference is prefixed with N so the
        // copy's ids differ from the example's. The name sorts before Stuttgart-Example.
        Files.writeString(dir.resolve("A-noyear.gml"), example
                .replaceAll("<bldg:yearOfConstruction>[^<]*</bldg:yearOfConstruction>", "")
                .replace("gml:id=\"", "gml:id=\"N").replace("xlink:href=\"#", "xlink:href=\"#N"));
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.workflow(dir);
        Visualization visualization = FxTest.step(workflow, Visualization.class);
        visualization.setImageWidth(600);
        visualization.setImageHeight(400);
        // Also writes the irradiance graph image that is checked below.
        visualization.setWithIrradianceGraph(true);
        // the view is turned within gnuplot's range [0:360]
        visualization.setNorthDeviation(45);
        // its empty model's failed plot does not stop the example's
        WeldaNorModel model = workflow.run().get(1);

        Map<String, BoundarySurfaceUnit> b1 = model.getWeldaNorBuildingById("B1").getBoundarySurfaceUnits().stream()
                .collect(Collectors.toMap(s -> s.getBoundarySurface().getGmlId(), Function.identity()));
        // Yearly averages are taken from the monthly values of each surface unit.
        float southRoof = RadiationUtils.getYearlyAverageFromMonthlyValues(b1.get("B1_Roof_S").getShortWaveIrradiance());
        assertTrue(southRoof > 2 * RadiationUtils.getYearlyAverageFromMonthlyValues(b1.get("B1_Wall_N").getShortWaveIrradiance()));
        // The downward-facing ground surface receives no short-wave irradiance.
        assertEquals(0, RadiationUtils.getYearlyAverageFromMonthlyValues(b1.get("B1_Ground").getShortWaveIrradiance()));

        Path folder = visualization.getLocation();
        // More than 1000 bytes means an image was drawn, not just an empty file created.
        assertTrue(Files.size(folder.resolve("Stuttgart-Example_INSEL_DB_INSEL_Hay_irradiance_Isometric_View.png")) > 1000);
        assertTrue(Files.size(folder.resolve("irradiance_INSEL_DB_INSEL_Hay_Stuttgart-Echterdingen.png")) > 1000);
    }
}
