/*
 * Sums weights per compass sector and draws them as a rose. table maps each entry's direction to a
 * sector row of count and weight. run is triggered by every pane resize; it redraws the heading,
 * four rings, compass letters and one wedge per sector, each scaled to the largest value of the
 * last column.
 */
package eu.weldanor.graphics.charts;

import eu.weldanor.graphics.UtilsGraphic;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;

/** Weights summed per direction sector, drawn as a compass rose (north up, clockwise). */
public class GraphicRadar extends Graphic {

    private final int sectors;
    private final double minRadius;
    private final Pane pane = new Pane();

    /**
     * @param sectors   number of equal direction sectors
     * @param minRadius smallest radius of the rose in pixels
     */
    public GraphicRadar(String name, String label, int sectors, double minRadius, Supplier<Path> location) {
        super(name, label, location);
        this.sectors = sectors;
        this.minRadius = minRadius;
        pane.setMinSize(2 * minRadius, 2 * minRadius);
        pane.widthProperty().addListener(o -> run());
        pane.heightProperty().addListener(o -> run());
    }

    @Override
    protected Map<String, double[]> table() {
        double width = 360.0 / sectors;
        Map<String, double[]> table = new LinkedHashMap<>();
        double[][] rows = new double[sectors][2];
        for (Entry entry : data) {
            // The key is folded into 0..360 first: with 8 sectors (width 45), a key of -10 gives
            // 350, which is sector 7. The final modulo maps an index that rounds up to sectors
            // back to 0.
            double[] row = rows[(int) (((Double) entry.key % 360 + 360) % 360 / width) % sectors];
            row[0]++;
            row[1] += entry.weight;
        }
        for (int i = 0; i < sectors; i++) {
            table.put(UtilsGraphic.format(i * width) + "–" + UtilsGraphic.format((i + 1) * width) + "°", rows[i]);
        }
        return table;
    }

    @Override
    public Node getNode() {
        return pane;
    }

    @Override
    public void run() {
        double cx = pane.getWidth() / 2;
        double cy = pane.getHeight() / 2 + 15;
        // Half the smaller pane side less a 40 px margin, never below minRadius: a 500×400 pane
        // gives min(250, 200) − 40 = 160.
        double radius = Math.max(minRadius, Math.min(cx, cy - 15) - 40);
        int column = columns().size() - 1;
        double[][] rows = table().values().toArray(new double[0][]);
        // If all values are zero, max stays 0 and the sector loop below draws nothing, so no
        // division by zero occurs.
        double max = 0;
        for (double[] row : rows) {
            max = Math.max(max, row[column]);
        }
        Label heading = new Label(title + " – " + label + "\n" + columns().get(column) + " of the outer circle: "
                + UtilsGraphic.format(max));
        heading.relocate(5, 5);
        // setAll drops the previous drawing, since every run rebuilds all nodes.
        pane.getChildren().setAll(heading);
        for (int ring = 1; ring <= 4; ring++) {
            Circle circle = new Circle(cx, cy, radius * ring / 4, null);
            circle.setStroke(Color.LIGHTGRAY);
            pane.getChildren().add(circle);
        }
        String[] compass = {"N", "E", "S", "W"};
        for (int i = 0; i < 4; i++) {
            Label direction = new Label(compass[i]);
            double a = Math.toRadians(90 * i);
            // Using sin for x and minus cos for y puts azimuth 0 at the top on a y-down screen.
            direction.relocate(cx + Math.sin(a) * (radius + 12) - 4, cy - Math.cos(a) * (radius + 12) - 8);
            pane.getChildren().add(direction);
        }
        double width = 360.0 / sectors;
        for (int i = 0; max > 0 && i < sectors; i++) {
            double r = radius * rows[i][column] / max;
            // Arc angles run anticlockwise from east; azimuths clockwise from north.
            Arc arc = new Arc(cx, cy, r, r, 90 - (i + 1) * width, width);
            arc.setType(ArcType.ROUND);
            arc.setFill(Color.STEELBLUE.deriveColor(0, 1, 1, 0.8));
            arc.setStroke(Color.WHITE);
            pane.getChildren().add(arc);
        }
    }
}
