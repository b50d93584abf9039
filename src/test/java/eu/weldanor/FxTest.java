package eu.weldanor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

/** Starts the (headless) JavaFX toolkit once and runs code on its thread. */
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

    public static <T> T onFx(Callable<T> action) throws Exception {
        startToolkit();
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get();
    }
}
