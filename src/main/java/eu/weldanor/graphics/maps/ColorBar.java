package eu.weldanor.graphics.maps;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/** The legend of the shown map view: measure, unit and colour scale. */
public class ColorBar extends HBox {

    public ColorBar() {
        super(6);
        setAlignment(Pos.CENTER_LEFT);
        setPadding(new Insets(4));
    }

    /** Shows the legend of the view (the classes of a density view). */
    public void actualizeColorBarDensity(View<?, ?> view) {
        getChildren().setAll(new Label(view.measure + (view.unit.isEmpty() ? "" : " [" + view.unit + "]")));
        getChildren().addAll(view.legend());
    }
}
