package eu.weldanor.preprocessing.buildingphysics;

import static eu.weldanor.preprocessing.buildingphysics.BuildingTypeAssignment.BuildingTypeStrategy.GERMAN_BUILDING_TYPES_ASSIGNMENT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.weldanor.FxTest;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;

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

    @Test
    void residentialByAreaStoreysAndNeighboursOtherwiseNonResidential() throws Exception {
        WeldaNorModel model = FxTest.exampleWorkflow().run().get(0);
        WeldaNorBuilding b1 = model.getWeldaNorBuildingById("B1");
        WeldaNorBuilding b4 = model.getWeldaNorBuildingById("B4");
        assertEquals("EFH", type(b4, 840, 7));
        b1.getBoundarySurfaceUnits().stream().filter(s -> s.getBoundarySurface().getGmlId().equals("B1_Wall_E"))
                .forEach(s -> s.setSharedSurfaceArea(72));
        assertEquals("RH", type(b1, 840, 10.5));
        // 2 storeys of 3.5 m: A_N = (1/3.5 - 0.04) V = 737 m² and 2457 m²
        assertEquals("MFH", type(b4, 3000, 7));
        assertEquals("GMH", type(b4, 10000, 7));
        assertEquals("NWG", type(model.getWeldaNorBuildingById("B3_P1"), 600, 6));
    }

    @Test
    void aWallInThePlaneOfADistantWallIsNotShared(@TempDir Path project) throws Exception {
        // B4 moved 30 m south of B3_P1, its east wall in the plane of B3_P1's west wall.
        String gml = Files.readString(FxTest.EXAMPLE.resolve("Stuttgart-Example.gml"));
        for (String[] y : new String[][] {{" 5403040 ", " 5402960 "}, {" 5403050 ", " 5402970 "}}) {
            gml = gml.replace("513000" + y[0], "513036" + y[1]).replace("513012" + y[0], "513048" + y[1]);
        }
        Files.writeString(project.resolve("moved.gml"), gml);
        assertEquals("EFH", FxTest.workflow(project).run().get(0).getWeldaNorBuildingById("B4").getBuildingType());
    }
}
