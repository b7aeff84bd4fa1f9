/*
 * A query-dialog tab for past query runs: it builds an action bar, a filter row and a split area
 * with the history list above a collapsible preview. Filtering goes through onFilterChanged, which
 * searches the history store and then, on the display thread, refills the table and updates the
 * preview and toolbar state. Selection events from the list update the toolbar through onActivate
 * and show the chosen item in the preview. Apply, alternate apply and item-action handlers are
 * wrapped so they run later on the display thread.
 */
package t3.utils.history;

import static t3.utils.widgets.LayoutDataBuilder.create;
import static t3.utils.widgets.LayoutDataBuilder.createDefault;
import static t3.utils.widgets.SwtUtils.asyncExecIfAlive;
import static t3.utils.widgets.SwtUtils.asyncExecOnDisplay;
import static t3.utils.widgets.SwtUtils.createSeparator;
import static t3.utils.widgets.SwtUtils.drawBorder;
import static t3.utils.widgets.SwtUtils.getDisplay;
import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;
import static t3.utils.widgets.SwtUtils.scaleY;
import static t3.utils.widgets.SwtUtils.syncExecIfAlive;
import static t3.utils.widgets.SwtUtils.syncExecIfAlive;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.actions.QueryPreviewPanel;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.HistoryList;
import app.utils.NamedItem;
import app.utils.gui.FilterPanel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.WidgetFactory2;

public class QueryHistoryPanel implements QuerySubTab, QueryActionListener {

    private final QueryController controller;
    private Composite rootComposite;
    private ActionToolbar actionToolBar;
    private ResultListPanel historyTable;
    private final NamedItem queryType;
    private final TabType tabType;
    private final BookmarkPanel bookmarks;
    private Composite contentArea;
    private QueryPreviewPanel detailView;
    private ResizableSashForm splitter;
    private Composite previewHeader;
    private Composite listArea;
    private final HistoryList historyStore;
    private final Optional<String> initialFilter;
    private final BiConsumer<HistoryItem, Boolean> onApply;
    private final BiConsumer<HistoryItem, Boolean> onApplyAlternate;
    /**
     * Gets a duplicated copy of the selection together with the place the action came from, such
     * as the save button.
     */
    private final BiConsumer<ActionLocation, HistoryItem> onItemAction;

    public QueryHistoryPanel(
            final QueryController controller,
            final TabType tabType,
            final HistoryList historyStore,
            final BiConsumer<HistoryItem, Boolean> applyHandler,
            final BiConsumer<HistoryItem, Boolean> applyAlternateHandler,
            final BiConsumer<ActionLocation, HistoryItem> itemActionHandler,
            final BookmarkPanel bookmarks,
            final Optional<String> initialFilter) {
        this.controller = controller;
        this.tabType = tabType;
        this.historyStore = historyStore;
        this.onApply = (item, saveSelected) -> asyncExecOnDisplay(() -> applyHandler.accept(item, saveSelected));
        this.onApplyAlternate = (item, saveSelected) -> asyncExecOnDisplay(() -> applyAlternateHandler.accept(item, saveSelected));
        this.onItemAction = (location, item) -> asyncExecOnDisplay(() -> itemActionHandler.accept(location, item));
        this.bookmarks = bookmarks;
        this.initialFilter = initialFilter;
        this.queryType = TabType.getQueryType(tabType);
    }

    @Override
    public NamedItem getQueryType() {
        return queryType;
    }

    @Override
    public Composite createPanel(final Composite parent) {
        // Creation order matters: the toolbar comes first, the table gets the filter row, and the
        // collapsed header creates detailView through configure. All of this must be in place
        // before the first onFilterChanged call, which passes detailView on.
        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.withoutSpacing().build());

        final Composite toolbarPanel = new Composite(rootComposite, SWT.NONE);
        toolbarPanel.setLayoutData(create().grab(true, false).build());
        toolbarPanel.setLayout(GridLayoutBuilder.withoutSpacing()
                .marginSize(8, 5).build());

        layoutPanel(toolbarPanel);

        // Separation between header buttons and content
        createSeparator(rootComposite);

        final Composite filterPanel = new Composite(rootComposite, SWT.NONE);
        filterPanel.setLayoutData(create().grab(true, false).build());
        filterPanel.setLayout(GridLayoutBuilder.withoutSpacing()
                .marginSize(8, 8).spacing(-1, 0).build());

        contentArea = new Composite(rootComposite, SWT.NONE);
        contentArea.setLayoutData(create().grab(true, true).build());
        contentArea.setLayout(GridLayoutBuilder.withoutSpacing()
                .margins(8, 8, 0, 8).spacing(0, 8).build());

        splitter = new ResizableSashForm(contentArea, SWT.VERTICAL);
        splitter.setLayoutData(create().grab(true, true).build());
        splitter.setSashWidth(scaleY(8));

        listArea = new Composite(splitter, SWT.NONE);
        listArea.setLayoutData(create().grab(true, true).build());
        listArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        // This panel is passed both as the query action listener and as the search source; the two
        // strings are the list's column titles.
        historyTable = new ResultListPanel(
                listArea,
                tabType,
                this,
                Arrays.asList(getTitle(), "Execution date and time"),
                this,
                filterPanel);

