/*
 * On selection, finds the active tab folder of the execution host for the query tab's shell. It
 * then asks the application window singleton to run an import with that container.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;

class RunImportListener extends SelectionAdapter {
    final CollectionQueryTab tab;

    RunImportListener(CollectionQueryTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TabContainer tabContainer = ExecutionContext.getHost(
            tab.getShell()).getActiveFolder();

        AppWindow.getInstance().runImport(tabContainer);
    }
}
