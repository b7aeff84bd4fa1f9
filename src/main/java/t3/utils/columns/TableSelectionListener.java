/*
 * On each table selection, tells every viewer handler on the host that the selection changed, then
 * on Linux scrolls the table to keep the selected item visible.
 */
package t3.utils.columns;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.Platform2;

class TableSelectionListener extends SelectionAdapter {
    final TableColumnsHost owner;

    TableSelectionListener(TableColumnsHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.listeners.forEach((Consumer<ViewerEventHandler>) handler -> handler.onSelectionChanged());

        if (Platform2.isLinux()) { // keep the selected item visible
            // The event's item may be null or a different widget, so only a TableItem is scrolled
            // to.
            if (se.item instanceof TableItem) {
                owner.table.showItem((TableItem)se.item);
            }
        }
    }
}
