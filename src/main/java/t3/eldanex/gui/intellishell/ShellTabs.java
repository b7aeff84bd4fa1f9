/*
 * Holds a shell session's result tabs in one tab folder: an optional raw output tab, a tab per
 * document or array result, a tab per redirected find or aggregate query, and explain and query
 * code tabs tied to a query tab. Four maps key each tab's control to its CTabItem, and dispose
 * listeners on the items remove entries, so closing a tab by any route keeps the maps in step.
 * showResults turns a batch of execution results into tabs and selects the last one made, while
 * refreshTabs closes every unpinned document and query tab. After tab changes the application
 * window is told whether a documents view is selected.
 */
package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.util.FocusListeners;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabType;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.docsview.DocumentViewBase;
import t3.utils.explain.ActionMode;
import t3.utils.explain.model.ExplainTab;
import t3.utils.query.result.AggregateQueryRedirect;
import t3.utils.query.result.ArrayResult;
import t3.utils.query.result.CollectionResult;
import t3.utils.query.result.ExecutionResult;
import t3.utils.query.result.FindQueryRedirect;
import t3.utils.query.result.RawTextResult;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.IconTabFolder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;

public class ShellTabs extends Composite {
    final IconTabFolder tabFolder;
    private final CTabItem rawOutputTab;
    private final ShellOutputPanel rawOutput;
    /**
     * documentTabs maps each DocumentResultTab to its item; the other three maps are keyed by
     * QueryResultTab, so explain and query code items are found through the query tab they belong
     * to.
     */
    private final Map documentTabs;
    private final Map queryTabs;
    private final Map explainTabs;
    private final Map queryCodeTabs;
    FocusListener focusListener;
    final AppWindow appWindow;
    final IntelliShellController shellProcess;
    final boolean documentsEditable;
    final TabItem2 resultSettings;

    ShellTabs(Composite composite, int style, IntelliShellController shellProcess, ScriptEditor scriptEditor, boolean editable, TabItem2 settings) {
        super(composite, style);
        this.shellProcess = shellProcess;
        this.documentsEditable = editable;
        this.resultSettings = settings;
        this.setLayout(GridLayoutBuilder.withoutSpacing().build());
        this.tabFolder = SwtUtils.createEditableTabFolder(this);
        this.tabFolder.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        this.appWindow = AppWindow.getInstance();
        // The raw output tab exists only when multi-script is disabled; otherwise rawOutput and
        // rawOutputTab are null and getRawOutput returns null.
        if (shellProcess.isMultiScriptDisabled()) {
            this.rawOutput = new ShellOutputPanel(this.tabFolder, shellProcess, scriptEditor);
            this.rawOutputTab = this.tabFolder.newItem("Raw Shell Output", this.rawOutput).create();
        } else {
            this.rawOutput = null;
            this.rawOutputTab = null;
        }

        this.documentTabs = new HashMap();
        this.queryTabs = new HashMap();
        this.explainTabs = new HashMap();
        this.queryCodeTabs = new HashMap();
        this.tabFolder.addSelectionListener(new UnwindListener(this));
        // Index 0 is the raw output tab when it was created.
        this.tabFolder.setSelection(0);
        FocusListeners.addRecursive(this, new FocusForwardingListener(this));
    }

    public void refreshTabs() {
        // Pinned tabs survive; refreshQueryTabs and refreshDocumentTabs pin every live tab, and
        // addResult pins new tabs when logging is enabled.
        this.closeDocumentTabs();
        this.closeQueryTabs();
    }

    public ShellOutputPanel getRawOutput() {
        return this.rawOutput;
    }

    public void selectRawOutput() {
        this.tabFolder.setSelection(this.rawOutputTab);
    }

    private void closeDocumentTabs() {
        // Unpinned tabs are gathered into a separate set first because removing them changes
        // documentTabs, which cannot change while its key set is being streamed.
        Set toClose = (Set) this.documentTabs.keySet().stream().filter(Predicate.not(CloseableControl::isPinned)).collect(Collectors.toSet());
        toClose.forEach((Consumer<DocumentResultTab>) this::removeDocumentTab);
    }

