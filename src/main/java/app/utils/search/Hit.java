/*
 * Search result for one key: the count of exact token matches, the summed partial-match score and
 * a field weight, ordered so that sorting puts the best hit first.
 */
package app.utils.search;

public class Hit implements Comparable {
    public final double score;
    public final int count;
    public final int fieldIndex;
    public final Object key;

    public Hit(int count, double score, Object key) {
        this(count, score, 0, key);
    }

    public Hit(int count, double score, int fieldIndex, Object key) {
        this.count = count;
        this.score = score;
        this.key = key;
        this.fieldIndex = fieldIndex;
    }

    /**
     * Orders descending: more exact matches first, then a higher fieldIndex (considered only when
     * there are exact matches), then a higher score, then fieldIndex again when the score is
     * positive; e.g. Hit(2, 0.0, k) sorts before Hit(1, 5.0, k).
     */
    public int compareHits(Hit other) {
        int sign = Integer.compare(other.count, this.count);
        if (sign != 0) {
            return sign;
        } else {
            sign = Integer.compare(other.count > 0 ? other.fieldIndex : 0, this.count > 0 ? this.fieldIndex : 0);
            if (sign != 0) {
                return sign;
            } else {
                sign = Double.compare(other.score, this.score);
                if (sign != 0) {
                    return sign;
                } else {
                    sign = Integer.compare(other.score > 0.0 ? other.fieldIndex : 0, this.score > 0.0 ? this.fieldIndex : 0);
                    return sign != 0 ? sign : sign;
                }
            }
        }
    }

    @Override
    public int compareTo(Object other) {
        return this.compareHits((Hit)other);
    }
}
