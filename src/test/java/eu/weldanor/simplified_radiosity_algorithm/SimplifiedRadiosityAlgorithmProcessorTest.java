/*
 * Runs the irradiance step on the example with the plain SRA model and with the tiled one, reusing
 * one workflow and changing the model before each run. For each run it checks the monthly
 * irradiance of B1's surfaces, a positive June value on every building and the table description.
 * It also checks the cache file after the plain run. Setting the command property to "false" makes
 * the next run throw, and the property is cleared in finally so later tests are not affected.
 */
package eu.weldanor.simplified_radiosity_algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.IrradianceProcessor;
import eu.weldanor.workflowsteps.IrradianceProcessor.RadiationModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimplifiedRadiosityAlgorithmProcessorTest {

    @Test
    void standInSraIrradiatesEveryBuildingWithAndWithoutTiles(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        IrradianceProcessor step = FxTest.step(workflow, IrradianceProcessor.class);
        // Kept so that the results file under .cache/SRA can be checked after the plain run.
        step.setKeepHourlyCacheFile(true);
        step.setTileSideLength(15);
        for (RadiationModel radiationModel : List.of(RadiationModel.SRA_Perez, RadiationModel.SRA_Perez_with_tiling)) {
            step.setRadiationModel(radiationModel);
            WeldaNorModel model = workflow.run().get(0);
            IrradianceTable table = model.getAttribute(IrradianceProcessor.IRRADIANCE_TABLE);
            Map<String, List<Integer>> b1 = model.getWeldaNorBuildingById("B1").getBoundarySurfaceUnits().stream()
                    .collect(Collectors.toMap(s -> s.getBoundarySurface().getGmlId(), BoundarySurfaceUnit::getShortWaveIrradiance));
            assertEquals(Collections.nCopies(12, 0), b1.get("B1_Ground"));
            // Index 2 is March: the south roof must get more than twice what the north roof gets.
            assertTrue(b1.get("B1_Roof_S").get(2) > 2 * b1.get("B1_Roof_N").get(2));
            for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
                // Index 5 is June; surfaces without values are skipped, and the building id is the
                // failure message.
                assertTrue(building.getBoundarySurfaceUnits().stream().anyMatch(s -> s.getShortWaveIrradiance() != null
                        && s.getShortWaveIrradiance().get(5) > 0), building.getGmlId());
            }
            if (radiationModel == RadiationModel.SRA_Perez) {
                assertTrue(table.getDescription().endsWith("SRA"));
                assertTrue(Files.exists(dir.resolve(".cache/SRA/Stuttgart-Example/results.txt")));
            } else {
                assertTrue(table.getDescription().contains("tiled_SRA"));
            }
        }
        // a failing tile stops the run instead of leaving the previous table
        System.setProperty(SimplifiedRadiosityAlgorithmProcessor.COMMAND_PROPERTY, "false");
        try {
            assertThrows(RuntimeException.class, workflow::run);
        } finally {
            System.clearProperty(SimplifiedRadiosityAlgorithmProcessor.COMMAND_PROPERTY);
        }
    }
}
