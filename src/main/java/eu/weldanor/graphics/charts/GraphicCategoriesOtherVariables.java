/*
 * Sums the entries' weights per category like its parent, but names the second column after the
 * given variable and unit, so the bars, the y-axis label and the CSV headers use that name.
 */
package eu.weldanor.graphics.charts;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** Sums of a variable (the entries' weights, e.g. kWp) per category. */
public class GraphicCategoriesOtherVariables extends GraphicCategories {

    private final String variable;

    public GraphicCategoriesOtherVariables(String name, String label, String unit, String variable,
            Supplier<Path> location) {
        super(name, label, location);
        // A variable "Power" with unit "kWp" gives the column name "Power [kWp]".
        this.variable = variable + " [" + unit + "]";
    }

    @Override
    protected List<String> columns() {
        return Arrays.asList(COUNT, variable);
    }
}
