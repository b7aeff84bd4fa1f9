/*
 * Stage results panel that extends the generic aggregation panel with behaviour from a
 * ResultsPanelBase. The context menu gets the inherited items, a separator and the stage menu for
 * the panel's stage. The shortcut table gets the inherited entries plus the results panel's
 * context actions. Each tool-item update also calls the results panel's refresh handler, and the
 * refresh button's image follows the light or dark theme.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutTable;
import app.utils.docsview.ColumnFlags;
import t3.utils.findquery.ToolContext;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.ad.enums.ViewMode;

class ResultsPanelImpl extends AggregationPanel {
    final ResultsPanelBase resultsPanel;

    ResultsPanelImpl(ResultsPanelBase resultsPanel, Composite parent, AggregateQuery query, AggregateQuery explainQuery, MongoCursor cursor, ToolContext toolContext, AggregationComposite aggregation, Runnable onFilterChanged, ViewMode initialViewMode, int resultLimit) {
        // Set before super(): the base constructor's init() builds the shortcuts, which read it.
        this.resultsPanel = resultsPanel;
        super(parent, query, explainQuery, cursor, toolContext, aggregation, onFilterChanged, initialViewMode, resultLimit);
    }


    @Override
    protected void populateContextMenu(Menu menu, ColumnFlags columnFlags) {
        super.populateContextMenu(menu, columnFlags);

        new MenuItem(menu, SWT.SEPARATOR);

        // Uses the pipeline inherited from the base panel and the stage held by resultsPanel.
        AggregationStageEditor.buildStageMenu(menu, pipeline, resultsPanel.stage);
    }

    @Override
    public void refreshToolImages(boolean lightTheme) {
        super.refreshToolImages(lightTheme);

        // The icon function depends on the theme, so the refresh image is swapped together with
        // the inherited tool images.
        final Function iconFunction = toolImageFunction(lightTheme);
        refreshItem.setImage((Image) iconFunction.apply(GuiIcon.Refresh));
    }

    @Override
    protected ShortcutTable createShortcuts() {
        final ShortcutTable shortcutTable = super.createShortcuts();

        // The context actions go into the same table that the base built, after its entries, and
        // that table is returned.
        resultsPanel.addContextActions(shortcutTable);

        return shortcutTable;
    }

    @Override
    public void updateToolItems() {
        super.updateToolItems();
        resultsPanel.onRefresh();
    }
}
