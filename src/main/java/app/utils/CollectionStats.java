/*
 * Mutable holder of three untyped public values that compares them field by field. Its null-aware
 * equals and hashCode let it serve as a map or set key while its fields stay unchanged.
 */
package app.utils;

public class CollectionStats {
    public Object first;
    public Object second;
    public Object third;

    public CollectionStats() {
    }

    public CollectionStats(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a plain CollectionStats.
        if (o == null || getClass() != o.getClass()) return false;

        CollectionStats triple = (CollectionStats) o;

        if (first != null ? !first.equals(triple.first) : triple.first != null) return false;
        if (second != null ? !second.equals(triple.second) : triple.second != null) return false;
        if (third != null ? !third.equals(triple.third) : triple.third != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Nulls count as 0. For example, field hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Triple{" +
            "first=" + first +
            ", second=" + second +
            ", third=" + third +
            '}';
    }
}
