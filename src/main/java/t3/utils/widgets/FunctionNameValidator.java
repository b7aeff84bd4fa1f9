/*
 * An input validator for identifiers: it returns null when the text is a letter or underscore
 * followed by letters, digits or underscores, and otherwise returns an error message.
 */
package t3.utils.widgets;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

public class FunctionNameValidator implements IInputValidator {
    static Pattern PATTERN = Pattern.compile("^[_a-zA-Z][_a-zA-Z0-9]*$");

    @Override
    public String isValid(String newText) {
        if (newText.isEmpty()) {
            return "Function name cannot be empty...";
        }

        if (PATTERN.matcher(newText).matches()) {
            return null;
        }
        return "The function name \"" + newText + "\" is invalid...";
    }
}
