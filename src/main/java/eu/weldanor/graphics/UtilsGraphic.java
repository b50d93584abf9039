package eu.weldanor.graphics;

import java.text.DecimalFormat;
import java.util.List;

import javafx.scene.shape.Polygon;
import javafx.util.Pair;

/** Helpers of charts and maps. */
public final class UtilsGraphic {

    /** Returns the mean of the polygons' points, in their own coordinates */
    public static Pair<Double, Double> getCoords(List<Polygon> polygons) {
        double x = 0;
        double y = 0;
        int n = 0;
        for (Polygon polygon : polygons) {
            List<Double> points = polygon.getPoints();
            for (int i = 0; i + 1 < points.size(); i += 2, n++) {
                x += points.get(i);
                y += points.get(i + 1);
            }
        }
        return new Pair<>(x / n, y / n);
    }

    /** Returns the smallest of 1, 2, 5 times a power of ten that is at least raw, and at least min */
    public static double niceStep(double raw, double min) {
        if (!(raw > min)) {
            return min;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
    }

    /** Returns the number with up to three decimals */
    public static String format(double value) {
        return new DecimalFormat("0.###").format(value);
    }
}
