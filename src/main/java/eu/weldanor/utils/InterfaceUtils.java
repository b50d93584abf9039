package eu.weldanor.utils;

import javafx.beans.property.DoubleProperty;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

/** Layout helpers. */
public final class InterfaceUtils {

    /** Anchors the node to all four sides of its AnchorPane. */
    public static void fitInAnchorPane(Node node) {
        AnchorPane.setTopAnchor(node, 0.0);
        AnchorPane.setBottomAnchor(node, 0.0);
        AnchorPane.setLeftAnchor(node, 0.0);
        AnchorPane.setRightAnchor(node, 0.0);
    }

    /** Makes the region's preferred size follow the given width and height. */
    public static void fit(Region region, DoubleProperty width, DoubleProperty height) {
        region.prefWidthProperty().bind(width);
        region.prefHeightProperty().bind(height);
    }
}
