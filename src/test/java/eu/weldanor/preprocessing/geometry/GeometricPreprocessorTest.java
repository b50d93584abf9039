/*
 * Checks the geometry results on the example: volume, ridge, eaves and mean height, footprint and
 * surface-to-volume ratio, and the split of walls into shared and exterior area where buildings
 * touch. The second test flattens B4 in the GML and checks that it is excluded with a message
 * giving the volume found.
 */
package eu.weldanor.preprocessing.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeometricPreprocessorTest {

    /**
     * Finds a surface by its exact gml id; orElseThrow fails the test if the id is missing.
     */
    private static BoundarySurfaceUnit surface(WeldaNorBuilding building, String id) {
        return building.getBoundarySurfaceUnits().stream()
                .filter(bsu -> bsu.getBoundarySurface().getGmlId().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void computesVolumesHeightsAndSharedWalls(@TempDir Path dir) throws Exception {
        WeldaNorModel model = FxTest.exampleWorkflow(dir).run().get(0);
        WeldaNorBuilding b1 = model.getWeldaNorBuildingById("B1");
        SpatialProperties spatial = b1.getSpatialProperties();
        // 80 m² footprint × 10.5 m mean height = 840 m³.
        assertEquals(840, spatial.getGrossVolume(), 1e-6);
        assertEquals(12, spatial.getRidgeHeight(), 1e-9);
        assertEquals(9, spatial.getEavesHeight(), 1e-9);
        // Here the mean height equals (12 + 9) / 2 = 10.5.
        assertEquals(10.5, spatial.getMeanHeight(), 1e-9);
        assertEquals(80, spatial.getFootprintArea(), 1e-9);
        // 456 m² of envelope over 840 m³ ≈ 0.543 per metre.
        assertEquals(456.0 / 840, b1.getPhysicsProperties().getSurfaceAreaToVolumeRatio(), 1e-9);
        // B1's east gable wall (84 m²) touches B2's west wall over 8 m x 9 m.
        assertEquals(72, surface(b1, "B1_Wall_E").getSharedSurfaceArea(), 1e-6);
        // 84 − 72 = 12 m² of the east wall stay exterior.
        assertEquals(12, surface(b1, "B1_Wall_E").getExteriorSurfaceArea(), 1e-6);
        // B2's west wall is fully covered by B1, so none of it is exterior.
        assertEquals(0, surface(model.getWeldaNorBuildingById("B2"), "B2_Wall_W").getExteriorSurfaceArea(), 1e-6);
        assertEquals(40, surface(model.getWeldaNorBuildingById("B3_P2"), "B3_P2_Wall_W").getExteriorSurfaceArea(), 1e-6);
        // B4 has the same 840 m³ that the physics and usage tests use for its heated area.
        assertEquals(840, model.getWeldaNorBuildingById("B4").getSpatialProperties().getGrossVolume(), 1e-6);
    }

    @Test
    void excludesABuildingWithoutVolume(@TempDir Path project) throws Exception {
        // B4's roof brought down to its ground: a block of no height.
        Path gml = FxTest.example(project).resolve("Stuttgart-Example.gml");
        // Every " 257" after a space becomes " 250", so any other number starting with 257 after a
        // space would change as well.
        Files.writeString(gml, Files.readString(gml).replace(" 257", " 250"));
        WeldaNorModel model = FxTest.workflow(project).run().get(0);
        assertNull(model.getWeldaNorBuildingById("B4"));
        StringWriter log = new StringWriter();
        model.printBuildingsExcludedFromProcessing(new PrintWriter(log, true));
        // The message gives the id, the reason and the volume found; trim removes the line end the
        // PrintWriter adds.
        assertEquals("B4: Building volume is smaller than required (0.0 m³)", log.toString().trim());
    }
}
