package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adapter that reapplies the visible states of the migration context.
 */
class ReloadListener extends SelectionAdapter {
    final MigrationContext owner;

    ReloadListener(MigrationContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applyVisibleStates();
    }
}
