/*
 * Duplicates the selected item in the bookmark tab's query panel when the toolbar action fires. It
 * does nothing while the tab has no panel.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {
    final BookmarkTab tab;

    ToolbarActionListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.tab.queryPanel != null) {
            this.tab.queryPanel.duplicateSelected();
        }
    }
}
