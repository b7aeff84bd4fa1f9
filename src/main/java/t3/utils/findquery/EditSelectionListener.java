/*
 * Handles the Edit action of the query tab. It first syncs the tab's state and then stops if
 * modification is blocked. It warns if the menu state offers no single editable document, and
 * otherwise opens the JSON editor for the document.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ColumnFlags;
import t3.utils.gui.dialogs.MessageDialogs;

class EditSelectionListener extends SelectionAdapter {

    final QueryTabBase window;

    EditSelectionListener(final QueryTabBase window) {
        super();
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        window.refreshNow();
        ColumnFlags columnFlags = window.currentMenuState();
        // This check comes after the menu state is read, so a read-only block wins over the
        // selection warning.
        if (window.isReadOnlyBlocked("document modification")) {
            return;
        }
        if (!columnFlags.hasEditJson()) {
            MessageDialogs.showWarning(window.getShell(), "Edit",
                "Please select the specific document to edit.");
            return;
        }
        window.editDocumentJson(0, 0);
    }
}
