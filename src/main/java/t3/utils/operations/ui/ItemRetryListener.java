/*
 * Selection listener bound to one timer item; when its widget is selected it removes that task
 * through the owning view's controller.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ops.ElapsedTimer;

class ItemRetryListener extends SelectionAdapter {
    final ElapsedTimer item;
    final OperationTreeView owner;

    ItemRetryListener(OperationTreeView owner, ElapsedTimer item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.removeTask(item);
    }

}
