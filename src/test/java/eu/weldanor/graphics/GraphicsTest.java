/*
 * Checks the graphics shared by workflow steps: a test step's per-building CSV export and the
 * histogram's binning. The test step passes models through unchanged and names two building
 * columns. Its results view is built on the JavaFX thread before the run, and the export button is
 * pressed there afterwards. The histogram test adds years with areas and reads the exported CSV
 * back.
 */
package eu.weldanor.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.hftstuttgart.hierarchicworkflow.WorkflowBuilder;

import eu.weldanor.FxTest;
import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.utils.CSVExport.CSVData;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.CreateWeldaNorModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphicsTest {

    /** A step that only shows the model and exports two building columns. */
    static class Step extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {
        @Override
        protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> in) {
            // The model passes through unchanged; the step exists only to show and export it.
            return in;
        }

        @Override
        protected void display(WeldaNorModel model) {
        }

        @Override
        public List<CSVData<WeldaNorBuilding>> buildingResults() {
            // Each column has a header and a function that reads the value from a building.
            return List.of(new CSVData<>("Function", WeldaNorBuilding::getFunction),
                    new CSVData<>("Storeys", b -> b.getSpatialProperties().getStoreysAboveGround()));
        }
    }

    @Test
    void perBuildingExportHasOneRowPerShownBuilding(@TempDir Path dir) throws Exception {
        Step step = new Step();
        CityGmlWorkflow<WeldaNorModel> workflow = new CityGmlWorkflow<>(
                WorkflowBuilder.start(new ImportCityGml()).then(new CreateWeldaNorModel()).then(step));
        workflow.setProjectDirectory(FxTest.example(dir));
        workflow.addCityGmlFileName("Stuttgart-Example.gml");
        // The results view, and with it the graphics, must exist before the run and be built on
        // the JavaFX thread.
        FxTest.onFx(step::getResultsView);
        workflow.run();
        FxTest.onFx(() -> {
            // Pressing the building export button writes the CSV; a control's fire must run on the
            // JavaFX thread.
            step.graphics.getVizualizationPanelController().buildingWfs.fire();
            return null;
        });
        // The file lands in a folder named after the step class.
        List<String> lines = Files.readAllLines(dir.resolve("Step/Building export Step WeldaNor export.csv"));
        assertEquals("Building ID;Function;Storeys", lines.get(0));
        // Rows are sorted because their order is not fixed. B3's parts have no storey value, so
        // their last field is empty.
        assertEquals(List.of("B1;1010;3", "B2;1010;3", "B3_P1;2000;", "B3_P2;2000;", "B4;1010;2"),
                lines.stream().skip(1).sorted().collect(Collectors.toList()));
    }

    @Test
    void histogramCountsAndWeighsValuesInRoundBins(@TempDir Path dir) throws Exception {
        // The first argument names the exported file Years.csv.
        GraphicHistogram years = new GraphicHistogram("Years", "Year", "-", 0, () -> dir);
        years.add(1920.0, 100);
        years.add(1930.0, 50);
        years.add(1965.0, 80);
        // 1965 and 1969.9 share the 1960–1970 bin: count 2, area 80 + 20 = 100.
        years.add(1969.9, 20);
        years.add(1995.0, 200);
        years.exportCSV();
        List<String> lines = Files.readAllLines(dir.resolve("Years.csv"));
        // Bins are ten years wide, and each row holds the number of values and the sum of their
        // areas.
        assertEquals(List.of("Year [-];Count;Area [m²]", "1920 – 1930;1;100", "1930 – 1940;1;50"), lines.subList(0, 3));
        // The 1940s and 1950s rows at indices 3 and 4 are not checked. Empty bins still appear
        // with 0 and 0.
        assertEquals(List.of("1960 – 1970;2;100", "1970 – 1980;0;0", "1980 – 1990;0;0", "1990 – 2000;1;200"),
                lines.subList(5, 9));
        // A header plus eight bins from 1920 to 2000.
        assertEquals(9, lines.size());
    }
}
