/*
 * Menu selection handler that reaches the pane through the context-menu listener it was built with
 * and opens the units selected there.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectedListener extends SelectionAdapter {
    final UnitContextMenuListener menuListener;

    EditSelectedListener(UnitContextMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.tab.openSelectedUnits();
    }
}
