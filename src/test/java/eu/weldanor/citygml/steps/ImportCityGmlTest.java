package eu.weldanor.citygml.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.FxTest;
import eu.weldanor.WeldaNor;
import eu.weldanor.workflows.CityGmlWorkflow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportCityGmlTest {

    /** Runs the program's workflow on the example and reads the LoD bars of the import's results view. */
    private static List<Number> lodBars(CityGmlWorkflow<?> workflow) throws Exception {
        ImportCityGml importStep = (ImportCityGml) workflow.getSteps().get(0);
        Parent view = FxTest.onFx(() -> importStep.getResultsView().get());
        workflow.run();
        @SuppressWarnings("unchecked")
        BarChart<String, Number> chart = (BarChart<String, Number>) view.getChildrenUnmodifiable().get(0);
        return FxTest.onFx(() -> chart.getData().get(0).getData().stream().map(XYChart.Data::getYValue)
                .collect(Collectors.toList()));
    }

    @Test
    void importsTheExampleAndCountsItsLevelsOfDetail(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<?> workflow = FxTest.exampleWorkflow(dir);
        assertEquals(List.of("Stuttgart-Example.gml"), workflow.getCityGmlFileNames());
        assertEquals(List.of(1, 2), lodBars(workflow));
    }

    @Test
    void buildingsOutsideTheLodRangeHaveNoGeometry(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<?> workflow = FxTest.exampleWorkflow(dir);
        ImportCityGml importStep = (ImportCityGml) workflow.getSteps().get(0);
        importStep.setMinimalLod(Geometry.LOD.LOD2);
        assertEquals(List.of(0, 2), lodBars(workflow));
        importStep.setMinimalLod(Geometry.LOD.LOD1);
        importStep.setMaximalLod(Geometry.LOD.LOD1);
        assertEquals(List.of(1, 0), lodBars(workflow));
    }

    @Test
    void refusesOtherFileNamesAndFailsOnBrokenCityGml(@TempDir Path project) throws Exception {
        Files.writeString(project.resolve("broken.gml"), "<CityModel>");
        Files.writeString(project.resolve("notes.txt"), "");
        CityGmlWorkflow<?> workflow = WeldaNor.createWorkflow(project);
        workflow.addCityGmlFileName("notes.txt");
        workflow.addCityGmlFileName("missing.gml");
        assertEquals(List.of("broken.gml", "missing.gml"), workflow.getCityGmlFileNames());
        // the step's class holds its logger, so the handler stays
        List<LogRecord> log = new ArrayList<>();
        Logger.getLogger(ImportCityGml.class.getName()).addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord r) {
                log.add(r);
            }
        });
        assertThrows(RuntimeException.class, workflow::run);
        String failure = "The CityGML file " + project.resolve("broken.gml") + " couldn't be imported.";
        assertTrue(log.stream().anyMatch(r -> r.getLevel() == Level.SEVERE && r.getMessage().startsWith(failure)));
    }

    @Test
    void theWorkflowCountsEachCityGmlFile(@TempDir Path dir) throws Exception {
        FxTest.example(dir);
        Files.copy(dir.resolve("Stuttgart-Example.gml"), dir.resolve("Stuttgart-Copy.gml"));
        CityGmlWorkflow<?> workflow = FxTest.workflow(dir);
        workflow.run();
        assertEquals(2L, (long) FxTest.onFx(() -> workflow.processedUnitsProperty().get()));
    }

    @Test
    void theBarsAddUpAllFilesOfARun(@TempDir Path project) throws Exception {
        Files.copy(FxTest.example(project).resolve("Stuttgart-Example.gml"), project.resolve("Copy.gml"));
        assertEquals(List.of(2, 4), lodBars(FxTest.workflow(project)));
    }
}
