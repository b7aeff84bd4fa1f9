/*
 * Picks single or bulk removal by how many names are selected in the panel's function list, then
 * saves the panel's own state.
 */
package t3.eldanex.gui.function;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Removes the functions selected in the function list.
 * 
 */
class RemoveFunctionsListener extends SelectionAdapter {

    final StoredFunctionsPanel manager;

    RemoveFunctionsListener(StoredFunctionsPanel m) {
        super();
        this.manager = m;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        // While the list is disabled the click does nothing, not even saving state.
        if (this.manager.functionList.isEnabled()) {
            List<String> selected = Arrays.asList(this.manager.functionList.getSelection());
            // One selected name goes to removeFunction, two or more to removeFunctions, and none
            // to an information message.
            if (selected.size() == 1) {
                this.manager.removeFunction(selected.get(0));
            }
            else if (selected.size() > 1) {
                this.manager.removeFunctions(selected);
            }
            else {
                String title = "Remove function(s)";
                String message = "Please select the function you would like to remove from the database.";
                MessageDialogs.showInformation(this.manager.getShell(), title, message);
            }
            // Runs after whichever branch was taken, including the empty-selection message.
            this.manager.saveOwnState();
        }
    }
}
