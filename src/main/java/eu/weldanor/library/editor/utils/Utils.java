package eu.weldanor.library.editor.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Text helpers of the library editors.
 */
public final class Utils {

    private Utils() {
    }

    /** Maps each element in order into a new, mutable list. */
    public static <T> List<String> listString(List<T> list, Function<? super T, String> toString) {
        List<String> result = new ArrayList<>(list.size());
        for (T element : list) {
            result.add(toString.apply(element));
        }
        return result;
    }

    /** Turns a camel-case value such as "spaceHeating" into "Space heating". */
    public static String makeItReadable(String value) {
        return firstLetterUp(value.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase());
    }

    public static String firstLetterUp(String text) {
        return text == null || text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
