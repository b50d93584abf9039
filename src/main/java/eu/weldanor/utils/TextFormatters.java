package eu.weldanor.utils;

import java.util.function.UnaryOperator;

import javafx.scene.control.TextFormatter;

/** Filters for TextFormatter. */
public final class TextFormatters {

    /** Lets only edits through that leave an integer (or its beginning: empty, "-"). */
    public static class IntegerFilter implements UnaryOperator<TextFormatter.Change> {
        @Override
        public TextFormatter.Change apply(TextFormatter.Change change) {
            return change.getControlNewText().matches("-?\\d*") ? change : null;
        }
    }
}
