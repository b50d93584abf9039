/*
 * Checks the physics preprocessing on the example: building types, the variant and the wall
 * U-value each building gets. It then reruns the same workflow with a scenario that moves the
 * whole EFH class of 1919–1948 into the second share, and checks B4's new variant, heated area and
 * mean U-value. The settings changed on the step object between the two runs take effect in the
 * second run.
 */
package eu.weldanor.preprocessing.buildingphysics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.assessment.PhysicsXmlKey;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.PhysicsPreprocessor;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildingPhysicsPreprocessorTest {

    /**
     * Takes the first surface whose id contains "_W", so with several walls the result depends on
     * list order; get() throws if there is none.
     */
    private static double wallU(WeldaNorBuilding building) {
        return building.getBoundarySurfaceUnits().stream().filter(s -> s.getBoundarySurface().getGmlId().contains("_W"))
                .findFirst().map(BoundarySurfaceUnit::getShellProperties).get().getUValue();
    }

    @Test
    void physicsJobGivesTypesAndValuesAndAFullScenarioShareMovesTheYearRange(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        WeldaNorModel model = workflow.run().get(0);
        WeldaNorBuilding b1 = model.getWeldaNorBuildingById("B1");
        // B1 shares its east wall with B2: a terraced house of 1965.
        assertEquals("RH", b1.getBuildingType());
        assertEquals("Original", b1.getPhysicsProperties().getVariant());
        assertEquals(1.2, wallU(b1));
        assertEquals("NWG", model.getWeldaNorBuildingById("B3_P1").getBuildingType());
        WeldaNorBuilding b4 = model.getWeldaNorBuildingById("B4");
        assertEquals("EFH", b4.getBuildingType());
        assertEquals(1.7, wallU(b4));

        PhysicsPreprocessor physics = FxTest.step(workflow, PhysicsPreprocessor.class);
        physics.setUseScenario(true);
        // The key is building type with a year range; the shares {0, 1} put all of that class into
        // the second variant, which the next assertion shows is advanced refurbishment.
        physics.getLibraries().get(0).getScenario().getPercentagesMap()
                .put(new PhysicsXmlKey("EFH", 1919, 1948), new Double[] {0d, 1d});
        b4 = workflow.run().get(0).getWeldaNorBuildingById("B4");
        assertEquals("Advanced refurbishment", b4.getPhysicsProperties().getVariant());
        assertEquals(0.15, wallU(b4));
        // 2 storeys of 3.5 m: A_N = (1/3.5 - 0.04) 840 m³
        assertEquals(206.4, b4.getPhysicsProperties().getHeatedArea(), 0.1);
        // 308 m² walls (15 % windows U 0.8), 120 m² roof U 0.12, 120 m² ground U 0.2
        assertEquals((308 * (0.85 * 0.15 + 0.15 * 0.8) + 120 * 0.12 + 120 * 0.2) / 548,
                b4.getPhysicsProperties().getMeanUValue(), 1e-9);
    }
}
