package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener2 extends SelectionAdapter {
    final MigrationTreeMenu page;
    
    ButtonSelectionListener2(MigrationTreeMenu page) {
        super();
        this.page = page;
    }

    /**
     * Every selection event sets the primary key on the page.
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        page.setPrimaryKey();
    }
}
