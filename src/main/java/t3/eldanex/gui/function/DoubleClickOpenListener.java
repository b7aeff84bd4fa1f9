/*
 * Opens the stored function list's selected entry when the user double-clicks the list, by handing
 * its name to the owning panel's openFunction.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOpenListener extends MouseAdapter {

    final StoredFunctionsPanel manager;

    DoubleClickOpenListener(StoredFunctionsPanel m) {
        super();
        this.manager = m;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        super.mouseDoubleClick(e);
        // Nothing happens while the list is disabled or empty-selected; with several names
        // selected, only the first is opened.
        if (this.manager.functionList.isEnabled() && this.manager.functionList.getSelectionCount() > 0) {
            String functionName = this.manager.functionList.getSelection()[0];
            this.manager.openFunction(functionName);
        }
    }
}
