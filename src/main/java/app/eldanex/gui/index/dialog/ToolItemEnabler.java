/*
 * Keeps a toolbar item enabled only while the index list editor has a selected item, re-checked on
 * each selection event.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.SwtUtils;

class ToolItemEnabler extends SelectionAdapter {

    final ToolItem item;

    final IndexListEditor dialog;

    /**
     * Constructor for ToolItemEnabler.
     *
     * @param b IndexListEditor
     * @param i ToolItem
     */
    ToolItemEnabler(final IndexListEditor b, final ToolItem i) {
        super();
        this.dialog = b;
        this.item = i;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {

        // The item may already be disposed when a selection event arrives, and calling setEnabled
        // on it would then raise an SWT error.
        if (!SwtUtils.isWidgetDisposedOrNull(item)) {
            // A null selection, for example after a row is removed, disables the item.
            item.setEnabled(null != dialog.getSelectedItem());
        }
    }
}