        createPreviewHeader(contentArea);
        createCollapsedHeader(splitter);
        // collapse clears any maximized control and hides the separate preview header, so the sash
        // shows both the list and the collapsed header that holds the preview.
        collapse();
        // With a single sash child the list takes the full height; otherwise the list gets 60
        // parts and the preview 40.
        if (splitter.getChildren() != null && splitter.getChildren().length == 1) {
            splitter.setWeights(100);
        } else {
            splitter.setWeights(60, 40);
        }

        // Loads the table with the initial filter, or with an empty filter if none was given,
        // without selecting a row.
        onFilterChanged(initialFilter.orElse(""), false);

        return rootComposite;
    }

    @Override
    public void onFilterChanged(final String filter, final boolean selectFirst) {
        // The search runs on the caller's thread; only the table update, selection and preview
        // handling are moved onto the display thread.
        final List<HistoryItem> foundItems = historyStore.search(filter);
        syncExecIfAlive(getDisplay(), () -> {
            historyTable.setItems(foundItems);
            if (selectFirst) {
                // With selectFirst true, the first row of the refilled table is selected.
                this.onNew();
            }
            activate();
            handleSave(detailView, historyTable);
        });
    }

    @Override
    public void openFind() {
        if (historyTable != null) {
            final FilterPanel filterPanel = historyTable.getSearchBar();
            if (!isWidgetDisposedOrNull(filterPanel)) {
                // Restores the initial filter text, not the last typed text, before running the
                // search.
                filterPanel.setSearchText(initialFilter.orElse(""));
                filterPanel.searchNow();
            }
        }
    }

    protected void createPreviewHeader(final Composite content) {
        // This header lives in contentArea, outside the sash, and stays hidden and excluded from
        // layout except while expand is in effect.
        previewHeader = new Composite(content, SWT.BORDER);
        previewHeader.setLayout(GridLayoutBuilder.create().columns(2).build());
        previewHeader.setLayoutData(createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
        previewHeader.addMouseListener(new DoubleClickListener(this));

        final Label titleLabel = new Label(previewHeader, SWT.NONE);
        titleLabel.setText(String.format("%s preview", queryType.getTitle()));
        titleLabel.setLayoutData(createDefault().alignment(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        titleLabel.addMouseListener(new CollapseMouseListener(this));

        final ToolBar collapseToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(previewHeader);
        final ToolItem collapseItem = new ToolItem(collapseToolbar, SWT.PUSH);
        collapseItem.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
        collapseItem.addSelectionListener(new ButtonSelectionAdapter(this));
    }

    /**
     * Clearing the maximized control lets every sash child show, and setting exclude plus a zero
     * height hint removes the top header from the grid layout; the deep layout call applies both
     * changes at once.
     */
    protected void collapse() {
        splitter.setMaximizedControl(null);
        final GridData gd = (GridData) previewHeader.getLayoutData();
        gd.heightHint = 0;
        gd.exclude = true;
        previewHeader.setVisible(false);
        contentArea.layout(true, true);
    }

    protected void createCollapsedHeader(final Composite parent) {
        // This bordered panel is a sash child and also hosts the query preview, which configure
        // adds at the end.
        final Composite panel = new Composite(parent, SWT.BORDER);
        panel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 0).build());
        panel.setLayoutData(createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());

        final Composite collapsedHeader = new Composite(panel, SWT.NONE);
        collapsedHeader.setLayout(GridLayoutBuilder.create().columns(2).build());
        collapsedHeader.setLayoutData(createDefault()
                .grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
        collapsedHeader.addMouseListener(new DoubleClickAdapter(this));
        collapsedHeader.addPaintListener(e -> {
            // The theme colour falls back to the system grey when no smooth-border colour is
            // defined, and only one edge of the header is drawn.
            final Color borderColor = Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            drawBorder(e.gc, collapsedHeader, borderColor, false, true, false, false);
        });

        final Label titleLabel = new Label(collapsedHeader, SWT.NONE);
        titleLabel.setText(String.format("%s preview", queryType.getTitle()));
        titleLabel.setLayoutData(createDefault().alignment(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        titleLabel.addMouseListener(new ExpandMouseListener(this));

        final ToolBar expandToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(collapsedHeader);
        final ToolItem expandItem = new ToolItem(expandToolbar, SWT.PUSH);
        expandItem.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
        expandItem.addSelectionListener(new RunSelectionListener(this));
        configure(panel);
    }

    protected void expand() {
        // Maximizing listArea hides every other sash child, including the panel holding the
        // preview, while the separate header is shown and put back into the layout.
        splitter.setMaximizedControl(listArea);
        final GridData gd = (GridData) previewHeader.getLayoutData();
        gd.heightHint = -1;
        gd.exclude = false;
        previewHeader.setVisible(true);
        contentArea.layout(true, true);
    }

    private String getTitle() {
        final String title;
        // Column title for the list, chosen by tab type; an unknown type gets "Undefined" and a
        // warning in the log.
        if (TabType.COLLECTION_TAB.equals(tabType)) {
            title = "Query";
        } else if (TabType.SQL_TAB.equals(tabType)) {
            title = "SQL query";
        } else if (TabType.INTELLI_SHELL.equals(tabType)) {
            title = "Shell script";
        } else if (TabType.AGGREGATION_EDITOR.equals(tabType)) {
            title = "Aggregation pipeline";
        } else {
            title = "Undefined";
            Logger.warn("Undefined column title");
        }
        return title;
    }

    @Override
    public void layoutPanel(Composite filterArea) {
        // Add the action toolbar
        actionToolBar = new ActionToolbar(
                filterArea,
                ToolbarMode.HISTORY,
                tabType,
                v -> onSaveClick(),
                v -> onRemoveClick(),
                v -> onClearClick(),
                v -> {
                });
    }

    private void onSaveClick() {
        dispatchAction(ActionLocation.QUERY_HISTORY_SAVE_BUTTON);
    }

    private void onRemoveClick() {
        onRemove();
    }

    private void onClearClick() {
        onClearAll();
    }

    @Override
    public HistoryList getSearcher() {
        return historyStore;
    }

    @Override
    public void configure(final Composite filterArea) {
        // The preview is built inside whatever composite is passed in; createCollapsedHeader
        // passes its bordered panel.
        detailView = new QueryPreviewPanel(filterArea, tabType);
    }

    @Override
    public void setToolbarEnabled(boolean enable) {
    }

    @Override
    public void onOpen() {
        if (onApply == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        List<HistoryItem> items = getSelectedItems();
        // A true result means the selection check failed, so nothing is applied.
        if (validateSingleSelection(rootComposite, items)) {
            return;
        }

        HistoryItem item = items.get(0);
        TelemetryLogger.INSTANCE.logHistoryItemApplied(tabType);
        // History items are applied directly with saveSelected false, and the dialog closes after
        // the handler call has been posted.
        onApply.accept(item, false);
        controller.closeDialog();
    }

    @Override
    public void onSetDefault() {
        if (onApplyAlternate == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }
        List<HistoryItem> items = getSelectedItems();
        if (validateSingleSelection(rootComposite, items)) {
            return;
        }
        var item = items.get(0);
        onApplyAlternate.accept(item, false);
        controller.closeDialog();
    }

    @Override
    public void onRemove() {
        List<HistoryItem> items = getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        if (!confirmDelete(rootComposite, items.size())) {
            return;
        }

        // Removal is posted to the display thread; the table is reloaded with an empty filter only
        // when removeAll reports a change, which also clears any active search.
        asyncExecIfAlive(getDisplay(), () -> {
            if (historyStore.removeAll(items)) {
                syncExecIfAlive(rootComposite, (Runnable) () -> {
                    QueryHistoryPanel.this.onFilterChanged("", false);
                });
            }
        });
    }

    @Override
    public void onClearAll() {
        if (!confirmClear(rootComposite, "the history")) {
            return;
        }

        // The store is cleared and the table reloaded with an empty filter, with no check of a
        // result.
        asyncExecIfAlive(getDisplay(), () -> {
            historyStore.clear();
            syncExecIfAlive(rootComposite, (Runnable) () -> {
                QueryHistoryPanel.this.onFilterChanged("", false);
            });
        });
    }

    void dispatchAction(ActionLocation location) {
        if (onItemAction == null) {
            return;
        }

        List<HistoryItem> items = getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        // More than one selected item is logged and ignored, so the save action needs exactly one
        // item.
        if (items.size() > 1) {
            Logger.debug("Multiple items selected");
            return;
        }

        // A copy of the selected history item under a fresh random id is passed on, so a saved copy
        // does not share the history entry's id.
        var item = (HistoryItem) items.get(0).duplicate();
        onItemAction.accept(location, item);
    }

    @Override
    public void onActivate() {
        // Counts all selected rows. Save needs exactly one and remove needs at least one, while
        // clear depends only on the table having rows. For example, two selected rows enable
        // remove and clear but not save.
        final int singleSelected = getSelectedItems().size();

        actionToolBar.setPrimaryEnabled(singleSelected == 1);
        actionToolBar.setSecondaryEnabled(singleSelected > 0);
        actionToolBar.setClearEnabled(!isEmpty());
    }

    @Override
    public void onQueryOpened(HistoryItem queryItem) {
        // Opening and checking an item both show it in the preview; the checked flag is not used
        // here.
        this.detailView.setItem(queryItem);
    }

    @Override
    public void onQueryChecked(HistoryItem queryItem, boolean checked) {
        this.detailView.setItem(queryItem);
    }

    @Override
    public void onSelectionChanged() {
        this.onActivate();
    }

    public List<HistoryItem> getSelectedItems() {
        // Needs createPanel to have built the table first.
        return historyTable.getSelectedQueries();
    }

    public boolean isEmpty() {
        return historyTable.isEmpty();
    }

    @Override
    public void onNew() {
        if (historyTable == null) {
            return;
        }
        // The first row is selected only once createPanel has built the table.
        historyTable.selectFirstItem();
    }
}
