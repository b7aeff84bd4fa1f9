/*
 * Opens an editor tab for a new function; the null name and body give it the default template and
 * a new_func_ name.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewFunctionListener extends SelectionAdapter {

    final StoredFunctionsPanel manager;

    NewFunctionListener(StoredFunctionsPanel m) {
        super();
        this.manager = m;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.manager.openFunctionTab(null, null);
    }
}
