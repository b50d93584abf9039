package eu.weldanor.library.editor.utils;

import eu.weldanor.library.jaxb.physics.BuildingYearRange;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Text helpers of the library editors. */
public final class Utils {

    /** Maps each element in order into a new, mutable list. */
    public static <T> List<String> listString(List<T> list, Function<? super T, String> toString) {
        return list.stream().map(toString).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Turns a camel-case value such as "spaceHeating" into "Space heating". */
    public static String makeItReadable(String value) {
        return firstLetterUp(value.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase());
    }

    public static String firstLetterUp(String text) {
        return text == null || text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Labels a year range by its bounds, e.g. "1949 - 1957", "until 1918", "from 2010". */
    public static String displayer(BuildingYearRange range) {
        Integer from = range.getFromInclusive() == null ? null : range.getFromInclusive().getYear();
        Integer to = range.getToInclusive() == null ? null : range.getToInclusive().getYear();
        return from == null ? (to == null ? "All years" : "until " + to) : to == null ? "from " + from : from + " - " + to;
    }
}
