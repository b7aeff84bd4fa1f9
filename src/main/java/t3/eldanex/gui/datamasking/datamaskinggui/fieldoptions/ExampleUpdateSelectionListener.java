/*
 * Turns any selection on its widget into an EXAMPLE_UPDATE with no payload on the
 * SubtractPercentagePanel's controller; a DialogEventHandler controller answers by applying the
 * selected rule and refreshing the preview.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class ExampleUpdateSelectionListener extends SelectionAdapter {
    final SubtractPercentagePanel owner;

    ExampleUpdateSelectionListener(SubtractPercentagePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
    }
}
