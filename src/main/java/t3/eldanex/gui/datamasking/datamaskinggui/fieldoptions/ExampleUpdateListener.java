/*
 * Forwards a selection on its widget to the editor's controller as an EXAMPLE_UPDATE event with a
 * null payload; the listener keeps no state of its own.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

    class ExampleUpdateListener extends SelectionAdapter {
        final AddPercentageEditor panel;

        ExampleUpdateListener(AddPercentageEditor editor) {
            panel = editor;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            panel.controller.dispatch(UpdateEventType.EXAMPLE_UPDATE, null);
        }
    }
