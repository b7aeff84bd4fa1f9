/*
 * Reports any selection on its widget to the FixedDateEditor's controller as METHOD_UPDATE with a
 * null payload; DialogEventHandler handles that exactly like EXAMPLE_UPDATE, reapplying the rule
 * to the preview.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class FixedDateMethodUpdateListener extends SelectionAdapter {
    final FixedDateEditor owner;

    FixedDateMethodUpdateListener(FixedDateEditor owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.dispatch(UpdateEventType.METHOD_UPDATE, null);
    }
}
