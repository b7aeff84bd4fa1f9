package app.utils;

import java.util.Comparator;
import java.util.Objects;

/**
 * Two strings (e.g. database and collection) as one key: equal when both parts are equal,
 * ordered by the first part then the second (nulls first).
 */
public final class SortablePair implements Comparable<SortablePair> {

    /**
     * Nulls sort before any string instead of throwing, so pairs with a missing part can still be
     * ordered.
     */
    private static final Comparator<String> PART = Comparator.nullsFirst(Comparator.naturalOrder());

    private final String first;
    private final String second;

    public SortablePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public int compareTo(SortablePair other) {
        int c = PART.compare(first, other.first);
        // The second part decides only when the first parts tie. The result is 0 exactly when
        // equals is true, so sorted and hashed sets agree.
        return c != 0 ? c : PART.compare(second, other.second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SortablePair)) {
            return false;
        }
        SortablePair that = (SortablePair) o;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        // A null part prints as "null", for example "null.users".
        return first + "." + second;
    }
}
