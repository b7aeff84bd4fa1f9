/*
 * Turns a selection on the widget it is attached to into a run of the controller's move-down
 * command, so that run goes through the controller's history and listeners.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;

class CommandSelectionListener extends SelectionAdapter {

    final CommandController controller;

    CommandSelectionListener(CommandController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Any selection event triggers it; the controller throws IllegalArgumentException if
        // nothing is registered under this id.
        controller.execute(MoveDownAction.instanceId);
    }

}
