package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adapts an SWT selection to a migration action handler.
 */
class ActionSelectionListener extends SelectionAdapter {

    final MigrationActionHandler action;

    ActionSelectionListener(MigrationActionHandler action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.action.runAction();
    }
}
