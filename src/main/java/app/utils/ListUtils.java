package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Small list helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** The elements without repeats (by equals), first occurrence kept, order kept. */
    public static <T> List<T> distinct(Collection<T> items) {
        // LinkedHashSet keeps insertion order and drops later duplicates; the ArrayList copy gives
        // a modifiable result.
        return new ArrayList<>(new LinkedHashSet<>(items));
    }
}
