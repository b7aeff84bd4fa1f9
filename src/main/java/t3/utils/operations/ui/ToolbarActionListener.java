/*
 * Selection listener that copies all the text of its owning operation view when its widget is
 * selected.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {
    final OperationTreeView owner;

    ToolbarActionListener(OperationTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyAllText();
    }

}
