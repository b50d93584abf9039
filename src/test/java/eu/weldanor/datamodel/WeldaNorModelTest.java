/*
 * Checks how the data model is built from the example and how buildings are excluded from
 * processing. The first test runs the full workflow and checks the building list, the geometry of
 * B1's surfaces, the LoD1 block B4 and the coordinates derived from the buildings. The second test
 * builds a short workflow by hand with a test step nested in preprocessing. That step excludes two
 * buildings, one with a text reason and one with an exception, and the test checks that both are
 * dropped and reported.
 */
package eu.weldanor.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hftstuttgart.hierarchicworkflow.WorkflowBuilder;
import de.hftstuttgart.hierarchicworkflow.WorkflowStep;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.geo.GeoCoordinatesAccessor;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.CreateWeldaNorModel;
import eu.weldanor.workflowsteps.Postprocessing;
import eu.weldanor.workflowsteps.Preprocessing;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WeldaNorModelTest {

    /**
     * Maps each boundary surface unit by its surface's GML id. Collectors.toMap throws if two
     * units share an id.
     */
    private static Map<String, BoundarySurfaceUnit> surfaces(WeldaNorBuilding building) {
        return building.getBoundarySurfaceUnits().stream()
                .collect(Collectors.toMap(bsu -> bsu.getBoundarySurface().getGmlId(), Function.identity()));
    }

    @Test
    void buildsOneBuildingPerUnitWithItsSurfaces(@TempDir Path dir) throws Exception {
        List<WeldaNorModel> models = FxTest.exampleWorkflow(dir).run();
        // One model per CityGML file.
        assertEquals(1, models.size());
        WeldaNorModel model = models.get(0);
        assertEquals("Stuttgart-Example", model.getName());
        // B3 appears as two parts, B3_P1 and B3_P2, so there are five buildings.
        assertEquals(List.of("B1", "B2", "B3_P1", "B3_P2", "B4"), model.getWeldaNorBuildings().stream()
                .map(WeldaNorBuilding::getGmlId).sorted().collect(Collectors.toList()));

        Map<String, BoundarySurfaceUnit> b1 = surfaces(model.getWeldaNorBuildingById("B1"));
        BoundarySurfaceUnit roof = b1.get("B1_Roof_S");
        // South-facing means an azimuth of 180°, and the pitch atan(3/4) is about 36.87°.
        assertEquals(180.0, roof.getAzimuth(), 1e-6);
        assertEquals(Math.toDegrees(Math.atan(3.0 / 4.0)), roof.getInclination(), 1e-5);
        assertEquals(50.0, roof.getExteriorSurfaceArea(), 1e-9);
        BoundarySurfaceUnit gableWall = b1.get("B1_Wall_W");
        assertEquals(270.0, gableWall.getAzimuth(), 1e-6);
        // A vertical wall has an inclination of 90°, facing west at 270°. The ground faces down at
        // 180°.
        assertEquals(90.0, gableWall.getInclination(), 1e-6);
        assertEquals(84.0, gableWall.getExteriorSurfaceArea(), 1e-9);
        assertEquals(180.0, b1.get("B1_Ground").getInclination(), 1e-6);

        // The LoD1 block's solid is split into surfaces by their normals.
        WeldaNorBuilding b4 = model.getWeldaNorBuildingById("B4");
        assertEquals(Geometry.LOD.LOD1, b4.getUsedLod());
        // Expected: one ground, four walls and one roof, as the surfaces of B4's LoD1 solid are
        // classified.
        assertEquals(Map.of(boundarySurfaceType.GROUND, 1L, boundarySurfaceType.WALL, 4L, boundarySurfaceType.ROOF, 1L),
                b4.getBoundarySurfaceUnits().stream().collect(
                        Collectors.groupingBy(BoundarySurfaceUnit::getBoundarySurfaceType, Collectors.counting())));
        // Surfaces split from a solid get generated ids of this form. The fourth wall faces west.
        assertEquals(270.0, surfaces(b4).get("B4_lod1_WALL_4").getAzimuth(), 1e-6);

        GeoCoordinatesAccessor coordinates = model.coordinatesComputedFromBuildingsIfNeeded();
        // The envelope centre (513034, 5403025) in ETRS89 / UTM 32N lies in Stuttgart.
        assertEquals(48.7801, coordinates.getLatitude(), 1e-3);
        assertEquals(9.1774, coordinates.getLongitude(), 1e-3);
        // The coordinates carry the EPSG code of the input's reference system.
        assertEquals("EPSG:25832", coordinates.getCoordinateReferenceSystem());
    }

    /** Excludes B1 with a reason and B2 with an exception, and counts its runs. */
    private static class Excluding extends WorkflowStep<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {
        /**
         * Counts calls of stream, not buildings, so the test can check that the step ran once.
         */
        final AtomicInteger runs = new AtomicInteger();
        /**
         * Kept as a field so the test can look for its toString in the exclusion report.
         */
        final IllegalStateException failure = new IllegalStateException("broken roof");

        @Override
        protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> in) {
            runs.incrementAndGet();
            // The building step reaches the model it belongs to through the enclosing workflow's
            // current item.
            WeldaNorModel model = higherWorkflowCurrentItem();
            // peek excludes buildings as they pass through, leaving the stream itself unchanged.
            return in.peek(building -> {
                if (building.getGmlId().equals("B1")) {
                    model.excludeBuildingFromProcessing(building, "Missing year of construction");
                } else if (building.getGmlId().equals("B2")) {
                    model.excludeBuildingFromProcessing(building, failure);
                }
            });
        }
    }

    @Test
    void excludedBuildingsCarryTheirReasonAndAreDropped(@TempDir Path dir) throws Exception {
        Excluding excluding = new Excluding();
        // Excluding runs inside Preprocessing, so its current higher item is the model.
        CityGmlWorkflow<WeldaNorModel> workflow = new CityGmlWorkflow<>(WorkflowBuilder.start(new ImportCityGml())
                .then(new CreateWeldaNorModel())
                .then(new Preprocessing(WorkflowBuilder.start(excluding)))
                .then(new Postprocessing()));
        workflow.setProjectDirectory(FxTest.example(dir));
        workflow.addCityGmlFileName("Stuttgart-Example.gml");
        // The same file name added twice still gives a single model and a single run of the step,
        // as checked below.
        workflow.addCityGmlFileName("Stuttgart-Example.gml");

        List<WeldaNorModel> models = workflow.run();
        assertEquals(1, excluding.runs.get());
        WeldaNorModel model = models.get(0);
        // B1 and B2 are excluded, so only the other three buildings remain in the model.
        assertEquals(List.of("B3_P1", "B3_P2", "B4"), model.getWeldaNorBuildings().stream()
                .map(WeldaNorBuilding::getGmlId).sorted().collect(Collectors.toList()));
        StringWriter log = new StringWriter();
        model.printBuildingsExcludedFromProcessing(new PrintWriter(log, true));
        String text = log.toString();
        // One report line per excluded building.
        assertEquals(2, text.lines().count());
        assertFalse(text.indexOf("B1: Missing year of construction") < 0);
        assertFalse(text.indexOf("B2: " + excluding.failure) < 0);
    }
}
