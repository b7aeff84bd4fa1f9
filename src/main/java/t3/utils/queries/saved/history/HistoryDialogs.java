package t3.utils.queries.saved.history;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.NamedItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.history.SaveChoice;

/**
 * Dialogs shared by the tabs that save their content as a saved query.
 */
public class HistoryDialogs {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private HistoryDialogs() {
    }

    /**
     * Asks whether the changes of a tab opened from a saved item overwrite that item or go into a
     * new one. Closing the dialog counts as CANCEL.
     */
    public static SaveChoice confirm(Shell shell, String name, NamedItem typeNames) {
        String message = "Would you like to overwrite the saved " + typeNames.getTypeName() + " \"" + name
                + "\" with your changes, or save them as a new " + typeNames.getTypeName() + "?";
        // The switch below relies on this button order: index 0 is Overwrite and 1 is Save as new.
        // Any other result becomes CANCEL.
        int choice = MessageDialogs.showMessage(shell, "Save changes to " + typeNames.getTypeName(), message,
                MessageDialog.QUESTION,
                new String[] { "Overwrite", "Save as new " + typeNames.getTypeName(), IDialogConstants.CANCEL_LABEL }, 0);
        switch (choice) {
            case 0:
                return SaveChoice.SAVE;
            case 1:
                return SaveChoice.SAVE_AS;
            default:
                return SaveChoice.CANCEL;
        }
    }
}
