package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh listener.
 * <p>
 * Reloads the view of the {@link StatsTab} when selected.
 *
 */
class RefreshSelectionListener extends SelectionAdapter {

    final StatsTab tab;

    /**
     * Constructor.
     *
     * @param tab The stats tab.
     */
    RefreshSelectionListener(StatsTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reloads only the view, without a new server read, unlike refresh().
        this.tab.reloadView();
    }
}
