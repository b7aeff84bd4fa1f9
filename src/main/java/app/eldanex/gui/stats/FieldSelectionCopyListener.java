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
        // Same action as FieldSelectionListener: it only changes the display mode to FIELD and
        // leaves the redraw to the tab.
        this.tab.setDisplayMode(ValueDisplayMode.FIELD);
    }
}
