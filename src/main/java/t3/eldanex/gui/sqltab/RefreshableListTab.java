/*
 * A live collection view for a SQL tab that adds a refresh button to its pager toolbar and reports
 * back to the owning tab's window. createNavigationItems creates the button disabled, and
 * updateToolItems enables it. refreshNow recomputes the window's actions and exports refresh its
 * tree. The context menu is filled only when the view has a database name, a connection and a
 * collection name.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.connman.Connection3;
import t3.utils.ad.enums.ViewMode;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryKind;
import app.utils.export.ExportScope;
import t3.utils.findquery.ToolContext;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

class RefreshableListTab extends LiveCollectionView {
    final SqlTab owner;
    private ToolItem toolItem;

    RefreshableListTab (final SqlTab owner, Composite parent, QueryKind kind, ToolContext ctx, Connection3 conn,
                               ViewMode crx, AppFeature actor) {
        super(parent, kind, ctx, conn, crx, actor);
        this.owner = owner;
    }

    @Override protected void createNavigationItems() {
        // The refresh button and its spacer are added ahead of the base navigation items, so
        // refresh sits first on the pager toolbar.
        toolItem = new ToolItem(pagerToolBar, SWT.PUSH);
        toolItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        toolItem.setToolTipText("Refresh");
        toolItem.addSelectionListener(new RefreshSelectionAdapter(this));

        // The button starts disabled until the updateToolItems override enables it.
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
        // This guard covers calls made before the button exists or after it has been disposed.
        if(!SwtUtils.isWidgetDisposedOrNull(toolItem))
            toolItem.setEnabled(true);
    }

    @Override
    public void onExport(ExportScope f) {
        owner.appWindow.refreshTree();
    }

    @Override
    protected void populateContextMenu(Menu contextMenu, ColumnFlags flags) {
        // If any of the three is null, the base items are not added and the menu is left as it was
        // passed in.
        if(dbName == null || connection == null || collectionName == null)
            return;

        super.populateContextMenu(contextMenu, flags);
    }
}
