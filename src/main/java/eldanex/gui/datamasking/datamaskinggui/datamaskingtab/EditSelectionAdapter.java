/*
 * Runs the AddChildAction command on the given CommandController whenever the widget is selected;
 * it keeps no state beyond that controller and ignores the event details.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

class EditSelectionAdapter extends SelectionAdapter {
    final CommandController maskingController;
    EditSelectionAdapter(CommandController maskingController) {
        this.maskingController = maskingController;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        maskingController.execute(AddChildAction.instanceId);
    }
}
