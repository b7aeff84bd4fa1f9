/*
 * Saves the owning panel's state each time a tab in its folder is selected, so the saved state
 * records the current selection.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionAdapter extends SelectionAdapter {

    final StoredFunctionsPanel panel;

    TabSelectionAdapter(StoredFunctionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.saveOwnState();
    }

}
