package eu.weldanor.controls;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.VBox;

/**
 * A VBox built from {@code <SubclassSimpleName>.fxml} beside the subclass (fx:root VBox), which is
 * both root and controller; the @FXML fields are set before the subclass constructor body runs.
 */
public class CustomFXMLControl extends VBox {

    public CustomFXMLControl() {
        this(null);
    }

    public CustomFXMLControl(ResourceBundle resources) {
        FXMLLoader loader = new FXMLLoader(getClass().getResource(getClass().getSimpleName() + ".fxml"), resources);
        loader.setRoot(this);
        loader.setController(this);
        try {
            loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
