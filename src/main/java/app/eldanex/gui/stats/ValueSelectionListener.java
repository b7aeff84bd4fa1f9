package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Value selection listener.
 * <p>
 * Switches the {@link StatsTab} to the value display mode.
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
        // Only the display mode changes here, to VALUE; the tab decides how the view is redrawn.
        this.tab.setDisplayMode(ValueDisplayMode.VALUE);
    }
}
