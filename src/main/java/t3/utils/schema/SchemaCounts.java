package t3.utils.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-field occurrence counts by type, accumulated across the documents merged
 * into a schema tree.
 */
public class SchemaCounts {

    /** Number of occurrences of each field type at this path. */
    public final Map valueCounts = new HashMap<>();

    /** Number of occurrences of each key-field type at this path. */
    public final Map keyCounts = new HashMap<>();
}
