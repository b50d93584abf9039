package eu.weldanor.graphics;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

/** Colour scales of the maps, from the colour of 0 to the colour of 1. */
public enum ColorGradient {
    /** Night blue through purple and red to sunlit yellow. */
    SUNLITWAVE(false, "#1a1a5e", "#5b2a86", "#b5367a", "#f26b38", "#fdd835"),
    /** Light yellow to dark red (ColorBrewer's 5-class "YlOrRd"). */
    AUTUMN(false, "#ffffb2", "#fecc5c", "#fd8d3c", "#f03b20", "#bd0026"),
    /** Green to red, as the bands A+ to H of the German energy performance certificate. */
    ENERGIEAUSWEIS(false, "#009036", "#55ab26", "#c8d200", "#ffed00", "#fbba00", "#ec6608", "#e30613"),
    GREENYELLOWRED(false, "#00a000", "#ffff00", "#ff0000"),
    /** Red (0, unsuitable) through amber to green (1, suitable). */
    TRAFFICLIGHT(false, "#e00000", "#ffbf00", "#00b000"),
    /** ColorBrewer's qualitative 12-class "Paired" scheme, one colour per class. */
    COLORBREWER_12_PAIRED(true, "#a6cee3", "#1f78b4", "#b2df8a", "#33a02c", "#fb9a99", "#e31a1c", "#fdbf6f",
            "#ff7f00", "#cab2d6", "#6a3d9a", "#ffff99", "#b15928");

    private final boolean discrete;
    private final Color[] colors;

    ColorGradient(boolean discrete, String... colors) {
        this.discrete = discrete;
        this.colors = new Color[colors.length];
        for (int i = 0; i < colors.length; i++) {
            this.colors[i] = Color.web(colors[i]);
        }
    }

    /** Returns the colour at t (clamped to 0..1); grey for NaN */
    public Color at(double t) {
        if (Double.isNaN(t)) {
            return Color.LIGHTGRAY;
        }
        t = Math.max(0, Math.min(1, t));
        int n = colors.length;
        if (discrete) {
            return colors[Math.min(n - 1, (int) (t * n))];
        }
        double p = t * (n - 1);
        int i = Math.min(n - 2, (int) p);
        return colors[i].interpolate(colors[i + 1], p - i);
    }

    /** Returns the scale as a horizontal gradient paint */
    public LinearGradient paint() {
        List<Stop> stops = new ArrayList<>();
        int n = colors.length;
        for (int i = 0; i < n; i++) {
            if (discrete) {
                stops.add(new Stop((double) i / n, colors[i]));
                stops.add(new Stop((i + 1.0) / n, colors[i]));
            } else {
                stops.add(new Stop(i / (n - 1.0), colors[i]));
            }
        }
        return new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE, stops);
    }
}
