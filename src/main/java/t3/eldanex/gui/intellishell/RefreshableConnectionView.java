/*
 * A live collection view inside a query result tab that puts a Refresh button ahead of the
 * inherited pager items, lets the owning QueryResultTab build its header, and answers an export by
 * refreshing the application window's tree.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.connman.Connection3;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryKind;
import app.utils.export.ExportScope;
import t3.utils.findquery.ToolContext;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.ad.enums.ViewMode;
import t3.utils.widgets.SwtUtils;

class RefreshableConnectionView extends LiveCollectionView {
    final AppWindow toolbar;
    final QueryResultTab queryTab;
    private ToolItem toolItem;

    RefreshableConnectionView(QueryResultTab queryTab, Composite composite, QueryKind kind, ToolContext context, Connection3 connection3, ViewMode viewMode, AppFeature feature, AppWindow toolbar) {
        // Assigned before the super constructor, which may already build the header
        this.queryTab = queryTab;
        this.toolbar = toolbar;
        super(composite, kind, context, connection3, viewMode, feature);
    }

    @Override
    protected void createNavigationItems() {
        // Adding the refresh button and a spacer of width 8 before calling super places them ahead
        // of the inherited navigation items; the spacer joins pagerSeparators with the base
        // class's own separators.
        this.toolItem = new ToolItem(this.pagerToolBar, SWT.PUSH);
        this.toolItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        this.toolItem.setToolTipText("Refresh");
        this.toolItem.addSelectionListener(new ViewRefreshListener(this));
        this.pagerSeparators.add(SwtUtils.createSpacerToolItem(this.pagerToolBar, 8));
        super.createNavigationItems();
    }

    @Override
    public void onExport(ExportScope exportScope) {
        // Whatever the scope, the response to an export is a refresh of the application window's
        // tree.
        this.toolbar.refreshTree();
    }

    @Override
    protected void createRelatedControls(Composite composite) {
        // Header controls come from the query tab, so this view and RefreshableDocsView share one
        // header builder.
        this.queryTab.buildHeader(composite);
    }
}
