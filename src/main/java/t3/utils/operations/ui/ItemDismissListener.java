/*
 * Selection listener bound to one timer item; selecting its widget asks the owning view's
 * controller to remove that task.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ops.ElapsedTimer;

class ItemDismissListener extends SelectionAdapter {
    final ElapsedTimer item;
    final OperationTreeView owner;

    ItemDismissListener(OperationTreeView owner, ElapsedTimer item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The item is fixed when the listener is built, so the removed task does not depend on the
        // current selection.
        owner.controller.removeTask(item);
    }

}
