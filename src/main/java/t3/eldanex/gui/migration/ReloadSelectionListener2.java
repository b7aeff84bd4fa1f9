package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move up" item of the mapping tree menu.
 */
class ReloadSelectionListener2 extends SelectionAdapter {
    final MigrationTreeMenu target;

    ReloadSelectionListener2(MigrationTreeMenu target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.moveUp();
    }
}
