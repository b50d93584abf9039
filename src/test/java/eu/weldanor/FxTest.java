package eu.weldanor;

import de.hftstuttgart.hierarchicworkflow.Workflow;

import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.WeatherProcessor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;

import javafx.application.Platform;

/** Test helpers: the example's workflow, and the (headless) JavaFX toolkit. */
public final class FxTest {

    public static final Path EXAMPLE = Paths.get("examples", "Stuttgart");

    private static boolean started;

    private FxTest() {
    }

    public static synchronized void startToolkit() {
        if (!started) {
            Platform.startup(() -> {
            });
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /** The program's workflow on a project, with the weather of the local INSEL database stand-in. */
    public static CityGmlWorkflow<WeldaNorModel> exampleWorkflow() throws Exception {
        return workflow(EXAMPLE);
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
}
