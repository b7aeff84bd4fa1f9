package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class ApplyListener extends SelectionAdapter {
        final ConnectionTreeToolbar page;

        ApplyListener(ConnectionTreeToolbar page) {
            this.page = page;
        }

        /**
         * Applies the selected entry first, then updates the buttons so their state reflects that
         * entry.
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            page.addCollection();
            page.updateToolBar();
        }
    }
