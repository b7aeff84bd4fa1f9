/*
 * On a double click in the operation view, opens the selected operation's status log, but only
 * when something is selected and that operation has a notable log.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.ops.ElapsedTimer;

class ItemDoubleClickListener extends MouseAdapter {
    final OperationTreeView owner;

    ItemDoubleClickListener(OperationTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick (MouseEvent e) {
        final ElapsedTimer item = owner.getSelectedOperation();

        // A null result means nothing is selected; the check comes first so hasNotableLog is never
        // given null.
        if (item != null && owner.hasNotableLog(item)) {
            owner.showStatusLog(item);
        }
    }
}
