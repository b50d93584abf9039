/*
 * Shows the workflow that WeldaNor.createWorkflow builds for the folder given as first argument,
 * or for the working directory if there is none. Selecting a step in the tree calls show, which
 * puts that step's cached parameter pane and its results view into the two centre boxes and
 * rebinds the units label. createViews builds every pane once before the first selection. Run
 * executes the whole workflow on a daemon background thread; the progress bar is bound to the
 * workflow's progress, and all UI changes after the run go back to the FX thread through
 * Platform.runLater.
 */
package eu.weldanor;

import de.hftstuttgart.hierarchicworkflow.TopLevelWorkflow;
import de.hftstuttgart.hierarchicworkflow.Workflow;
import de.hftstuttgart.hierarchicworkflow.WorkflowStep;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.controlsfx.control.PropertySheet;
import org.controlsfx.property.BeanPropertyUtils;

/**
 * The program's window: the project's files, the workflow's steps, the selected step's parameters
 * and results, a Run button and a progress bar.
 */
public class WeldaNorWindow extends Application {

    private static final Logger LOGGER = Logger.getLogger(WeldaNorWindow.class.getName());

    /**
     * One parameter node per step instance, built once by createViews. Selecting a step again
     * shows the same node with its edits instead of a new one.
     */
    private final Map<WorkflowStep<?, ?, ?>, Node> parameterPanes = new HashMap<>();
    /**
     * These two boxes and unitsLabel are shared by all steps; show replaces their content on each
     * selection.
     */
    private final BorderPane parametersBox = new BorderPane();
    private final BorderPane resultsBox = new BorderPane();
    private final Label unitsLabel = new Label();

    @Override
    public void start(Stage stage) throws Exception {
        List<String> args = getParameters().getUnnamed();
        // Turns relative input into an absolute, normalized path; for example "proj/../data"
        // started in /work becomes /work/data.
        Path project = Paths.get(args.isEmpty() ? "." : args.get(0)).toAbsolutePath().normalize();
        TopLevelWorkflow<?, ?> workflow = WeldaNor.createWorkflow(project);

        TreeItem<WorkflowStep<?, ?, ?>> root = treeOf(workflow);
        TreeView<WorkflowStep<?, ?, ?>> steps = new TreeView<>(root);
        steps.setCellFactory(view -> new TreeCell<WorkflowStep<?, ?, ?>>() {
            @Override
            protected void updateItem(WorkflowStep<?, ?, ?> step, boolean empty) {
                super.updateItem(step, empty);
                // Reused cells can become empty, so the text is cleared to avoid showing a stale
                // step name.
                setText(empty ? null : step.getName());
            }
        });
        steps.getSelectionModel().selectedItemProperty().addListener((ob, ol, item) -> {
            // The item is null when the selection is cleared; ignoring that case keeps the last
            // step on screen.
            if (item != null) {
                show(item.getValue());
            }
        });

        ListView<Path> files = projectFiles(project);
        VBox left = new VBox(5, new Label("Project files"), files, new Label("Workflow"), steps);
        VBox.setVgrow(files, Priority.ALWAYS);
        VBox.setVgrow(steps, Priority.ALWAYS);
        left.setPadding(new Insets(5));

        SplitPane center = new SplitPane(new ScrollPane(parametersBox), resultsBox);
        center.setOrientation(javafx.geometry.Orientation.VERTICAL);
        center.setDividerPositions(0.35);
        ((ScrollPane) center.getItems().get(0)).setFitToWidth(true);

        Button run = new Button("Run");
        ProgressBar progress = new ProgressBar(0);
        progress.progressProperty().bind(workflow.progressProperty());
        progress.setPrefWidth(300);
        run.setOnAction(event -> {
            // The button stays disabled until the run ends, so two runs cannot overlap; the
            // finally block re-enables it even when the run fails.
            run.setDisable(true);
            Thread runner = new Thread(() -> {
                try {
                    workflow.run();
                } catch (Throwable ex) {
                    String reason = ex.toString();
                    // Walks the cause chain and keeps the last non-null message, which comes from
                    // the deepest cause. For example, a RuntimeException("step failed") caused by
                    // an IOException("x.gml not found") is reported as "x.gml not found". If no
                    // exception in the chain has a message, ex.toString() is used.
                    for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
                        if (cause.getMessage() != null) {
                            reason = cause.getMessage();
                        }
                    }
                    String message = "The workflow stopped: " + reason;
                    LOGGER.log(Level.SEVERE, message, ex);
                    // The Alert is created and shown on the FX thread, because this code runs on
                    // the worker thread.
                    Platform.runLater(() -> new Alert(Alert.AlertType.ERROR, message).show());
                } finally {
                    Platform.runLater(() -> run.setDisable(false));
                }
            }, "workflow");
            // As a daemon thread, the run does not keep the JVM alive after the window is closed.
            runner.setDaemon(true);
            runner.start();
        });
        HBox bottom = new HBox(10, run, progress, unitsLabel);
        bottom.setAlignment(Pos.CENTER_LEFT);
        bottom.setPadding(new Insets(5));

