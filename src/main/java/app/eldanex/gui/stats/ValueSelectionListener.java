package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Value selection listener.
 * <p>
 * Copies the selected value of the {@link StatsTab}.
 *
 */
class ValueSelectionListener extends SelectionAdapter {

    final StatsTab tab;

    /**
     * Constructor.
     *
     * @param tab The stats tab.
     */
    ValueSelectionListener(StatsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.tab.onAdd(ValueDisplayMode.VALUE);
    }
}
