package app.eldanex.gui.index.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value is what goes into collation.maxVariable, and the description is the dropdown label and
 * the error text.
 */
public enum MaxVariable {
    PUNCT("punct - Both whitespaces and punctuation are \"ignorable\".", "punct"),
    SPACE("space - Whitespace is \"ignorable\".", "space");


    /**
     * Description of the enum value
     */
    private final String description;


    /**
     * The matching value used for the maxVariable field in the collation field.
     */
    private final String value;


    /**
     * Map used as the dropdown in the collation panels.
     */
    private static final Map maxVariableMapForDropDown;

    static {
        // Insertion order sets the dropdown order, with the "(not set)" entry first.
        maxVariableMapForDropDown = new LinkedHashMap();
        // The empty string stands for "not set" and matches no constant, so hasMaxVariable("") is
        // false.
        maxVariableMapForDropDown.put("(not set)", "");
        maxVariableMapForDropDown.put(PUNCT.getDescription(), PUNCT.getValue());
        maxVariableMapForDropDown.put(SPACE.getDescription(), SPACE.getValue());
    }


    /**
     * Constructs a MaxVariable with its description and matching value.
     * @param description The description of the enum value
     * @param value The matching value of the enum value
     */
    MaxVariable(String description, String value) {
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
     * Get max variable from given matching value of max variable. Method returns {@code null} for filtered value or
     * invalid value.
     *
     * @param maxVariableValue The matching value to use to find the matching maxVariable value.
     * @return Matching {@link MaxVariable} instance for the given {@code maxVariableValue}, or {@code null} if not found.
     */
    public static MaxVariable getMaxVariable(String maxVariableValue) {
        for (MaxVariable maxVariable : MaxVariable.values()) {
            // Matching is exact and case-sensitive, and a null input returns null.
            if (maxVariable.getValue().equals(maxVariableValue)) {
                return maxVariable;
            }
        }

        // If no match, return null.
        return null;
    }


    /**
     * Check if the given matching value of max variable is a valid option or not. Invalid option means it doesn't belong
     * to this {@link MaxVariable}. Returns {@code false} for filtered value.
     *
     * @param maxVariableValue The matching value of max variable to check for.
     * @return true for valid option, false otherwise.
     */
    public static boolean hasMaxVariable(String maxVariableValue) {
        return getMaxVariable(maxVariableValue) != null;
    }


    /**
     * Get the error message for a MaxVariable. This message contains all the valid options.
     *
     * @return The error message
     */
    public static String getMaxVariableErrorMessage() {
        StringBuilder errorMessage =
                new StringBuilder("The value of \"").append("maxVariable").
                        append("\" must be 'String'.\n\nPlease choose a valid value from the following:\n");

        // The option list follows declaration order and shows descriptions, not raw values.
        for (MaxVariable each : MaxVariable.values()) {
            errorMessage.append(each.getDescription()).append("\n");
        }

        return errorMessage.toString();
    }

    /**
     * Return the map used as the dropdown.
     */
    public static Map getMaxVariableMapForDropDown() {
        // The same mutable static map is shared with every caller.
        return maxVariableMapForDropDown;
    }
}
