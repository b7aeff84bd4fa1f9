package app.eldanex.gui.stats;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * All collections listener.
 * <p>
 * Shows all collections in the {@link AllCollectionStatsTab} when selected.
 *
 */
class AllCollectionsSelectionListener extends SelectionAdapter {

    final AllCollectionStatsTab collectionsTab;

    /**
     * Constructor.
     *
     * @param collectionsTab The stats tab.
     */
    AllCollectionsSelectionListener(AllCollectionStatsTab collectionsTab) {
        this.collectionsTab = collectionsTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only asks the tab to show every collection; any reload or redraw is left to the tab.
        this.collectionsTab.goToLastPage();
    }
}
