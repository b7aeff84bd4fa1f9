/*
 * Handles the edit item of the function list's popup menu. Several selected names open together
 * through openFunctions, a single name goes through openFunction, and an empty selection shows a
 * hint dialog instead.
 */
package t3.eldanex.gui.function;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EditMenuAdapter extends SelectionAdapter {

    final StoredFunctionsPanel panel;

    EditMenuAdapter(StoredFunctionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        // A disabled list holds only a placeholder, such as Loading... or the add hint, so the
        // click does nothing.
        if (panel.functionList.isEnabled()) {
            if (panel.functionList.getSelectionCount() > 1) {
                panel.openFunctions(Arrays.asList(panel.functionList.getSelection()));
            } else if (panel.functionList.getSelectionCount() == 1) {
                panel.openFunction(panel.functionList.getSelection()[0]);
            } else {
                MessageDialogs.showInformation(panel.getShell(), "Edit function(s)",
                        "Please select the function you would like to edit.");
            }
        }
    }

}
