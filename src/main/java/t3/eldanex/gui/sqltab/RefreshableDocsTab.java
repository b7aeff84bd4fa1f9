/*
 * A live-cursor results view for a SQL tab that adds a refresh button to its pager toolbar and
 * reports back to the owning tab's window. createNavigationItems creates the button disabled, and
 * updateToolItems enables it. Each refreshNow recomputes the window's actions, and each export
 * refreshes the window's tree.
 */
package t3.eldanex.gui.sqltab;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import t3.utils.ad.enums.ViewMode;
import app.utils.docsview.QueryKind;
import t3.utils.docsview.livecursor.AbstractLiveCursorView;
import app.utils.export.ExportScope;
import t3.utils.findquery.ToolContext;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.widgets.SwtUtils;

class RefreshableDocsTab extends AbstractLiveCursorView {
    final SqlTab owner;
    private ToolItem toolItem;

    RefreshableDocsTab(final SqlTab owner, Composite parent, QueryKind queryKind, AggregateQuery aq,
                       AggregateQuery alteredAq, MongoCursor cursor, ToolContext ctx,
                       ViewMode crx, Runnable onLastBatch, int batchSize, AppFeature feature) {
        super(parent, queryKind, aq, alteredAq, cursor, ctx, crx, onLastBatch, batchSize, feature);
        this.owner = owner;
    }

    @Override protected void createNavigationItems() {
        // The refresh button and its spacer are added before super.createNavigationItems, so they
        // come first on the pager toolbar.
        toolItem = new ToolItem(pagerToolBar, SWT.PUSH);
        toolItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        toolItem.setToolTipText("Refresh");
        toolItem.addSelectionListener(new RefreshButtonListener(this));

        // The button starts disabled; only the updateToolItems override switches it on.
        toolItem.setEnabled(false);
        pagerSeparators.add(SwtUtils.createSpacerToolItem(pagerToolBar, SWT.PUSH));

        super.createNavigationItems();
    }

    @Override
    public void refreshNow() {
        super.refreshNow();
        // After the base refresh, the window's actions are recomputed for this shell so their
        // state matches the refreshed view.
        owner.appWindow.updateActions(getShell());
    }

    @Override
    public void updateToolItems() {
        super.updateToolItems();
        // This guard covers calls made before createNavigationItems has created the button or
        // after the button is disposed.
        if(!SwtUtils.isWidgetDisposedOrNull(toolItem))
            toolItem.setEnabled(true);
    }

    @Override
    public void onExport(ExportScope f) {
        // The export scope is ignored; any export simply refreshes the window's tree.
        owner.appWindow.refreshTree();
    }
}
