package eu.weldanor.graphics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;

/**
 * Controller of a tab of the panel that shows one of its charts or maps at a time, picked in
 * {@link #selector}, and draws it only while the tab is visible.
 */
public abstract class TabController<T extends Displayable> {

    @FXML
    protected ComboBox<T> selector;

    protected final BooleanProperty visible = new SimpleBooleanProperty(false);
    protected final BooleanProperty empty = new SimpleBooleanProperty(true);
    private boolean refreshPending;

    @FXML
    protected void initialize() {
        selector.valueProperty().addListener((ob, ol, shown) -> select(shown));
        visible.addListener((ob, ol, ne) -> refresh());
    }

    /** Adds a chart or map to the choice; the shown one is redrawn whenever its data change. */
    protected void register(T item) {
        selector.getItems().add(item);
        item.refreshedProperty().addListener((ob, ol, fresh) -> {
            if (!fresh && item == selector.getValue() && !refreshPending) {
                // One redraw for a burst of changes.
                refreshPending = true;
                Platform.runLater(() -> {
                    refreshPending = false;
                    refresh();
                });
            }
        });
        if (selector.getValue() == null) {
            selector.setValue(item);
        }
    }

    /** Shows the item and draws it anew. */
    protected void select(T item) {
        show(item);
        item.refreshedProperty().set(false);
        refresh();
    }

    /** Draws the shown chart or map if it is out of date and the tab is visible. */
    public void refresh() {
        T item = selector.getValue();
        if (visible.get() && item != null && !item.isRefreshed()) {
            draw(item);
            item.refreshedProperty().set(true);
        }
    }

    /** Puts the item's node in place. */
    protected abstract void show(T item);

    protected void draw(T item) {
        item.run();
    }

    /** Returns the node the PNG export shows. */
    protected abstract Node node(T item);

    public abstract void resetResults();

    public BooleanProperty visibleProperty() {
        return visible;
    }

    /** Returns true while there is nothing to show. */
    public ObservableValue<Boolean> emptyProperty() {
        return empty;
    }

    /** Returns what follows the title in an exported PNG's name; a map's differs from a chart's. */
    protected String fileSuffix() {
        return "";
    }

    /** Writes the shown chart or map as "&lt;title&gt;&lt;suffix&gt;.png" into the folder. */
    public void exportPNG(Path folder) {
        T item = selector.getValue();
        if (item != null) {
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(node(item).snapshot(null, null), null), "png",
                        folder.resolve(item + fileSuffix() + ".png").toFile());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }
}
