package app.utils;

import java.util.Optional;

/**
 * Optional helpers.
 */
public final class OptionalUtils {

    private OptionalUtils() {
    }

    /** The first of the optionals that has a value, or empty. */
    @SafeVarargs
    public static <T> Optional<T> firstPresent(Optional<T>... options) {
        for (Optional<T> option : options) {
            // Null entries are skipped rather than failing; the caller's own instance is returned.
            if (option != null && option.isPresent()) {
                return option;
            }
        }
        return Optional.empty();
    }
}
