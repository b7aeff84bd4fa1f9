/*
 * Handles a button by reloading the panel's function list through reloadFunctionList; the
 * selection event itself is not used.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetFunctionListener extends SelectionAdapter {

    final StoredFunctionsPanel manager;

    ResetFunctionListener(StoredFunctionsPanel m) {
        super();
        this.manager = m;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.manager.reloadFunctionList();
    }
}
