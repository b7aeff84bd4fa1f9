/*
 * Selection listener for a DateIntervalPane picker: each widgetSelected asks that pane's
 * controller to dispatch EXAMPLE_UPDATE with a null payload, while default selection keeps
 * SelectionAdapter's empty method.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class EndTimeUpdateAdapter extends SelectionAdapter {
    final DateIntervalPane dateEditor;

    EndTimeUpdateAdapter(DateIntervalPane owner) {
        dateEditor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dateEditor.controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
    }
}
