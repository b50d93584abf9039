/*
 * Checks the CityGML import step: the LoD range filter, the bar chart in its results view, the
 * file name rules and the failure on a broken file. The helper opens the import's results view on
 * the JavaFX thread before the run, runs the workflow, then reads the chart's bar values back on
 * that thread. Each test works on its own temporary project folder.
 */
package eu.weldanor.citygml.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.FxTest;
import eu.weldanor.WeldaNor;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportCityGmlTest {

    /** Runs the workflow with the import's results view open and checks its LoD bars; returns the run's results. */
    private static <Y> List<Y> runShowingLodBars(CityGmlWorkflow<Y> workflow, Integer... bars) throws Exception {
        // The import is the first step of the workflow.
        ImportCityGml importStep = (ImportCityGml) workflow.getSteps().get(0);
        // The view is built on the JavaFX thread and before the run, so the chart exists when the
        // run publishes its results.
        Parent view = FxTest.onFx(() -> importStep.getResultsView().get());
        List<Y> results = workflow.run();
        @SuppressWarnings("unchecked")
        BarChart<String, Number> chart = (BarChart<String, Number>) view.getChildrenUnmodifiable().get(0);
        // Chart data belongs to the JavaFX thread, so the bar values of the first series are read
        // there.
        assertEquals(Arrays.asList(bars), FxTest.onFx(() -> chart.getData().get(0).getData().stream()
                .map(XYChart.Data::getYValue).collect(Collectors.toList())));
        return results;
    }

    @Test
    void buildingsOutsideTheLodRangeHaveNoGeometryAndAreDropped(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        ImportCityGml importStep = (ImportCityGml) workflow.getSteps().get(0);
        importStep.setMinimalLod(Geometry.LOD.LOD2);
        // Only LoD2 and up is loaded, so the expected bars are 0 and 2.
        WeldaNorModel model = runShowingLodBars(workflow, 0, 2).get(0);
        // B4 is dropped, so four of the example's five buildings remain.
        assertEquals(4, model.weldaNorBuildingsCount());
        StringWriter log = new StringWriter();
        model.printBuildingsExcludedFromProcessing(new PrintWriter(log, true));
        assertEquals("B4: No geometry within the loaded levels of detail", log.toString().trim());
        // The same step is narrowed to LoD1 only and run again, which flips the bars to 1 and 0.
        importStep.setMinimalLod(Geometry.LOD.LOD1);
        importStep.setMaximalLod(Geometry.LOD.LOD1);
        runShowingLodBars(workflow, 1, 0);
    }

    @Test
    void refusesOtherFileNamesAndFailsOnBrokenCityGml(@TempDir Path project) throws Exception {
        Files.writeString(project.resolve("broken.gml"), "<CityModel>");
        Files.writeString(project.resolve("notes.txt"), "");
        // The workflow picks up broken.gml from the project folder.
        CityGmlWorkflow<?> workflow = WeldaNor.createWorkflow(project);
        workflow.addCityGmlFileName("notes.txt");
        workflow.addCityGmlFileName("missing.gml");
        // notes.txt is refused because of its name, while missing.gml is listed even though no
        // such file exists.
        assertEquals(List.of("broken.gml", "missing.gml"), workflow.getCityGmlFileNames());
        // The handler must be attached before the run to catch its records.
        List<LogRecord> log = FxTest.log(ImportCityGml.class);
        assertThrows(RuntimeException.class, workflow::run);
        String failure = "The CityGML file " + project.resolve("broken.gml") + " couldn't be imported.";
        // The severe record's message starts with the failing file's full path.
        assertTrue(log.stream().anyMatch(r -> r.getLevel() == Level.SEVERE && r.getMessage().startsWith(failure)));
    }

    @Test
    void importsEveryFileOfTheProjectAndTheBarsAddUpTheirLevelsOfDetail(@TempDir Path project) throws Exception {
        // The project then holds two identical CityGML files, and the import expects bar values of
        // 2 and 4 for them.
        Files.copy(FxTest.example(project).resolve("Stuttgart-Example.gml"), project.resolve("Copy.gml"));
        runShowingLodBars(FxTest.workflow(project), 2, 4);
    }
}