    public void applyCompactMode(boolean compactMode) {
        // Document tabs get applyEditAllowed while the other three maps, all keyed by
        // QueryResultTab, get applyCompactMode.
        this.documentTabs.keySet().forEach((tab) -> {
            ((DocumentResultTab) tab).applyEditAllowed(compactMode);
        });
        this.queryTabs.keySet().forEach((tab) -> {
            ((QueryResultTab) tab).applyCompactMode(compactMode);
        });
        this.explainTabs.keySet().forEach((tab) -> {
            ((QueryResultTab) tab).applyCompactMode(compactMode);
        });
        this.queryCodeTabs.keySet().forEach((tab) -> {
            ((QueryResultTab) tab).applyCompactMode(compactMode);
        });
        // Also stores the value in the classes' static fields, which all instances of each class
        // share.
        DocumentResultTab.editAllowed = compactMode;
        QueryResultTab.compactMode = compactMode;
    }

    public void refreshQueryTabs() {
        // Pinning exempts these tabs from closeQueryTabs, so they are kept through the next
        // refreshTabs; disposed tabs are skipped.
        this.queryTabs.keySet().stream().filter(Predicate.not(Widget::isDisposed)).forEach((Consumer<CloseableControl>) CloseableControl::pin);
    }

    public void refreshDocumentTabs() {
        this.documentTabs.keySet().stream().filter(Predicate.not(Widget::isDisposed)).forEach((Consumer<CloseableControl>) CloseableControl::pin);
    }

    private void closeQueryTabs() {
        Set toClose = (Set) this.queryTabs.keySet().stream().filter(Predicate.not(CloseableControl::isPinned)).collect(Collectors.toSet());
        toClose.forEach((Consumer<QueryResultTab>) this::removeQueryTab);
    }

    private void removeDocumentTab(DocumentResultTab docTab) {
        // Disposing the item fires the listener set in createDocumentTab, which calls this method
        // again; the map no longer holds the tab then, so remove returns null and nothing is
        // disposed twice.
        CTabItem item = (CTabItem) this.documentTabs.remove(docTab);
        if (item != null) {
            item.dispose();
        }

        // Tells the application window whether the selection still shows a documents view.
        this.appWindow.applyFlagsWithRemoval(this.getShell(), this.getActiveResults() != null);
    }

    private void removeQueryTab(QueryResultTab queryTab) {
        CTabItem queryItem = (CTabItem) this.queryTabs.remove(queryTab);
        if (queryItem != null) {
            queryItem.dispose();
        }

        // Explain and query code items are only read here; their own dispose listeners drop their
        // map entries.
        CTabItem explainItem = (CTabItem) this.explainTabs.get(queryTab);
        if (explainItem != null) {
            explainItem.dispose();
        }

        CTabItem queryCodeItem = (CTabItem) this.queryCodeTabs.get(queryTab);
        if (queryCodeItem != null) {
            queryCodeItem.dispose();
        }

        this.appWindow.applyFlagsWithRemoval(this.getShell(), this.getActiveResults() != null);
    }

