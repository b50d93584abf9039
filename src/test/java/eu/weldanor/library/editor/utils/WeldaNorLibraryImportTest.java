package eu.weldanor.library.editor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.weldanor.assessment.PhysicsGuiLibrary;
import eu.weldanor.assessment.PhysicsGuiScenario;
import eu.weldanor.library.BuildingPhysics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WeldaNorLibraryImportTest {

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
        assertEquals(0.2, physics.categoryFor("T", 1900, "V").getOutWalls().getUValue());
        assertEquals(1.5, physics.categoryFor("T", 1950, "Original").getOutWalls().getUValue());
        assertEquals(0.3, physics.categoryFor("T", 1900, "V").getWindowRatio());
        assertThrows(IllegalArgumentException.class, () -> physics.categoryFor("T", 1951, "V"));
        assertThrows(IllegalArgumentException.class, () -> WeldaNorLibraryImport.buildingPhysics(write(dir, "none")));
    }

    @Test
    void aLibraryAddedFromAFileHandsItsScenariosToTheDataTheRunReads(@TempDir Path dir) throws Exception {
        PhysicsGuiLibrary library = new PhysicsGuiLibrary(write(dir, "w1"));
        library.getScenarii().add(new PhysicsGuiScenario("New scenario", library, false));
        assertEquals(library.getScenarii().stream().map(PhysicsGuiScenario::getWrapped).collect(Collectors.toList()),
                library.getWrapped().getScenarii());
    }
}
