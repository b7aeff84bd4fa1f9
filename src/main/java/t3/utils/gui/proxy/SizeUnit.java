/*
 * Lists the memory units MemorySize supports, each with the exact string it is stored as.
 * fromString matches case-sensitively and returns empty for null or any other text.
 */
package t3.utils.gui.proxy;

import java.util.Optional;

public enum SizeUnit {
    MB("MB"),
    GB("GB");

    final String value;

    SizeUnit(final String paramValue) {
        value = paramValue;
    }

    public static Optional<SizeUnit> fromString(String unit) {
        for (final var measure : values()) {
            if (measure.value.equals(unit)) {
                return Optional.of(measure);
            }
        }

        return Optional.empty();
    }

    public String getValue() {
        return value;
    }
}
