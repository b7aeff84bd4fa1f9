/*
 * On selection, calls collapseSelected(false) on the tree view inside the owner's results view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateSelectionListener extends SelectionAdapter {

    final DocumentViewBase owner;

    NavigateSelectionListener(DocumentViewBase v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.owner.resultsView.getTreeView().collapseSelected(false);
    }
}
