package eu.weldanor.probabilisticdata;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their values, highest first. Keys with equal values are ordered by
 * their text, so a sorted map never merges two categories.
 */
public class ValueComparator<T> implements Comparator<T> {

    private final Map<T, Double> base;

    public ValueComparator(Map<T, Double> base) {
        this.base = base;
    }

    @Override
    public int compare(T a, T b) {
        int byValue = base.get(b).compareTo(base.get(a));
        return byValue != 0 ? byValue : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
