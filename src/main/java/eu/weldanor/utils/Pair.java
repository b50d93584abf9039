package eu.weldanor.utils;

/**
 * An immutable pair of two values.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public final class Pair<L, R> {

    private final L left;
    private final R right;

    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
