package eu.weldanor.utils;

import java.util.function.Function;

/** Runs calculations whose failure must not stop the caller. */
public final class CalculationTask {

    /** Returns the function's result, or null when it throws */
    public static <T, R> R secureLaunch(Function<? super T, ? extends R> function, T argument) {
        try {
            return function.apply(argument);
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
