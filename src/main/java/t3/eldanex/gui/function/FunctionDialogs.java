package t3.eldanex.gui.function;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.FunctionNameValidator;

public class FunctionDialogs {

    /**
     * Brings up the dialog to prompt for a new name when renaming a function.
     * 
     * @return null if operation is cancelled.
     */
    public static String promptRename(Shell shell, String function) {
        // The validator rejects invalid names before OK can be pressed.
        InputDialog d = new InputDialog(
            shell, "Rename function", "Rename " + function + " to...", function, new FunctionNameValidator());
        d.setBlockOnOpen(true);
        // Any button other than OK (0) counts as cancel.
        if (d.open() != 0) {
            return null;
        }
        String rename = d.getValue();
        // An unchanged name is treated as a cancel.
        if (function.equals(rename)) {
            return null;
        }
        return rename;
    }

    /**
     * Prompt to overwrite a function that already exists.<br>
     * Note: the returned supplier shows the prompt through syncExec.
     * 
     * @return whether or not the function should be overwritten
     */
    public static BooleanSupplier confirmOverwrite(Shell shell, String key) {
        // The prompt is shown on the UI thread through syncExec, so the supplier can be called
        // from a worker thread.
        return () -> {
            List<Boolean> retList = new ArrayList<>(1);
            Display.getDefault().syncExec(() -> {
                String title = key;
                String message = String.format("A function with this name already exists in this database.%n%nDo you want to overwrite?");
                int ret = MessageDialogs.showMessage(shell, title, message,
                                                   5, new String[] { "Overwrite", "Cancel" }, 0);
                retList.add(ret == 0);
            });
            // If no answer was recorded, overwrite is assumed.
            return retList.isEmpty() || retList.get(0);
        };
    }

    public static void showErrorMessage(Shell shell, String message) {
        FunctionDialogs.showErrorDialog(shell, message, null);
    }

    public static void showException(Shell shell, Throwable e) {
        // The message is empty; the dialog shows only the exception.
        FunctionDialogs.showErrorDialog(shell, "", e);
    }

    public static void showErrorDialog(Shell shell, String message, Throwable e) {
        String title = "JS Function Error";
        MessageDialogs.showError(shell, title, message, e);
    }

    /**
     * Ask the user if they really want to delete the listed functions.
     * 
     * @return whether the user clicked the "Remove" button
     */
    public static boolean confirmRemove(Shell shell, String fullList) {
        String title = "Remove function(s)";
        String message = String.format("Are you sure you want to remove the following function(s)?%n%n%s", fullList);
        // 5 is the dialog kind; the default button is Remove (index 0).
        int ret = MessageDialogs.showMessage(
            shell, title, message,
            5, new String[] { "Remove", "Cancel" }, 0);
        return ret == 0;
    }

    /**
     * Lists at most 20 names, then "..." and the total count, for example "(25 total)".
     */
    public static String formatList(List<String> fullList) {
        StringBuilder sb = new StringBuilder(TextUtils2.joinFirst("\n", fullList, 20));
        if (fullList.size() > 20) {
            sb.append("\n...\n(").append(fullList.size()).append(" total)");
        }
        return sb.toString();
    }
}
