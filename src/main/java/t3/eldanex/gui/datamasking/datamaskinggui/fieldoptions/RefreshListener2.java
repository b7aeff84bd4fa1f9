package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class RefreshListener2 extends SelectionAdapter {
        final ConnectionTreeToolbar page;

        RefreshListener2(ConnectionTreeToolbar page) {
            this.page = page;
        }

        /**
         * Any selection on the bound control re-runs the toolbar's refresh. The event is ignored.
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            page.refresh();
        }
    }
