package app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array and collection helpers.
 */
public final class CollectionHelper {

    private CollectionHelper() {
    }

    /** A modifiable list of the array's elements (empty for null). */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Copied into an ArrayList because Arrays.asList is fixed-size, and callers may add to or
        // remove from the result.
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }
}
