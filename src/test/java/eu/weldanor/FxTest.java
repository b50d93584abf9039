package eu.weldanor;

import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.WeatherProcessor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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

    /** The first top-level step of that type. */
    public static <T> T step(CityGmlWorkflow<?> workflow, Class<T> type) {
        return workflow.getSteps().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        startToolkit();
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get();
    }
}
