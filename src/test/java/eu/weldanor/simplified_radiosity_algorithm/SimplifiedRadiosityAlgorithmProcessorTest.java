package eu.weldanor.simplified_radiosity_algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.IrradianceProcessor;
import eu.weldanor.workflowsteps.IrradianceProcessor.RadiationModel;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SimplifiedRadiosityAlgorithmProcessorTest {

    @Test
    void standInSraIrradiatesEverySurfaceWithAndWithoutTiles() throws Exception {
        Map<String, List<Integer>> untiled = null;
        for (RadiationModel radiationModel : List.of(RadiationModel.SRA_Perez, RadiationModel.SRA_Perez_with_tiling)) {
            CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow();
            IrradianceProcessor step = FxTest.step(workflow, IrradianceProcessor.class);
            step.setRadiationModel(radiationModel);
            step.setKeepHourlyCacheFile(true);
            step.setTileSideLength(15);
            WeldaNorModel model = workflow.run().get(0);
            IrradianceTable table = model.getAttribute(IrradianceProcessor.IRRADIANCE_TABLE);
            Map<String, List<Integer>> b1 = model.getWeldaNorBuildingById("B1").getBoundarySurfaceUnits().stream()
                    .collect(Collectors.toMap(s -> s.getBoundarySurface().getGmlId(), BoundarySurfaceUnit::getShortWaveIrradiance));
            assertEquals(Collections.nCopies(12, 0), b1.get("B1_Ground"));
            assertTrue(b1.get("B1_Roof_S").get(2) > 2 * b1.get("B1_Roof_N").get(2));
            // the stand-in ignores shading, so a surface gets the table value of its orientation
            assertEquals(table.getIrradiances(0, 90), b1.get("B1_Wall_N"));
            if (untiled == null) {
                assertTrue(table.getDescription().endsWith("SRA"));
                assertTrue(Files.exists(FxTest.EXAMPLE.resolve(".cache/SRA/Stuttgart-Example/results.txt")));
                untiled = b1;
            } else {
                assertTrue(table.getDescription().contains("tiled_SRA"));
                assertEquals(untiled, b1);
            }
        }
    }
}
