package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    /**
     * This is the menu entry for adding a collection. Unlike the tool button's listener, it also
     * updates the toolbar afterwards.
     */
    class AddCollectionMenuListener extends SelectionAdapter {
        final ConnectionTreeToolbar page;

        AddCollectionMenuListener(ConnectionTreeToolbar page) {
            this.page = page;
        }

        /**
         * Adds a collection first, then updates the toolbar buttons so their state reflects the
         * new selection.
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            page.addCollection();
            page.updateToolBar();
        }
    }
