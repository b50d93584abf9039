/*
 * Checks that a building map's raster adds up each building's value times its scaling and divides
 * by the cell area. It loads the example, builds a map on the JavaFX thread with a fixed 20 m
 * resolution, and moves three buildings to chosen local centres. It then compares the raster cells
 * with values worked out by hand.
 */
package eu.weldanor.graphics.maps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.hft.stuttgart.citydoctor.datastructure.Vector3d;
import de.hftstuttgart.hierarchicworkflow.WorkflowBuilder;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.CreateWeldaNorModel;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapsTest {

    @Test
    void rasterSumsScaledValuesPerCellArea(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = new CityGmlWorkflow<>(
                WorkflowBuilder.start(new ImportCityGml()).then(new CreateWeldaNorModel()));
        workflow.setProjectDirectory(FxTest.example(dir));
        workflow.addCityGmlFileName("Stuttgart-Example.gml");
        WeldaNorModel model = workflow.run().get(0);
        // The map is a JavaFX component, so it is built and read on that thread.
        Double[][] cells = FxTest.onFx(() -> {
            MapsWeldaNorBuilding map = new MapsWeldaNorBuilding("Test");
            map.setValueFunction(b -> 50.0);
            map.getRaster().setScaling(b -> 2);
            // Automatic resolution would replace the fixed 20 m cells set next.
            map.getBorders().autoResolutionProperty().set(false);
            map.getBorders().resolutionProperty().set(20);
            // B1 and B2 lie in one 20 m cell, B4 two cells east of it.
            String[] ids = {"B1", "B2", "B4"};
            double[][] centres = {{5, 5}, {15, 15}, {45, 5}};
            for (int i = 0; i < ids.length; i++) {
                WeldaNorBuilding building = model.getWeldaNorBuildingById(ids[i]);
                // The building centres are overwritten so the cells they fall into are known.
                building.getSpatialProperties().setCenterGeoCoordinates(new Coord3(centres[i][0], centres[i][1], 0));
                map.addBuilding(building, new GeometricDataBuildingForMaps(building, new Vector3d(0, 0, 0)));
            }
            return map.getRaster().cells();
        });
        // Cells are indexed along x first: 0–20, 20–40 and 40–60 m. B1 and B2 give (50·2 +
        // 50·2)/400 m² = 0.5 and B4 gives 100/400 = 0.25. The empty middle cell is null, not 0.
        assertArrayEquals(new Double[][] {{0.5}, {null}, {0.25}}, cells);
    }
}
