/*
 * Selection listener that passes every widget selection on to the NodeState's
 * applyPredefinedQuery.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {
    final NodeState owner;

    ClearSelectionListener(NodeState treeState) {
        this.owner = treeState;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applyPredefinedQuery();
    }

}
