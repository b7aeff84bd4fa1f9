/*
 * Checks dialog input as a document count, returning null when it is valid and an error message
 * otherwise.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

class NonZeroCountValidator implements IInputValidator {
    final AppWindow appWindow;

    NonZeroCountValidator(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public String isValid(String newText) {
        try {
            int n = Integer.parseInt(newText);
            // Any value from 1 upward is accepted. "0" or "-3" get the count message, while
            // unparsable text such as "abc" or "1.5" falls through to "Invalid input".
            if (n > 0) {
                return null;
            }

            return "At least 1 document needs to be loaded";
        } catch (NumberFormatException ex) {
        }

        return "Invalid input";
    }
}