        SplitPane main = new SplitPane(left, center);
        main.setDividerPositions(0.22);
        BorderPane window = new BorderPane(main);
        window.setBottom(bottom);

        // Every step's parameter panel and results view exist before a run, so both follow it from the start.
        createViews(root);
        // Selecting the root fires the selection listener, so the first pane is shown at start-up.
        steps.getSelectionModel().select(root);

        stage.setTitle("WeldaNor - " + project);
        stage.setScene(new Scene(window, 1280, 860));
        stage.show();
    }

    /**
     * Recurses only into Workflow instances; plain steps become leaves. Every item starts
     * expanded, so the whole chain is visible.
     */
    private static TreeItem<WorkflowStep<?, ?, ?>> treeOf(WorkflowStep<?, ?, ?> step) {
        TreeItem<WorkflowStep<?, ?, ?>> item = new TreeItem<>(step);
        if (step instanceof Workflow) {
            for (WorkflowStep<?, ?, ?> child : ((Workflow<?, ?, ?, ?, ?>) step).getSteps()) {
                item.getChildren().add(treeOf(child));
            }
        }
        item.setExpanded(true);
        return item;
    }

    private void createViews(TreeItem<WorkflowStep<?, ?, ?>> item) {
        // A pre-order walk over the same tree the view shows, so show finds a pane for every step
        // it can be asked to display.
        parameterPanes.put(item.getValue(), parametersOf(item.getValue()));
        item.getValue().getResultsView();
        item.getChildren().forEach(this::createViews);
    }

    /** The project folder's files; a file can be dragged from here (e.g. onto the list of CityGML files). */
    private static ListView<Path> projectFiles(Path project) throws Exception {
        List<Path> paths;
        try (Stream<Path> list = Files.list(project)) {
            // Directories are left out. The list is read once at start-up and is not refreshed
            // later.
            paths = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ListView<Path> files = new ListView<>(FXCollections.observableArrayList(paths));
        files.setCellFactory(view -> new ListCell<Path>() {
            @Override
            protected void updateItem(Path file, boolean empty) {
                super.updateItem(file, empty);
                setText(empty ? null : file.getFileName().toString());
            }
        });
        files.setOnDragDetected(event -> {
            Path selected = files.getSelectionModel().getSelectedItem();
            if (selected != null) {
                // A drag starts only when a file is selected. The file is offered as a copy, as a
                // one-element file list.
                Dragboard dragboard = files.startDragAndDrop(TransferMode.COPY);
                ClipboardContent content = new ClipboardContent();
                content.putFiles(Collections.singletonList(selected.toFile()));
                dragboard.setContent(content);
            }
            event.consume();
        });
        return files;
    }

    private void show(WorkflowStep<?, ?, ?> step) {
        Label title = new Label(step.getName() + " (" + step.variantDefaultName() + ")");
        title.setStyle("-fx-font-weight: bold");
        title.setPadding(new Insets(5));
        parametersBox.setTop(title);
        parametersBox.setCenter(parameterPanes.get(step));
        // The Optional is mapped up to Node so that orElse can return a Label when the step has no
        // results view.
        resultsBox.setCenter(step.getResultsView().<Node>map(view -> view).orElse(new Label("No results to show")));
        // bind replaces any earlier binding, so the label follows only the count of the step
        // selected now.
        unitsLabel.textProperty().bind(Bindings.concat(step.getUnitsCountTitle(), " ", step.processedUnitsProperty()));
    }

    /** The step's own parameter panel, and the sheet of its bean properties when it asks for one. */
    private static Node parametersOf(WorkflowStep<?, ?, ?> step) {
        VBox box = new VBox(5);
        // The step's special panel, if it has one, is placed above the property sheet.
        step.createSpecialParametersGui().ifPresent(box.getChildren()::add);
        if (step.shallDisplayPropertySheet()) {
            // Shows only properties that have a setter, and leaves out properties whose setter is
            // declared in WorkflowStep's own package. As a result, the sheet lists the step's own
            // settings but not the setters it inherits from the workflow framework.
            PropertySheet sheet = new PropertySheet(BeanPropertyUtils.getProperties(step,
                    property -> property.getWriteMethod() != null && !property.getWriteMethod().getDeclaringClass()
                            .getPackage().getName().equals(WorkflowStep.class.getPackage().getName())));
            sheet.setModeSwitcherVisible(false);
            sheet.setSearchBoxVisible(false);
            box.getChildren().add(sheet);
        }
        return box;
    }
}
