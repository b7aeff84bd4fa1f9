package app.eldanex.gui.index.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value is what goes into collation.alternate, and the description is the dropdown label and
 * the error text.
 */
public enum CollationAlternate2 {
    NON_IGNORABLE("non-ignorable - Whitespace and punctuation are considered base characters.", "non-ignorable"),
    SHIFTED("shifted - Whitespace and punctuation are not considered base characters.", "shifted");


    /**
     * Description of the enum value
     */
    private final String description;


    /**
     * The matching value used for the alternate field in the collation field.
     */
    private final String value;


    /**
     * Map used as the dropdown in the collation panels.
     */
    private static final Map alternateMapForDropdown;

    static {
        // LinkedHashMap keeps "(not set)" first, followed by the constants in declaration order.
        alternateMapForDropdown = new LinkedHashMap();
        // The empty placeholder matches no constant, so hasAlternate("") is false.
        alternateMapForDropdown.put("(not set)", "");
        alternateMapForDropdown.put(NON_IGNORABLE.getDescription(), NON_IGNORABLE.getValue());
        alternateMapForDropdown.put(SHIFTED.getDescription(), SHIFTED.getValue());
    }

    /**
     * Constructs a CollationAlternate2 with its description and matching value.
     * @param description The description of the alternate value
     * @param value The matching value of the alternate
     */
    CollationAlternate2(String description, String value) {
        this.description = description;
        this.value = value;
    }


    /**
     * Get description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }


    /**
     * Get matching value.
     *
     * @return the matching value
     */
    public String getValue() {
        return value;
    }


    /**
     * Get alternate from given matching value of alternate. Method returns {@code null} for filtered value or invalid
     * value.
     *
     * @param alternateValue The matching value to use to find the matching alternate value.
     * @return Matching {@link CollationAlternate2} instance for the given {@code alternateValue}, or {@code null} if
     *         not found.
     */
    public static CollationAlternate2 getAlternate(String alternateValue) {
        for (CollationAlternate2 alternate : CollationAlternate2.values()) {
            // Matching is exact and case-sensitive, so "Shifted" fails; a null input returns null.
            if (alternate.getValue().equals(alternateValue)) {
                return alternate;
            }
        }

        // If no match, return null.
        return null;
    }


    /**
     * Check if the given matching value of alternate is a valid option or not. Invalid option means it doesn't belong
     * to this {@link CollationAlternate2}. Returns {@code false} for filtered value.
     *
     * @param alternateValue The matching value of alternate to check for.
     * @return true for valid option, false otherwise.
     */
    public static boolean hasAlternate(String alternateValue) {
        return getAlternate(alternateValue) != null;
    }


    /**
     * Get the error message for an Alternate. This message contains all the valid options.
     *
     * @return The error message
     */
    public static String getAlternateErrorMessage() {
        StringBuilder errorMessage =
                new StringBuilder("The value of \"").append("alternate").
                        append("\" must be 'String'.\n\nPlease choose a valid value from the following:\n");

        // The message lists descriptions rather than the raw values, separated by "\n".
        for (CollationAlternate2 each : CollationAlternate2.values()) {
            errorMessage.append(each.getDescription()).append("\n");
        }

        return errorMessage.toString();
    }

    /**
     * Return the map used as the dropdown.
     */
    public static Map getAlternateMapForDropdown() {
        // Callers share this mutable static map.
        return alternateMapForDropdown;
    }
}
