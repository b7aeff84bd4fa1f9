/*
 * Starts a rename only when exactly one function is selected in the panel's list; any other
 * selection count only shows an information message.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Renames existing functions.
 * 
 */
class RenameFunctionListener extends SelectionAdapter {

    final StoredFunctionsPanel manager;

    RenameFunctionListener(StoredFunctionsPanel m) {
        super();
        this.manager = m;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        // A disabled list ignores the click entirely, with no message.
        if (this.manager.functionList.isEnabled()) {
            // For example, three selected names give the "select only one" message, and zero give
            // the "select the function" message.
            if (this.manager.functionList.getSelectionCount() > 1) {
                String title = "Rename function";
                String message = "Please select only one function to rename.";
                MessageDialogs.showInformation(this.manager.getShell(), title, message);
            }
            else if (this.manager.functionList.getSelectionCount() == 1) {
                // The single selected name is handed to the panel's promptRename.
                this.manager.promptRename(this.manager.functionList.getSelection()[0]);
            }
            else {
                String title = "Rename function";
                String message = "Please select the function you would like to rename.";
                MessageDialogs.showInformation(this.manager.getShell(), title, message);
            }
        }
    }
}
