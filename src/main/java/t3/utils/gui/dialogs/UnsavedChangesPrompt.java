/*
 * Static prompts that ask whether to save unsaved changes. Each one shows a question dialog
 * through MessageDialogs.showMessage and maps the index of the clicked button to an
 * UnsavedChangesOption. Every message ends with a hint naming the key combination that closes a
 * tab without this prompt, if such a combination is bound. Any index that matches no listed button
 * maps to CANCEL.
 */
package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;

public class UnsavedChangesPrompt {

    /**
     * Prompts user for uncommitted query changes.
     *
     * @param shell        shell to block on
     * @param saveItemDisplayName Name of the group to display
     * @return which option was chosen
     */
    public static UnsavedChangesOption promptForQuery(Shell shell, String saveItemDisplayName) {
      // Without the saved-queries feature, the plain file prompt is shown with no path, so no
      // save-as-query option is offered.
      if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
        return promptForFile(shell, null);
      }

        StringBuilder message = new StringBuilder();
        message.append(String.format("The current %s contains unsaved changes.\n\n", saveItemDisplayName));
        message.append("Would you like to save the changes now?");

        // Buttons 0 to 3 map in order to SAVE_AS_QUERY, SAVE_AS_FILE, DO_NOT_SAVE and CANCEL; the
        // first button is the default, and & marks each mnemonic letter.
        int result = MessageDialogs.showMessage(shell, "Save Changes?",
                                            appendCloseTabHint(message),
                                            MessageDialog.QUESTION_WITH_CANCEL,
                                            new String[]{
                                                String.format("&Yes, save as %s", saveItemDisplayName),
                                                "&Yes, save as file",
                                                "&No, discard",
                                                IDialogConstants.CANCEL_LABEL },
                                            0);
        switch (result) {
            case 0:
                return UnsavedChangesOption.SAVE_AS_QUERY;
            case 1:
                return UnsavedChangesOption.SAVE_AS_FILE;
            case 2:
                return UnsavedChangesOption.DO_NOT_SAVE;
            case 3:
            default:
                return UnsavedChangesOption.CANCEL;
        }
    }

    /**
     * Prompts user for uncommitted file changes.
     *
     * @param shell        shell to block on
     * @param path         path to the current file
     * @return which option was chosen
     */
    public static UnsavedChangesOption promptForFile(Shell shell, String path) {
      StringBuilder message = new StringBuilder();
      // A null or blank path gives "The current file"; otherwise the text is quoted, for example
      // "File 'a.js' contains unsaved changes."
      message.append(StringUtils.isBlank(path) ? "The current file " : "File " +
          '\'' + TextUtils2.escapeAmpersand(path) + "' ");
      message.append("contains unsaved changes.\n\n");
      message.append("Would you like to save the changes now?");

      int result = MessageDialogs.showMessage(shell,
          "Save Changes?",
          appendCloseTabHint(message),
          MessageDialog.QUESTION,
          new String[]{
              "&Yes, save",
              "&No, discard",
              IDialogConstants.CANCEL_LABEL},
          0);

      // Here saving maps to SAVE_AS_FILE, because this prompt offers no query option.
      switch (result) {
        case 0:
          return UnsavedChangesOption.SAVE_AS_FILE;
        case 1:
          return UnsavedChangesOption.DO_NOT_SAVE;
        case 2:
        default:
          return UnsavedChangesOption.CANCEL;
      }
    }
  
    /**
     * Prompts user for uncommitted changes in a saved item.
     *
     * @param shell              shell to block on
     * @param saveItemDisplayName  display name of the saved item's type
     * @param saveItemName       name of the item to display
     * @return which option was chosen
     */
    public static UnsavedChangesOption promptForSavedItem(Shell shell, String saveItemDisplayName, String saveItemName) {
        // The message is a plain String, so it goes through withCloseTabHint; saving maps to
        // SAVE_AS_QUERY because the item is a saved one.
        int result = MessageDialogs.showMessage(shell, "Save Changes?",
                                            withCloseTabHint(String.format("Do you want to save the changes to the saved %s '%s'?", saveItemDisplayName, saveItemName)),
                                            MessageDialog.QUESTION,
                                            new String[]{
                                                "&Yes, save",
                                                "&No, discard",
                                                IDialogConstants.CANCEL_LABEL },
                                            0);

        switch (result) {
            case 0:
                return UnsavedChangesOption.SAVE_AS_QUERY;
            case 1:
                return UnsavedChangesOption.DO_NOT_SAVE;
            case 2:
            default:
                return UnsavedChangesOption.CANCEL;
        }
    }

    /**
     * Wraps a String in a builder so that every prompt shares appendCloseTabHint.
     */
    private static String withCloseTabHint(String message) {
        return appendCloseTabHint(new StringBuilder(message));
    }
    
    private static String appendCloseTabHint(StringBuilder message) {
        String keyCombination = ShortcutAction2.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatKeyCombinations();
        // When no key combination is bound (null or empty), the message is returned without the
        // hint.
        if (!Strings.isNullOrEmpty(keyCombination)) {
          message.append(String.format("\n\n(Use %s to close a tab without being prompted to save.)", keyCombination));
        }
        return message.toString();
    }
}
