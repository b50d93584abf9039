package eu.weldanor.utils;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/** Shows a node in its own window of the given size and puts it back where it was when that window closes. */
public class Maximizer {

    private final Parent node;
    private final int width;
    private final int height;
    private Runnable openAction;
    private Runnable closeAction;

    public Maximizer(Parent node, int width, int height) {
        this.node = node;
        this.width = width;
        this.height = height;
    }

    public void setOpenAction(Runnable openAction) {
        this.openAction = openAction;
    }

    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    /** Opens the window. */
    public void fire() {
        Pane home = (Pane) node.getParent();
        int index = home.getChildren().indexOf(node);
        Stage stage = new Stage();
        stage.initOwner(home.getScene().getWindow());
        // Adding the node to the new scene takes it out of home.
        stage.setScene(new Scene(new StackPane(node), width, height));
        stage.setOnHidden(e -> {
            home.getChildren().add(index, node);
            closeAction.run();
        });
        stage.show();
        openAction.run();
    }
}
