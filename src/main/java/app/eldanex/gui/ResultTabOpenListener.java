package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;

class ResultTabOpenListener extends SelectionAdapter {
    final DatabaseMenu owner;

    ResultTabOpenListener(DatabaseMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Opens a Current Operations tab for the selection of the focused connection tree (as the menu
        // enables it), else for the active tab's connection, database and collection.
        if (this.owner.appWindow.getResultsView().isTreeFocused()) {
            this.owner.appWindow.getResultsView().openConnectionView();
            return;
        }
        ExecutionContext eC = this.owner.dialogSupplier.get();
        BaseComposite bC = eC.getCurrentComposite();
        // Only tabs that carry a connection, database and collection can open results; other
        // composites do nothing.
        if (bC instanceof AbstractTab) {
            AbstractTab aT = (AbstractTab) bC;
            this.owner.appWindow.openResultsTab(this.owner.dialogSupplier.get(), aT.getConnection(),
                    aT.getDatabaseName(), aT.getCollectionName());
        }
    }
}
