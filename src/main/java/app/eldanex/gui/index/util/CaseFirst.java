package app.eldanex.gui.index.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value is what goes into collation.caseFirst, and the description is the dropdown label and
 * the error text.
 */
public enum CaseFirst {
    UPPER("upper - Uppercase sorts before lowercase.", "upper"),
    LOWER("lower - Lowercase sorts before uppercase.", "lower"),
    OFF("off - Default value.", "off");


    /**
     * Description of the enum value
     */
    private final String description;


    /**
     * The matching value used for the caseFirst field in the collation field.
     */
    private final String value;


    /**
     * Map used as the dropdown in the collation panels.
     */
    private static final Map caseFirstMapForDropdown;

    static {
        // LinkedHashMap keeps the insertion order, so "(not set)" is listed first in the dropdown,
        // followed by the constants in this order.
        caseFirstMapForDropdown = new LinkedHashMap();
        // The placeholder maps to the empty string, and that value has no constant, so
        // getCaseFirst("") returns null.
        caseFirstMapForDropdown.put("(not set)", "");
        caseFirstMapForDropdown.put(UPPER.getDescription(), UPPER.getValue());
        caseFirstMapForDropdown.put(LOWER.getDescription(), LOWER.getValue());
        caseFirstMapForDropdown.put(OFF.getDescription(), OFF.getValue());
    }


    /**
     * Constructs a CaseFirst with its description and matching value.
     *
     * @param description        Description of the enum value.
     * @param value      The matching value used for the caseFirst field in the field.
     */
    CaseFirst(String description, String value) {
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
     * Get case first from given matching value of case first. Method returns {@code null} for filtered value or invalid
     * value.
     *
     * @param caseFirstValue The matching value to use to find the matching caseFirst value.
     * @return Matching {@link CaseFirst} instance for the given {@code caseFirstValue}, or {@code null} if not found.
     */
    public static CaseFirst getCaseFirst(String caseFirstValue) {
        for (CaseFirst caseFirst : CaseFirst.values()) {
            // Matching is exact and case-sensitive, so "Upper" does not match; a null input
            // returns null.
            if (caseFirst.getValue().equals(caseFirstValue)) {
                return caseFirst;
            }
        }

        // If no match, return null.
        return null;
    }


    /**
     * Check if the given matching value of case first is a valid option or not. Invalid option means it doesn't belong
     * to this {@link CaseFirst}. Returns {@code false} for filtered value.
     *
     * @param caseFirstValue The matching value of case first to check for.
     * @return true for valid option, false otherwise.
     */
    public static boolean hasCaseFirst(String caseFirstValue) {
        return getCaseFirst(caseFirstValue) != null;
    }


    /**
     * Get the error message for a CaseFirst. This message contains all the valid options.
     *
     * @return The error message
     */
    public static String getCaseFirstErrorMessage() {
        StringBuilder errorMessage = new StringBuilder("The value of \"").append("caseFirst").
                append("\" must be 'String'.\n\nPlease choose a valid value from the following:\n");

        for (CaseFirst each : CaseFirst.values()) {
            // The message lists descriptions rather than raw values, and it always uses "\n"
            // regardless of platform.
            errorMessage.append(each.getDescription()).append("\n");
        }

        return errorMessage.toString();
    }

    /**
     * Return the map used as the dropdown.
     */
    public static Map getCaseFirstMapForDropdown() {
        // The shared static map is returned as is, so a caller that modifies it changes the
        // dropdown for every later user.
        return caseFirstMapForDropdown;
    }
}
