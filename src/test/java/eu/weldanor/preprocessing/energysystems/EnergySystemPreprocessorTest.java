/*
 * Turns B2 into an unheated garage in the example's GML and sets a scenario share of 1 for one
 * space heating key. It then checks that B2 is dropped and that every remaining building gets the
 * same heating system with its efficiency and factors. No cooling system is drawn for any of them.
 * The scenario map is changed on the step object before the workflow runs.
 */
package eu.weldanor.preprocessing.energysystems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.assessment.SystemXmlKey;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.SystemsPreprocessor;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnergySystemPreprocessorTest {

    /**
     * Takes the first generation system of that end use; a missing end use makes get() return
     * null, and the call on it throws.
     */
    private static EnergyGenerationSystem system(WeldaNorBuilding building, EndUseType endUse) {
        return building.getEndUseMap().get(endUse).getEnergyGenerationSystems().get(0);
    }

    @Test
    void aFullScenarioShareGivesEveryHeatedBuildingThatSystemAndUnheatedOnesAreDropped(@TempDir Path project)
            throws Exception {
        // B2 becomes a garage (function 2463, unheated).
        Path gml = FxTest.example(project).resolve("Stuttgart-Example.gml");
        // The match includes B2's 1978 construction year, so only B2's function 1010 becomes 2463.
        Files.writeString(gml, Files.readString(gml)
                .replace(">1010</bldg:function><bldg:yearOfConstruction>1978",
                        ">2463</bldg:function><bldg:yearOfConstruction>1978"));
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.workflow(project);
        SystemsPreprocessor systems = FxTest.step(workflow, SystemsPreprocessor.class);
        systems.setUseScenario(true);
        // A share of 1 for this key assigns its system to every building that is processed.
        systems.getLibraries().get(0).getScenario().getPercentagesMap()
                .put(new SystemXmlKey(1, EndUseType.SPACE_HEATING), 1d);
        WeldaNorModel model = workflow.run().get(0);
        assertNull(model.getWeldaNorBuildingById("B2"));
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            EnergyGenerationSystem heating = system(building, EndUseType.SPACE_HEATING);
            // Name, efficiency, primary energy factor and CO2 factor are compared as one string,
            // so a change in how the doubles print also fails this check.
            assertEquals("gas condensing boiler 0.95 1.1 0.24", heating.getName() + " " + heating.getEfficiency() + " "
                    + heating.getPrimaryEnergyFactor() + " " + heating.getCo2EmissionFactor());
            // The default cooling shares are all 0: no system drawn.
            assertNull(system(building, EndUseType.SPACE_COOLING).getId());
        }
        // With B2 dropped, four buildings are left, so the loop above covered exactly those.
        assertEquals(4, model.getWeldaNorBuildings().size());
    }
}
