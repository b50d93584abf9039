/*
 * Stand-in for the hierarchic workflow framework (not available): a small working engine. A step
 * turns a stream of units into another; the engine runs it, counts its units, reports progress,
 * and shows each processed unit in the step's results view on the JavaFX thread when a window has
 * asked for that view.
 */
package de.hftstuttgart.hierarchicworkflow;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyLongProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

/**
 * @param <X> the units the step takes in
 * @param <Y> the units it gives out
 * @param <S> the current item of the enclosing workflow ({@code Void} at top level)
 */
public abstract class WorkflowStep<X, Y, S> implements RepositoryNode {

    Workflow<?, ?, ?, ?, ?> parent;
    private Path projectDirectory;
    private Optional<Parent> resultsView;
    private final DoubleProperty progress = new SimpleDoubleProperty(0);
    private final AtomicLong processed = new AtomicLong();
    private final LongProperty processedUnits = new SimpleLongProperty(0);

    /** Builds the (lazy) stream of this step's results from its input units. */
    protected abstract Stream<Y> stream(Stream<X> in) throws Exception;

    /** The engine's way through a step: its stream, with each unit counted and shown. */
    Stream<Y> process(Stream<X> in) throws Exception {
        return stream(in).peek(unit -> {
            count();
            if (resultsView != null) {
                onFxThread(() -> displayResults(unit), true);
            }
        });
    }

    /** Counts one processed unit. */
    void count() {
        long count = processed.incrementAndGet();
        onFxThread(() -> processedUnits.set(count), false);
    }

    /** Clears this step's shown results and counter before a run. */
    void reset() {
        processed.set(0);
        onFxThread(() -> processedUnits.set(0), false);
        if (resultsView != null) {
            onFxThread(this::resetResults, true);
        }
    }

    /** Shows one processed unit; called on the JavaFX thread once the results view exists. */
    protected void displayResults(Y unit) {
    }

    /** Clears the shown results. */
    protected void resetResults() {
    }

    /** @param value 0..1 of the current unit, or -1 while the step cannot tell */
    protected void setProgress(double value) {
        onFxThread(() -> {
            progress.set(value);
            for (WorkflowStep<?, ?, ?> p = parent; p != null; p = p.parent) {
                p.progress.set(value);
            }
        }, false);
    }

    public ReadOnlyDoubleProperty progressProperty() {
        return progress;
    }

    public ReadOnlyLongProperty processedUnitsProperty() {
        return processedUnits;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String variantDefaultName() {
        return "Default";
    }

    public String getUnitsCountTitle() {
        return "Units:";
    }

    @SuppressWarnings("unchecked")
    protected S higherWorkflowCurrentItem() {
        return (S) parent.current();
    }

    public void setProjectDirectory(Path projectDirectory) {
        this.projectDirectory = projectDirectory;
    }

    public Path getProjectDirectory() {
        return parent == null ? projectDirectory : parent.getProjectDirectory();
    }

    /** The top workflow's location is the project folder; each step's is a folder in its parent's. */
    @Override
    public Path getLocation() {
        return createDirectories(parent == null ? getProjectDirectory() : parent.getLocation().resolve(getName()));
    }

    protected Path lookupFileNamed(String fileName) throws IOException {
        Path file = getProjectDirectory().resolve(fileName);
        if (!Files.isRegularFile(file)) {
            throw new NoSuchFileException(file.toString(), null, "no such file in the project folder");
        }
        return file;
    }

    protected Optional<Path> lookupOptionalFileNamed(String fileName) {
        try {
            return Optional.of(lookupFileNamed(fileName));
        } catch (IOException notFound) {
            return Optional.empty();
        }
    }

    /** A cache folder shared by all projects, under the folder system property weldanor.cache.dir names. */
    protected Path globalCachePath(String name) {
        String base = System.getProperty("weldanor.cache.dir",
                Paths.get(System.getProperty("user.home"), ".cache", "weldanor").toString());
        return createDirectories(Paths.get(base, name));
    }

    protected Path projectCachePath(String name) {
        return createDirectories(getProjectDirectory().resolve(".cache").resolve(name));
    }

    protected int getCacheVersion() {
        return 1;
    }

    public Optional<Pane> createSpecialParametersGui() {
        return Optional.empty();
    }

    public boolean shallDisplayPropertySheet() {
        return true;
    }

    protected GridPane createParametersGrid() {
        GridPane grid = new GridPane();
        grid.setHgap(5);
        grid.setVgap(5);
        grid.setPadding(new Insets(5));
        ColumnConstraints controls = new ColumnConstraints();
        controls.setHgrow(Priority.ALWAYS);
        grid.getColumnConstraints().addAll(new ColumnConstraints(), controls);
        return grid;
    }

    /** Text and tooltip come from the bundle of the step's class: {@code property}, {@code property.tooltip}. */
    protected Label createLabelWithTooltip(String property) {
        ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName());
        Label label = new Label(bundle.getString(property));
        label.setTooltip(new Tooltip(bundle.getString(property + ".tooltip")));
        return label;
    }

    /** The view of this step's results, made once when first asked (on the JavaFX thread). */
    public final Optional<Parent> getResultsView() {
        if (resultsView == null) {
            resultsView = createResultsView();
        }
        return resultsView;
    }

    /** Loads {@code <SimpleName>.fxml} beside the class, with the step as its controller, if there is one. */
    protected Optional<Parent> createResultsView() {
        URL fxml = getClass().getResource(getClass().getSimpleName() + ".fxml");
        if (fxml == null) {
            return Optional.empty();
        }
        FXMLLoader loader = new FXMLLoader(fxml);
        loader.setController(this);
        try {
            return Optional.of(loader.load());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static Path createDirectories(Path directory) {
        try {
            return Files.createDirectories(directory);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Runs the action on the JavaFX thread (here when the toolkit is not running), waiting if asked. */
    static void onFxThread(Runnable action, boolean wait) {
        if (Platform.isFxApplicationThread()) {
            action.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(action, null);
        try {
            Platform.runLater(task);
        } catch (IllegalStateException toolkitNotRunning) {
            task.run();
        }
        if (wait) {
            try {
                task.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException ex) {
                throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause()
                        : new RuntimeException(ex.getCause());
            }
        }
    }
}
