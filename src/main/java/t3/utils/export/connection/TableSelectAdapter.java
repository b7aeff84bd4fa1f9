/*
 * Handles a click that picks a connection. It first runs beforeSelect, then opens the connection
 * manager's window on the chooser's shell. When a connection comes back, the label shows its
 * display name and onSelected receives it. A null result leaves both unchanged.
 */
package t3.utils.export.connection;

import java.util.function.Consumer;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;

class TableSelectAdapter extends SelectionAdapter {
    final Runnable beforeSelect;
    final CLabel label;
    final ConnectionInfoPanel chooser;
    final Consumer onSelected;

    TableSelectAdapter(final ConnectionInfoPanel chooser,
                       final Runnable runnable,
                       final CLabel label,
                       final Consumer onConnectionSelect) {
        this.chooser = chooser;
        beforeSelect = runnable;
        this.label = label;
        onSelected = onConnectionSelect;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // This runs before the window opens, so it runs even when the user then picks nothing.
        beforeSelect.run();
        // let the user pick a connection
        final var selected =
          (Connection3) ConnectionManager.getInstance().openWindow(
            chooser.getShell());
        if (selected != null) {
            label.setText(selected.getDisplayName());

            onSelected.accept(selected);
        }
    }
}
