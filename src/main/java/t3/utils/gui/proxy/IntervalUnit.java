package t3.utils.gui.proxy;

import java.util.Arrays;
import java.util.Optional;

/**
 * The unit of a collection history purge period, with the text the settings page shows for it.
 */
public enum IntervalUnit {
    DAY("days"),
    MONTH("months");

    private final String value;

    IntervalUnit(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return The unit shown as the given text, or empty for any other text.
     */
    public static Optional<IntervalUnit> fromString(String text) {
        // Case and surrounding blanks are ignored; null is compared as empty and so matches no
        // unit.
        return Arrays.stream(values()).filter(unit -> unit.value.equalsIgnoreCase(text == null ? "" : text.trim())).findFirst();
    }
}
