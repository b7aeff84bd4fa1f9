package app.utils;

import java.util.Optional;

/**
 * Enum constants by position (e.g. the selection index of a combo listing them in order).
 */
public final class EnumLookup {

    private EnumLookup() {
    }

    /** The constant at the index, or empty when the index is out of range (e.g. -1 for none). */
    public static <E extends Enum<E>> Optional<E> enumAt(Class<E> type, int index) {
        // For an enum class, getEnumConstants gives the constants in declaration order.
        E[] values = type.getEnumConstants();
        // Both bounds are checked, so -1 or a stale index past the end gives empty instead of
        // throwing.
        return index >= 0 && index < values.length ? Optional.of(values[index]) : Optional.empty();
    }
}
