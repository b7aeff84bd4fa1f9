/*
 * Selection listener that passes every widget selection on to the NodeState's validateQuery.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueSelectionListener extends SelectionAdapter {

    final NodeState owner;
    
    ValueSelectionListener(NodeState ntd) {
        this.owner = ntd;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.validateQuery();
    }
    
}
