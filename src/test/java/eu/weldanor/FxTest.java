package eu.weldanor;

import de.hftstuttgart.hierarchicworkflow.Workflow;

import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.WeatherProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;

/** Test helpers: the example's workflow, and the (headless) JavaFX toolkit. */
public final class FxTest {

    private static final Path EXAMPLE = Paths.get("examples", "Stuttgart");

    private static boolean started;

    public static synchronized void startToolkit() {
        if (!started) {
            Platform.startup(() -> {
            });
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /**
     * Copies the example project's files into a (JUnit temporary) folder and points the caches shared by
     * all projects at a folder inside it, so that a test reads nothing that another run left.
     */
    public static Path example(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(EXAMPLE)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Files.copy(file, folder.resolve(file.getFileName()));
            }
        }
        System.setProperty("weldanor.cache.dir", folder.resolve("global-cache").toString());
        return folder;
    }

    /** The program's workflow on a copy of the example, with the weather of the local INSEL database stand-in. */
    public static CityGmlWorkflow<WeldaNorModel> exampleWorkflow(Path folder) throws Exception {
        return workflow(example(folder));
    }

    public static CityGmlWorkflow<WeldaNorModel> workflow(Path project) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = WeldaNor.createWorkflow(project);
        step(workflow, WeatherProcessor.class).setWeatherData(WeatherProcessor.WeatherDataSource.INSEL_Database);
        return workflow;
    }

    /** The first step of that type, in the workflow or its sub-workflows. */
    public static <T> T step(Workflow<?, ?, ?, ?, ?> workflow, Class<T> type) {
        return steps(workflow).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static Stream<Object> steps(Workflow<?, ?, ?, ?, ?> workflow) {
        return workflow.getSteps().stream().flatMap(step -> step instanceof Workflow
                ? Stream.concat(Stream.of(step), steps((Workflow<?, ?, ?, ?, ?>) step)) : Stream.of(step));
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        startToolkit();
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get();
    }

    /** The records the class's logger publishes from now on (kept: the class holds its logger). */
    public static List<LogRecord> log(Class<?> type) {
        List<LogRecord> records = new ArrayList<>();
        Logger.getLogger(type.getName()).addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord r) {
                records.add(r);
            }
        });
        return records;
    }
}
