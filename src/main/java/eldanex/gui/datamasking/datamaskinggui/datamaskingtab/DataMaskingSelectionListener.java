/*
 * Turns any selection on the widget it is attached to into one command: the stored controller runs
 * the action registered under MaskTypesAction.uniqueId, and the event's details are ignored.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypesAction;

class DataMaskingSelectionListener extends SelectionAdapter {
    final CommandController controller;
    DataMaskingSelectionListener(CommandController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        controller.execute(MaskTypesAction.uniqueId);
    }
}
