/*
 * A live-cursor documents view inside a query result tab: it passes the two aggregate queries, the
 * open MongoCursor and the other settings through to AbstractLiveCursorView, puts a Refresh button
 * before the inherited pager items, delegates its header to the QueryResultTab, and refreshes the
 * application window's tree after an export.
 */
package t3.eldanex.gui.intellishell;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.docsview.QueryKind;
import t3.utils.docsview.livecursor.AbstractLiveCursorView;
import app.utils.export.ExportScope;
import t3.utils.findquery.ToolContext;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.ad.enums.ViewMode;
import t3.utils.widgets.SwtUtils;

class RefreshableDocsView extends AbstractLiveCursorView {
    final AppWindow toolbar;
    final QueryResultTab queryTab;
    private ToolItem toolItem;

    RefreshableDocsView(QueryResultTab queryTab, Composite composite, QueryKind kind, AggregateQuery aggregateQuery, AggregateQuery aggregateQuery1, MongoCursor mongoCursor, ToolContext context, ViewMode viewMode, Runnable runnable, int i, AppFeature feature, AppWindow toolbar) {
        // Assigned before the super constructor, which may already build the header
        this.queryTab = queryTab;
        this.toolbar = toolbar;
        // Every argument except queryTab and toolbar goes unchanged to the base view, in the same
        // order.
        super(composite, kind, aggregateQuery, aggregateQuery1, mongoCursor, context, viewMode, runnable, i, feature);
    }

    @Override
    protected void createNavigationItems() {
        // This view refreshes through RefreshSelectionAdapter; the button and its spacer precede
        // the base items because super is called last.
        this.toolItem = new ToolItem(this.pagerToolBar, SWT.PUSH);
        this.toolItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        this.toolItem.setToolTipText("Refresh");
        this.toolItem.addSelectionListener(new RefreshSelectionAdapter(this));
        this.pagerSeparators.add(SwtUtils.createSpacerToolItem(this.pagerToolBar, 8));
        super.createNavigationItems();
    }

    @Override
    public void onExport(ExportScope exportScope) {
        // Whatever the scope, an export only triggers a refresh of the application window's tree.
        this.toolbar.refreshTree();
    }

    @Override
    protected void createRelatedControls(Composite composite) {
        this.queryTab.buildHeader(composite);
    }
}
