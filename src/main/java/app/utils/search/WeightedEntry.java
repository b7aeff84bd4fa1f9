/*
 * A search key with its keywords grouped by integer weight; both must be non-null.
 */
package app.utils.search;

import com.google.common.base.Preconditions;

import java.util.Map;

public class WeightedEntry {
    public final Object key;
    public final Map weights;

    public WeightedEntry(Object key, Map weights) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(weights);
        this.key = key;
        this.weights = weights;
    }
}
