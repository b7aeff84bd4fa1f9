/*
 * Selection listener that registerListeners attaches to a DateIntervalPane's start date picker;
 * each selection asks the pane's controller to dispatch EXAMPLE_UPDATE with a null payload.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

class StartDateUpdateAdapter extends SelectionAdapter {
    final DateIntervalPane dateEditor;

    StartDateUpdateAdapter(DateIntervalPane owner) {
        dateEditor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dateEditor.controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
    }
}
