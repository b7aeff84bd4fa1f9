package app.utils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Typed views of untyped collections.
 */
public final class CastUtils {

    private CastUtils() {
    }

    /** The elements that are instances of the class, in order (others, nulls included, are dropped). */
    public static <T> List<T> castAll(Collection<?> items, Class<T> type) {
        // isInstance is false for null, so nulls are dropped instead of cast. The items collection
        // itself must not be null.
        return items.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
