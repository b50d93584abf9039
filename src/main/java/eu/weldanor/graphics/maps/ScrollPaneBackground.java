package eu.weldanor.graphics.maps;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;

/** The content of a map's scroll pane: at least as large as the viewport, so small maps sit centred. */
public class ScrollPaneBackground<T extends Node> extends StackPane {

    private final ObjectProperty<T> content = new SimpleObjectProperty<>();
    private ScrollPane relatedScrollPane;

    public ScrollPaneBackground() {
        content.addListener((ob, ol, shown) -> getChildren().setAll(shown));
    }

    public Property<T> contentProperty() {
        return content;
    }

    public void setRelatedScrollPane(ScrollPane scrollPane) {
        this.relatedScrollPane = scrollPane;
    }

    /** Makes the minimum size follow the related scroll pane's viewport. */
    public void bindDimensions() {
        minWidthProperty().bind(relatedScrollPane.viewportBoundsProperty().map(Bounds::getWidth));
        minHeightProperty().bind(relatedScrollPane.viewportBoundsProperty().map(Bounds::getHeight));
    }
}
