package app.utils;

/**
 * Mutable pair of ints, ordered by the first value alone.
 */
public class IntPair implements Comparable {
    public int first;
    public int second;

    public IntPair(int f, int s) {
        first = f;
        second = s;
    }

    /**
     * comparing pair using only the first element
     * To compare fully the second should be used
     *
     * @param o pair to compare to
     * @return comparing result
     */
    public int compareFirst(IntPair o) {
        // Plain subtraction can overflow for values far apart, for example Integer.MIN_VALUE minus
        // 1, which gives the wrong sign.
        return first - o.first;
    }

    @Override
    public int compareTo(Object o) {
        return compareFirst((IntPair) o);
    }

}
