package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move up" item of the mapping tree menu.
 */
class MoveMappingUpListener extends SelectionAdapter {
    final MigrationTreeMenu target;

    MoveMappingUpListener(MigrationTreeMenu target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The target menu works on its own selection; nothing from the event is read.
        target.moveUp();
    }
}
