/*
 * Checks importing building physics libraries from XML files and using a library in a scenario.
 * The helper writes a small library whose variant, year range and building type each set values,
 * so the first test can see which level wins. The second test adds a library and a new scenario
 * through the physics step's GUI on the JavaFX thread, sets its shares and runs the example.
 */
package eu.weldanor.library.editor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.weldanor.FxTest;
import eu.weldanor.assessment.PhysicsGuiLibrary;
import eu.weldanor.assessment.PhysicsXmlKey;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.PhysicsPreprocessor;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WeldaNorLibraryImportTest {

    /**
     * The library has type T with a year range up to 1950, whose outer wall is the given
     * construction id, and variant V, which sets the outer wall to w2. It returns the file's path
     * as a string.
     */
    private static String write(Path dir, String outWall) throws Exception {
        return Files.writeString(dir.resolve(outWall + ".xml"), "<buildingPhysicsLibrary name='Custom'>"
                + "<buildingPhysicsVariantId id='V' outWall='w2'/><constructionLib>"
                + "<constructionType id='w1' uValue='1.5'/><constructionType id='w2' uValue='0.2'/></constructionLib>"
                + "<buildingType id='T' windowRatio='0.3' groundShell='w1' topCeiling='w1' pitchedRoof='w1'>"
                + "<buildingYearRange toInclusive='1950' outWall='" + outWall + "'><buildingPhysicsVariant id='V'/>"
                + "</buildingYearRange></buildingType></buildingPhysicsLibrary>").toString();
    }

    @Test
    void importsFromPathResolvingValuesFromTheMostSpecificLevel(@TempDir Path dir) throws Exception {
        BuildingPhysics physics = WeldaNorLibraryImport.buildingPhysics(write(dir, "w1"));
        assertEquals("Custom", physics.toString());
        // Variant V overrides the year range's w1 with w2 at 0.2.
        assertEquals(0.2, physics.categoryFor("T", 1900, "V").getOutWalls().getUValue());
        // The Original variant keeps the year range's w1 at 1.5. The window ratio 0.3 comes from
        // the type level.
        assertEquals(1.5, physics.categoryFor("T", 1950, "Original").getOutWalls().getUValue());
        assertEquals(0.3, physics.categoryFor("T", 1900, "V").getWindowRatio());
        // 1951 lies outside the only year range.
        assertThrows(IllegalArgumentException.class, () -> physics.categoryFor("T", 1951, "V"));
        // A construction id missing from the construction library fails during import.
        assertThrows(IllegalArgumentException.class, () -> WeldaNorLibraryImport.buildingPhysics(write(dir, "none")));
    }

    @Test
    void theScenarioSelectedInALibraryFromAFileReachesTheBuildings(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        PhysicsPreprocessor physics = FxTest.step(workflow, PhysicsPreprocessor.class);
        physics.setUseScenario(true);
        PhysicsGuiLibrary library =
                new PhysicsGuiLibrary("src/main/resources/eu/weldanor/library/GermanBuildingTypology.xml");
        // as the step's + buttons add and select a library from a file and a new scenario
        FxTest.onFx(() -> {
            // The GUI is built and used on the JavaFX thread; its controls are found by their fx
            // ids.
            Pane gui = physics.createSpecialParametersGui().get();
            @SuppressWarnings("unchecked")
            ComboBox<PhysicsGuiLibrary> libraries = (ComboBox<PhysicsGuiLibrary>) gui.lookup("#libraryCB");
            libraries.getItems().add(library);
            libraries.setValue(library);
            ((Button) gui.lookup("#addStateButton")).fire();
            return null;
        });
        // all buildings get the first variant, "Usual refurbishment"
        library.getSelectedScenario().getWrapped().getPercentagesMap().put(new PhysicsXmlKey(), new Double[] {1d, 0d});
        // The run uses the scenario set up through the GUI.
        WeldaNorBuilding b1 = workflow.run().get(0).getWeldaNorBuildingById("B1");
        // the terraced house of 1965: outer wall 0.24 W/(m²·K) instead of the original 1.2
        assertEquals(0.24, b1.getBoundarySurfaceUnits().stream().filter(s -> s.getBoundarySurface().getGmlId()
                .equals("B1_Wall_S")).findFirst().get().getShellProperties().getUValue());
    }
}
