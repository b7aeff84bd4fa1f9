package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Field selection listener.
 * <p>
 * Switches the {@link StatsTab} to the field display mode.
 *
 */
class FieldSelectionListener extends SelectionAdapter {

    final StatsTab tab;

    /**
     * Constructor.
     *
     * @param tab The stats tab.
     */
    FieldSelectionListener(StatsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the display mode changes here; the tab itself decides whether and how the view is
        // redrawn.
        this.tab.setDisplayMode(ValueDisplayMode.FIELD);
    }
}
