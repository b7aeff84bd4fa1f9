package t3.eldanex.gui.aggregation;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.model.Resource2;
import app.model.ShareableResource;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import t3.utils.history.QueryFolderDialogs;

/**
 * <p>
 * Rebuilds the {@link AggregationComposite query}'s dropdown menu each time it is shown:
 * saved query and history items if available, save items, view items if enabled and
 * sharing items if team sharing is enabled.
 * </p>
 */
class QueryDropdownMenu extends MenuAdapter {
    final AggregationComposite owner;
    final Menu menu;

    QueryDropdownMenu(AggregationComposite owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void menuShown(MenuEvent event) {
        // Menu contents depend on feature availability, flags and the current entry, so the menu
        // is cleared and rebuilt every time it is shown.
        MenuItem[] items = menu.getItems();
        for(MenuItem item : items) {
            item.dispose();
        }

        if(AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            owner.addSavedQueryItems(menu);
            // This separator sits between saved queries and history, so it is added only when that
            // feature is available.
            new MenuItem(menu, SWT.SEPARATOR);
            owner.addHistoryItems(menu);
        }

        owner.addSaveItems(menu);

        if(owner.showViewMenu) {
            new MenuItem(menu, SWT.SEPARATOR);
            owner.addViewItems(menu);
        }

        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
                QueryFolderDialogs.createReadOnlyItem(menu,
                        Optional.ofNullable((AggregationStageEntry) owner.getQuery())
                                .map(q -> q.getResource())
                                .orElse(null),
                        AggregationStageEntry.queryTypeNames());
        }
    }
}
