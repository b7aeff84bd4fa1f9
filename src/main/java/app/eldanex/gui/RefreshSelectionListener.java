/*
 * On selection, asks the view menu's tab supplier for the current tab composite and refreshes it
 * if it implements Refreshable; any other composite is left alone.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Refreshable;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;

class RefreshSelectionListener extends SelectionAdapter {
    final ViewMenu provider;

    RefreshSelectionListener(ViewMenu provider) {
        super();
        this.provider = provider;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The supplier's result is cast to ExecutionContext, so it must supply one.
        BaseComposite child = ((ExecutionContext) this.provider.tabSupplier.get()).getCurrentComposite();
        if (child instanceof Refreshable) {
            ((Refreshable) child).refresh();
        }
    }
}
