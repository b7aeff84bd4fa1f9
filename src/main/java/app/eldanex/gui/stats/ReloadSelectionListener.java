package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reload listener.
 * <p>
 * Copies the selected documents of the {@link StatsTab} when selected.
 *
 */
class ReloadSelectionListener extends SelectionAdapter {

    final StatsTab tab;

    /**
     * Constructor.
     *
     * @param tab The stats tab.
     */
    ReloadSelectionListener(StatsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the selected documents to the clipboard.
        this.tab.onMove();
    }
}
