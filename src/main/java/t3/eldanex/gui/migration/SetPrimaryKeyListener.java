/*
 * Forwards every widget selection to the menu page's setPrimaryKey and keeps no state of its own.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetPrimaryKeyListener extends SelectionAdapter {
    final MigrationTreeMenu page;
    
    SetPrimaryKeyListener(MigrationTreeMenu page) {
        super();
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        page.setPrimaryKey();
    }
}
