/*
 * Forwards a selection event from its widget to the migration tree menu, which removes the entries
 * currently selected there.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedMappingsListener extends SelectionAdapter {
    final MigrationTreeMenu target;

    RemoveSelectedMappingsListener(MigrationTreeMenu target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.removeSelected();
    }
}
