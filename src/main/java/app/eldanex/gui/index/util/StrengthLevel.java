/*
 * Enumerates five collation strength levels, each pairing a user-facing description with its
 * number, 1 to 5. CollationValidator calls hasStrength to test a document value and uses
 * getStrengthErrorMessage when the test fails. A static map, built once when the class loads,
 * supplies dropdown options: a "(not set)" entry followed by the five levels in order.
 */
package app.eldanex.gui.index.util;

import java.util.LinkedHashMap;
import java.util.Map;

public enum StrengthLevel {
    LEVEL_1("1 - Comparisons of the base characters only.", 1),
    LEVEL_2("2 - Comparisons up to secondary differences such as diacritics.", 2),
    LEVEL_3("3 - Comparisons up to tertiary differences, such as case and letter variants.", 3),
    LEVEL_4("4 - Limited for specific use case to consider punctuation.", 4),
    LEVEL_5("5 - Identical Level. Limited for specific use case of tie breaker.", 5);

    private final String description;
    private final int value;
    /**
     * Raw map from label to value. The values are an empty String for "(not set)" and Integers
     * otherwise, so readers must not assume a single value type.
     */
    private static final Map strengthForDropdownOptions;

    static {
        // LinkedHashMap keeps insertion order; this is what puts "(not set)" first in the
        // dropdown.
        strengthForDropdownOptions = new LinkedHashMap();
        strengthForDropdownOptions.put("(not set)", "");
        strengthForDropdownOptions.put(LEVEL_1.getDescription(), LEVEL_1.getValue());
        strengthForDropdownOptions.put(LEVEL_2.getDescription(), LEVEL_2.getValue());
        strengthForDropdownOptions.put(LEVEL_3.getDescription(), LEVEL_3.getValue());
        strengthForDropdownOptions.put(LEVEL_4.getDescription(), LEVEL_4.getValue());
        strengthForDropdownOptions.put(LEVEL_5.getDescription(), LEVEL_5.getValue());
    }

    StrengthLevel(final String description, final int value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription(){
        return description;
    }

    public int getValue(){
        return value;
    }

    /**
     * Linear search over values(). Any number outside 1 to 5, such as 0 or 6, returns null rather
     * than throwing.
     */
    public static StrengthLevel getStrength(int value) {
        for (StrengthLevel strength : values()) {
            if (strength.getValue() == value) {
                return strength;
            }
        }
        return null;
    }

    public static boolean hasStrength(int value) {
        return getStrength(value) != null;
    }

    /**
     * Lists every level description, one per line, under a header that names
     * CollationValidator.STRENGTH_KEY.
     */
    public static String getStrengthErrorMessage() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("The value of \"").append(CollationValidator.STRENGTH_KEY).append("\" must be 'Integer'.\n\n");
        stringBuilder.append("Please choose a valid value from the following:").append("\n");

        for (StrengthLevel strength : StrengthLevel.values()) {
            stringBuilder.append(strength.getDescription()).append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the map instance itself, not a copy, so changes made through it are seen by every
     * later caller.
     */
    public static Map getStrengthMapForDropDownOptions() {
        return strengthForDropdownOptions;
    }
}
