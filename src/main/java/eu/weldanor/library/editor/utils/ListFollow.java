package eu.weldanor.library.editor.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Keeps a follower list aligned with an observable leader: later additions (mapped by the
 * creator), removals, replacements and permutations of the leader are repeated at the same
 * indices. The lists must be aligned when it is built.
 */
public class ListFollow<A, B> {

    private Function<A, B> creator;

    public ListFollow(ObservableList<A> leader, List<B> follower) {
        leader.addListener((ListChangeListener<A>) change -> {
            while (change.next()) {
                int from = change.getFrom();
                if (change.wasPermutated()) {
                    List<B> moved = new ArrayList<>(follower.subList(from, change.getTo()));
                    for (int i = from; i < change.getTo(); i++) {
                        follower.set(change.getPermutation(i), moved.get(i - from));
                    }
                } else {
                    follower.subList(from, from + change.getRemovedSize()).clear();
                    List<B> added = new ArrayList<>();
                    change.getAddedSubList().forEach(a -> added.add(creator.apply(a)));
                    follower.addAll(from, added);
                }
            }
        });
    }

    public void setCreator(Function<A, B> creator) {
        this.creator = creator;
    }
}