    public DocumentViewBase getActiveResults() {
        // Returns null when nothing is selected, the item is disposed, or its control is not a
        // BaseShellPanel.
        CTabItem selection = this.tabFolder.getSelection();
        if (selection != null && !selection.isDisposed()) {
            if (selection.getControl() instanceof BaseShellPanel) {
                return ((BaseShellPanel) selection.getControl()).getActiveDocsView();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void showResults(List<ExecutionResult> results) {
        // Redraw is off while tabs are added and turned back on in finally, even if adding a
        // result throws.
        this.tabFolder.setRedraw(false);

        try {
            // reduce keeps the last non-null item, so the newest tab is selected: for a
            // collection, a raw text result with no raw output tab, and a find query, the raw text
            // yields null and is filtered out, and the find query tab is selected. An empty list
            // or all-null items selects nothing.
            results.stream().map(this::addResult).filter(Objects::nonNull).reduce((previous, next) -> {
                return next;
            }).ifPresent(this.tabFolder::setSelection);
            this.appWindow.applyFlagsWithRemoval(this.getShell(), this.getActiveResults() != null);
        } finally {
            this.tabFolder.setRedraw(true);
        }

    }

    private CTabItem addResult(ExecutionResult result) {
        // Returns null for a disposed folder and for results of no handled type.
        if (this.tabFolder.isDisposed()) {
            return null;
        } else {
            CTabItem item = null;
            CloseableControl control = null;
            if (result instanceof CollectionResult) {
                DocumentResultTab docTab = new DocumentResultTab(this.tabFolder, this.appWindow, this.documentsEditable, this.resultSettings);
                control = docTab;
                item = this.createDocumentTab(docTab);
                item.setText("Shell Output (Documents)");
                docTab.showCollectionResult((CollectionResult) result);
            } else if (result instanceof ArrayResult) {
                DocumentResultTab docTab = new DocumentResultTab(this.tabFolder, this.appWindow, this.documentsEditable, this.resultSettings);
                control = docTab;
                item = this.createDocumentTab(docTab);
                item.setText("Shell Output (Array)");
                docTab.showArrayResult((ArrayResult) result);
            } else if (result instanceof FindQueryRedirect) {
                AppWindow window = AppWindow.getInstance();
                FindQueryRedirect findRedirect = (FindQueryRedirect) result;
                QueryResultTab queryTab = new QueryResultTab(this, this.tabFolder, window, findRedirect);
                control = queryTab;
                // A find query is loaded before its tab exists, an aggregate one after, because
                // the aggregate load call takes the item.
                queryTab.load(findRedirect);
                item = this.createQueryTab(queryTab);
                item.setText("Find Query (line " + findRedirect.getShellCommand().getTimeoutMillis() + ")");
            } else if (result instanceof AggregateQueryRedirect) {
                AppWindow window = AppWindow.getInstance();
                AggregateQueryRedirect aggregateRedirect = (AggregateQueryRedirect) result;
                QueryResultTab queryTab = new QueryResultTab(this, this.tabFolder, window, aggregateRedirect);
                control = queryTab;
                item = this.createQueryTab(queryTab);
                queryTab.load(aggregateRedirect, item);
                item.setText("Aggregate Query (line " + aggregateRedirect.getShellCommand().getTimeoutMillis() + ")");
            } else if (result instanceof RawTextResult && !SwtUtils.isWidgetDisposedOrNull(this.rawOutput)) {
                item = this.rawOutputTab;
            }

            if (control != null) {
                // Only newly created document and query tabs are attached and pinned; the reused
                // raw output tab is not.
                control.attach(item);
                if (this.shellProcess.isLoggingEnabled()) {
                    // Pinned tabs are exempt from refreshTabs, so with logging on, results stay
                    // open across runs.
                    control.pin();
                }
            }

            this.tabFolder.layout(true);
            // On Linux the folder is also packed, its parent redrawn, and the parent relaid out
            // through runIfNotPending.
            if (Platform2.isLinux()) {
                this.tabFolder.pack();
                this.tabFolder.getParent().redraw();
                SwtUtils.runIfNotPending(this.tabFolder, () -> {
                    this.tabFolder.getParent().layout(true, true);
                });
            }

            return item;
        }
    }

    /**
     * Shows the wait cursor over the results while a command runs.
     */
    public void setBusy(boolean busy) {
        setCursor(busy ? getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
    }

    /**
     * Closes the selected result tab; the raw output tab stays.
     */
    public void closeResultTab() {
        CTabItem selection = this.tabFolder.getSelection();
        // The raw output tab is never closed here; disposing any other item fires its dispose
        // listener, which removes the tab from its map.
        if (selection != null && !selection.isDisposed() && selection != this.rawOutputTab) {
            selection.dispose();
        }
    }

    /**
     * Closes every document and query tab, pinned or not.
     */
    public void closeAllResultTabs() {
        // Values are copied to lists first because each dispose removes its entry from the map
        // being iterated; disposing a query item also disposes its explain and query code items
        // through removeQueryTab.
        new ArrayList<CTabItem>(this.documentTabs.values()).forEach(CTabItem::dispose);
        new ArrayList<CTabItem>(this.queryTabs.values()).forEach(CTabItem::dispose);
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    private CTabItem createTab(String label, Composite composite, boolean isNew, boolean closable) {
        CTabItem item;
        // Only query tabs pass isNew, which shows an icon on the item; createQueryTab removes that
        // icon when the query tab is disposed.
        if (isNew) {
            item = this.tabFolder.newItem(label, composite).withDefaults().showIcon(true).closeable(closable).create();
        } else {
            item = this.tabFolder.newItem(label, composite).withDefaults().closeable(closable).create();
        }

        FocusListeners.addRecursive(composite, new TabFocusListener(this));
        return item;
    }

    private CTabItem createDocumentTab(DocumentResultTab docTab) {
        // addResult overwrites this label right after, with the result kind.
        CTabItem item = this.createTab("Shell Output Documents", docTab, false, true);
        item.setShowClose(true);
        item.addDisposeListener((event) -> {
            this.removeDocumentTab(docTab);
        });
        this.documentTabs.put(docTab, item);
        return item;
    }

    private CTabItem createQueryTab(QueryResultTab queryTab) {
        CTabItem item = this.createTab("Direct Query Results", queryTab, true, true);
        item.setShowClose(true);
        // The tooltip shows the shell command's label.
        item.setToolTipText(queryTab.getShellCommand().getLabel());
        item.addDisposeListener((event) -> {
            this.removeQueryTab(queryTab);
        });
        this.queryTabs.put(queryTab, item);
        // Listens on the query tab control rather than the item, so the folder's icon for the item
        // is removed when the control goes away.
        queryTab.addDisposeListener((disposeEvent) -> {
            this.tabFolder.removeIcon(item);
        });
        return item;
    }

    final void showExplainTab(QueryResultTab queryTab) {
        // Does nothing unless AppInfo.requireFeature allows visual explain.
        if (AppInfo.requireFeature(this.getShell(), AppFeature.VISUAL_EXPLAIN)) {
            CTabItem item = (CTabItem) this.explainTabs.get(queryTab);
            // An existing explain tab is reused and just selected; otherwise one is built right
            // after its query tab, so a query tab at index 2 gives the explain tab index 3.
            if (item == null) {
                CTabItem queryItem = (CTabItem) this.queryTabs.get(queryTab);
                int indexOf = this.tabFolder.indexOf(queryItem);
                item = SwtUtils.createTabItem(this.tabFolder, SWT.NONE, indexOf + 1);
                item.setShowClose(true);
                ExplainTab explainTab = new ExplainTab(this.tabFolder, t3.utils.explain.model.TabType.RESULT_VIEW);
                explainTab.explain(queryTab.getCursorContext(), ActionMode.QUERY_PLANNER);
                item.setControl(explainTab);
                item.setText("Explain");
                item.addDisposeListener((event) -> {
                    // Dropping the entry on dispose lets the next call build a fresh explain tab.
                    this.explainTabs.remove(queryTab);
                });
                this.explainTabs.put(queryTab, item);
            }

            this.tabFolder.setSelection(item);
        }
    }

    final void showQueryCodeTab(QueryResultTab queryTab) {
        if (AppInfo.requireFeature(this.getShell(), AppFeature.QUERY_CODE_GENERATION)) {
            CTabItem item = (CTabItem) this.queryCodeTabs.get(queryTab);
            if (item == null) {
                CTabItem queryItem = (CTabItem) this.queryTabs.get(queryTab);
                int indexOf = this.tabFolder.indexOf(queryItem);
                CTabItem explainItem = (CTabItem) this.explainTabs.get(queryTab);
                // The code tab goes after the explain tab when there is one, else after the query
                // tab: a query tab at 2 and explain at 3 put the code tab at 4.
                if (explainItem != null) {
                    indexOf = this.tabFolder.indexOf(explainItem);
                }

                item = SwtUtils.createTabItem(this.tabFolder, SWT.NONE, indexOf + 1);
                item.setShowClose(true);
                QueryCodeWidget codeWidget = new QueryCodeWidget(this.tabFolder, SWT.NONE, TabType.INTELLI_SHELL);
                codeWidget.setTarget(queryTab.getCursorContext());
                // One column with zero spacing and margins, so the code widget fills the tab.
                codeWidget.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0, 0).marginSize(0, 0).margins(0, 0, 0, 0).build());
                codeWidget.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
                codeWidget.setEditorLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
                item.setControl(codeWidget);
                item.setText("Query Code");
                item.addDisposeListener((event) -> {
                    this.queryCodeTabs.remove(queryTab);
                });
                this.queryCodeTabs.put(queryTab, item);
            }

            this.tabFolder.setSelection(item);
        }
    }

    public boolean traverseNext() {
        if (this.isDisposed()) {
            return false;
        } else {
            // Both traversals return false only when the composite is disposed, true otherwise.
            this.tabFolder.traverse(512);
            return true;
        }
    }

    public boolean traversePrevious() {
        if (this.isDisposed()) {
            return false;
        } else {
            this.tabFolder.traverse(256);
            return true;
        }
    }
}
