package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copy Database(s): copies the databases selected in the connection tree.
 */
class MenuSelectionListener extends SelectionAdapter {
    final DatabaseMenu menuHost;

    MenuSelectionListener(DatabaseMenu menuHost) {
        super();
        this.menuHost = menuHost;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.menuHost.appWindow.getResultsView().copyDatabases();
    }
}
