package eu.weldanor.preprocessing.buildingphysics;

import static eu.weldanor.preprocessing.buildingphysics.BuildingTypeAssignment.BuildingTypeStrategy.GERMAN_BUILDING_TYPES_ASSIGNMENT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.weldanor.FxTest;
import eu.weldanor.datamodel.WeldaNorBuilding;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildingTypeAssignmentTest {

    /** Sets the volume and height GeometricPreprocessor would find and assigns the type. */
    private static String type(WeldaNorBuilding building, double volume, double meanHeight) {
        building.getSpatialProperties().setGrossVolume(volume);
        building.getSpatialProperties().setMeanHeight(meanHeight);
        GERMAN_BUILDING_TYPES_ASSIGNMENT.determineBuildingType(building);
        return building.getBuildingType();
    }

    /** EFH, RH and NWG are the physics job's own cases (BuildingPhysicsPreprocessorTest); these are the larger houses. */
    @Test
    void largerResidentialBuildingsAreMfhUpTo1200SquareMetresAndGmhAbove(@TempDir Path dir) throws Exception {
        WeldaNorBuilding b4 = FxTest.exampleWorkflow(dir).run().get(0).getWeldaNorBuildingById("B4");
        // 2 storeys of 3.5 m: A_N = (1/3.5 - 0.04) V = 737 m² and 2457 m²
        assertEquals("MFH", type(b4, 3000, 7));
        assertEquals("GMH", type(b4, 10000, 7));
    }

    @Test
    void aWallInThePlaneOfADistantWallIsNotShared(@TempDir Path project) throws Exception {
        // B4 moved 30 m south of B3_P1, its east wall in the plane of B3_P1's west wall.
        Path file = FxTest.example(project).resolve("Stuttgart-Example.gml");
        String gml = Files.readString(file);
        for (String[] y : new String[][] {{" 5403040 ", " 5402960 "}, {" 5403050 ", " 5402970 "}}) {
            gml = gml.replace("513000" + y[0], "513036" + y[1]).replace("513012" + y[0], "513048" + y[1]);
        }
        Files.writeString(file, gml);
        assertEquals("EFH", FxTest.workflow(project).run().get(0).getWeldaNorBuildingById("B4").getBuildingType());
    }
}
