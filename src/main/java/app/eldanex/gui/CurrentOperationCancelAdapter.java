/*
 * On selection, closes the active tab of the owner's execution context, passing false to close;
 * nothing happens when no tab is active.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;

class CurrentOperationCancelAdapter extends SelectionAdapter {

    final ViewMenu owner;

    CurrentOperationCancelAdapter(ViewMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The supplier's result is cast, so it must supply an ExecutionContext.
        TabItem2 item = ((ExecutionContext) owner.tabSupplier.get()).getActiveTab();
        if (item != null)
            item.close(false);
    }
}
