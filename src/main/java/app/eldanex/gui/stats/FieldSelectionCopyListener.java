package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Field selection listener.
 * <p>
 * Copies the selected items of the {@link StatsTab}.
 *
 */
class FieldSelectionCopyListener extends SelectionAdapter {

    final StatsTab tab;

    /**
     * Constructor.
     *
     * @param tab The stats tab.
     */
    FieldSelectionCopyListener(StatsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.tab.onAdd(ValueDisplayMode.FIELD);
    }
}
