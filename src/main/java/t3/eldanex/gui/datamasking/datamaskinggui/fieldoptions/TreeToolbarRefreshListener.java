/*
 * Calls refresh on the owning ConnectionTreeToolbar each time its widget is selected, passing
 * nothing from the event.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class TreeToolbarRefreshListener extends SelectionAdapter {
        final ConnectionTreeToolbar page;

        TreeToolbarRefreshListener(ConnectionTreeToolbar page) {
            this.page = page;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            page.refresh();
        }
    }
