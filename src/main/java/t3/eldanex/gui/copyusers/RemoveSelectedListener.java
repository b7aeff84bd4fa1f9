/*
 * Menu-item handler that calls removeRoles on the dialog held by the enclosing RevokeMenu.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected roles when selected.
 *
 */
class RemoveSelectedListener extends SelectionAdapter {
    final RevokeMenu parent;

    RemoveSelectedListener(RevokeMenu parent1) {
        this.parent = parent1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.dialog.removeRoles();
    }
}
