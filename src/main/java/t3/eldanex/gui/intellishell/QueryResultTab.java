package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.docsview.DocumentViewBase;
import app.utils.docsview.QueryKind;
import app.utils.settings.AppProperties;
import app.utils.shell.ShellCommand;
import t3.utils.ad.enums.ViewMode;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.query.result.AggregateQueryRedirect;
import t3.utils.query.result.FindQueryRedirect;
import t3.utils.widgets.SwtUtils;

/**
 * Result tab of a find or aggregate query that the shell handed over (Query Assist): the query
 * runs again through the driver and its documents show in a live view, with explain and query
 * code for it.
 */
public class QueryResultTab extends CloseableControl {

    /**
     * Static, so the last setting applies to every result tab created afterwards.
     */
    static boolean compactMode = true;

    final ShellTabs owner;
    /**
     * Holds the same ShellTabs as owner; both are set from the one constructor argument.
     */
    final ShellTabs tabs;
    private final AppWindow window;
    private final ShellCommand shellCommand;
    private final CollectionInfo query;
    private DocumentViewBase view;

    QueryResultTab(ShellTabs tabs, Composite parent, AppWindow window, FindQueryRedirect redirect) {
        this(tabs, parent, window, redirect.getShellCommand(), redirect.getFindQuery());
    }

    QueryResultTab(ShellTabs tabs, Composite parent, AppWindow window, AggregateQueryRedirect redirect) {
        this(tabs, parent, window, redirect.getShellCommand(), redirect.getAggregateQuery());
    }

    /**
     * The find path dereferences query in load, so it must not be null there.
     */
    private QueryResultTab(ShellTabs tabs, Composite parent, AppWindow window, ShellCommand shellCommand,
            CollectionInfo query) {
        super(parent, SWT.NONE);
        this.owner = tabs;
        this.tabs = tabs;
        this.window = window;
        this.shellCommand = shellCommand;
        this.query = query;
    }

    ShellCommand getShellCommand() {
        return shellCommand;
    }

    /**
     * The query of this tab, for explain and query code.
     */
    CollectionInfo getCursorContext() {
        return query;
    }

    /**
     * Runs the find query in a live collection view.
     */
    void load(FindQueryRedirect redirect) {
        RefreshableConnectionView collectionView = new RefreshableConnectionView(this, this, QueryKind.INTELLISHELL,
                window.getConnectionManager(), query.getConnection(),
                AppProperties.getInstance().getDefaultCollectionView(), AppFeature.INTELLISHELL, window);
        // The connection comes from the query stored at construction, not from the redirect passed
        // here.
        collectionView.setSource(query.getConnection(), redirect.getFindQuery());
        show(collectionView);
    }

    /**
     * Runs the aggregation in a live cursor view; the tab item gets the view's title.
     */
    void load(AggregateQueryRedirect redirect, CTabItem item) {
        // The aggregate query is passed twice. Layout requests go through runIfNotPending rather
        // than calling tabs.layout directly. The initial document count is taken from settings.
        RefreshableDocsView cursorView = new RefreshableDocsView(this, this, QueryKind.INTELLISHELL,
                redirect.getAggregateQuery(), redirect.getAggregateQuery(), null, window.getConnectionManager(),
                AppProperties.getInstance().getDefaultCollectionView(),
                () -> SwtUtils.runIfNotPending(tabs, tabs::layout),
                AppProperties.getInstance().getInitNumDocsInDocsView(), AppFeature.INTELLISHELL, window);
        show(cursorView);
        // The item may be null or already disposed once the view is shown; setting a tooltip on a
        // disposed SWT widget throws.
        if (item != null && !item.isDisposed()) {
            // The tooltip shows the shell command's label.
            item.setToolTipText(shellCommand.getLabel());
        }
    }

    private void show(DocumentViewBase documentView) {
        // Stored before showControl runs.
        this.view = documentView;
        showControl(documentView);
    }

    /**
     * Tabs created afterwards start in the same mode; the live views keep their own read-only
     * lock.
     */
    void applyCompactMode(boolean compact) {
        // Only the static default changes; tabs already open keep their current view.
        compactMode = compact;
    }

    /**
     * Explain is added before Query Code, which fixes their toolbar order. Both handlers are given
     * this tab.
     */
    @Override
    protected List createToolBarItems(ToolBar toolBar) {
        List items = new ArrayList();

        ToolItem explainItem = new ToolItem(toolBar, SWT.PUSH);
        explainItem.setImage(IconRegistry2.getIcon(GuiIcon.Explain));
        explainItem.setText("Explain");
        explainItem.addSelectionListener(new ExplainListener(this));
        items.add(explainItem);

        ToolItem codeItem = new ToolItem(toolBar, SWT.PUSH);
        codeItem.setImage(IconRegistry2.getIcon(GuiIcon.QueryCodeResult));
        codeItem.setText("Query Code");
        codeItem.addSelectionListener(new CollectionPanel(this));
        items.add(codeItem);

        return items;
    }
}
