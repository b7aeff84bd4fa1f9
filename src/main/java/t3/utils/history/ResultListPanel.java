/*
 * Shows a sub tab's queries in a two-column table and routes user input on it back to the sub tab
 * and a QueryActionListener. The constructor adds a filter bar to the toolbar container, then
 * builds the table with label providers, selection, right-click and shortcut handling. It also
 * forwards post-selection events to the listener. A selection either opens an item or reports it
 * as checked, a default selection (double click or Enter) opens through the sub tab, and the
 * right-click menu is rebuilt from the current selection each time. As the filter bar's
 * ViewActions target, the panel passes search text to the sub tab's searcher and filter.
 */
package t3.utils.history;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import eldanex.gui.recent.HistoryItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.gui.FilterPanel;
import app.utils.gui.ViewActions;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Manages the table that lists the queries of a sub tab
 */
public class ResultListPanel implements ViewActions {
    private Table table;
    private TableViewer viewer;
    /**
     * This field is static, so one popup menu is shared by all instances: showing a menu in any
     * panel disposes the menu last shown by another.
     */
    private static Menu contextMenu;
    /**
     * Produces day, abbreviated month, four-digit year and 24-hour time, in the default locale and
     * the system time zone.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormatter
        .ofPattern("dd MMM yyyy, HH:mm:ss", Locale.getDefault())
        .withZone(ZoneId.systemDefault());
    private final TabType parentTab;
    final QuerySubTab subTab;
    private final ShortcutTable shortcutTable;

    final QueryActionListener listener;
    private final FilterPanel searchBar;

    public ResultListPanel(
        final Composite parent,
        TabType parentTab,
        QuerySubTab subTab,
        List columnNames,
        QueryActionListener listener,
        Composite toolBarContainer
    ) {
        Objects.requireNonNull(parent, "Parent cannot be null");
        this.parentTab = Objects.requireNonNull(parentTab, "Parent tab cannot be null");
        this.subTab = Objects.requireNonNull(subTab, "subTab cannot be null");
        // Exactly two column names are required because createTable reads indices 0 and 1 for its
        // two columns. Null or any other count throws before any widget is created.
        boolean correctColumns = (columnNames != null && columnNames.size() == 2);
        if (!correctColumns)
            throw new IllegalArgumentException("Column Names are not defined properly");
        searchBar = new FilterPanel(toolBarContainer, SWT.NONE, this, false, false, false, true);

        Composite tableContainer = new Composite(parent, SWT.NONE);
        tableContainer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        boolean isBookmark = subTab instanceof BookmarkPanel;
        if (isBookmark)
            tableContainer.setLayout(GridLayoutBuilder.create().columns(2).build());

        // The shortcut table is built before the table because createTable attaches these key
        // bindings to it.
        shortcutTable = createShortcuts();
        this.listener = listener;

        createTable(tableContainer, columnNames);
        // JFace delays post-selection events during keyboard navigation, so the listener is told
        // about a settled selection rather than every intermediate step.
        viewer.addPostSelectionChangedListener(event -> this.listener.onSelectionChanged());

        // Starts the filter bar with has-items true and visible-items false; setState later passes
        // the same two flags.
        searchBar.toggle(true, false);
    }

    private void createTable(final Composite columnsContainer, List columnNames) {
        table = (Table) WidgetFactory2.tableFactory.createWidget(columnsContainer);

        table.addSelectionListener(new ResultsSelectionAdapter(this));
        // Only the right button (button 3) opens the context menu, and the menu is rebuilt on each
        // press from the selection at that moment.
        table.addListener(SWT.MouseDown, event -> {
            if (event.button == 3)
                showContextMenu();
        });
        ShortcutListeners.attachKeyListeners(table, shortcutTable);
        TableColumn typeColumn = new TableColumn(table, SWT.NONE);
        // The cast assumes the column names are strings; any other type throws ClassCastException.
        typeColumn.setText((String) columnNames.get(0));
        TableColumn contentColumn = new TableColumn(table, SWT.NONE);
        contentColumn.setText((String) columnNames.get(1));

        viewer = new TableViewer(table);
        viewer.setContentProvider(new ArrayContentProvider());
        TableViewerColumn typeViewer = new TableViewerColumn(viewer, typeColumn);
        typeViewer.setLabelProvider(new HistoryTextLabelProvider(this));

        TableViewerColumn contentViewer = new TableViewerColumn(viewer, contentColumn);
        contentViewer.setLabelProvider(new HistoryLabelProvider(this));

        TableColumnLayout layout = new TableColumnLayout();
        // Weights 30 and 20 give the first column three fifths and the second column two fifths of
        // the table width.
        layout.setColumnData(typeColumn, new ColumnWeightData(30));
        layout.setColumnData(contentColumn, new ColumnWeightData(20));
        columnsContainer.setLayout(layout);
    }

    /**
     * Focuses the table. If the table is empty, only a selection change is reported. If something
     * is already selected, nothing else happens. Otherwise row 0 is selected and reported as
     * opened.
     */
    public void selectFirstItem() {
        if (table == null)
            return;

        table.setFocus();
        if (table.getItems().length < 1) {
            listener.onSelectionChanged();
            return;
        }
        if (!getSelectedQueries().isEmpty())
            return;

        table.select(0);
        HistoryItem nextSelection = getSelectedQueries().get(0);
        listener.onQueryOpened(nextSelection);
    }

    public boolean isEmpty() {
        if (table == null)
            return true;

        return table.getItems().length == 0;
    }

    final String firstLine(String aString) {
        // Splits at most once on any line break (\R), so a multi-line query shows only its first
        // line. A string without breaks comes back whole, and null throws.
        String[] lines = aString.split("\\R", 2);
        return lines[0];
    }

    final String formatDate(Instant queryDate) {
        // A null date gives an empty cell instead of an exception.
        return (queryDate == null) ? "" : dateFormat.format(queryDate);
    }

    /**
     * Selected rows whose data is not a HistoryItem are skipped, so the list can be shorter than
     * the table selection. Without a table, an immutable empty list is returned.
     */
    List<HistoryItem> getSelectedQueries() {
        if (table == null)
            return Collections.emptyList();

        TableItem[] items = table.getSelection();
        List<HistoryItem> result = new ArrayList<>();
        for (TableItem item : items) {
            if (item.getData() instanceof HistoryItem)
                result.add((HistoryItem) item.getData());
        }
        return result;
    }

    void setItems(List items) {
        // Does nothing for a disposed or missing table, a missing viewer or a null list. Otherwise
        // the list becomes the viewer input and the table is redrawn.
        if (SwtUtils.isWidgetDisposedOrNull(table) || viewer == null || items == null)
            return;

        viewer.setInput(items);
        table.redraw();
    }

    /**
     * Handles the selection event on a table entry
     *
     * When the event carries only the first mouse button state, the selected {@link HistoryItem} is opened;
     * otherwise the listener is told about the first selected {@link HistoryItem} and whether the table has items
     *
     * @param event   event describing the user action
     * @param listener listener notified of the selection
     */
    final void handleSelection(SelectionEvent event, QueryActionListener listener) {
        if (listener == null || event == null)
            return;

        // The event counts as modified only when its state mask is exactly BUTTON1. A left click
        // with Ctrl or Shift held, or a keyboard selection, goes to the checked branch instead.
        if (isModifierPressed(event)) {
            if (event.item != null && event.item.getData() instanceof HistoryItem)
                listener.onQueryOpened((HistoryItem) event.item.getData());
        } else {
            HistoryItem selectedItem = null;
            List selectedHistory = getSelectedQueries();
            if (!selectedHistory.isEmpty())
                selectedItem = (HistoryItem) selectedHistory.get(0);
            // Passes null when no valid item is selected. The second argument says whether the
            // table has any rows, not whether something is selected.
            listener.onQueryChecked(selectedItem, !isEmpty());
        }
    }

    public FilterPanel getSearchBar() {
        return searchBar;
    }

    private boolean isModifierPressed(SelectionEvent event) {
        return event.stateMask == SWT.BUTTON1;
    }

    final void openDefault() {
        subTab.onOpen();
    }

    /**
     * Shows the context menu for the selected items, disposing the menu shown before
     */
    private void showContextMenu() {
        focusTable();
        // The previously shared menu is disposed first, so an empty selection ends with no menu
        // shown.
        if (!SwtUtils.isWidgetDisposedOrNull(contextMenu))
            contextMenu.dispose();

        List selectedQueries = getSelectedQueries();
        if (selectedQueries.isEmpty()) {
            return;
        }
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(parentTab, subTab, table);
        // createMenu also sets the menu on the table and makes it visible.
        contextMenu = menuBuilder.createMenu(selectedQueries);
    }

    private void focusTable() {
        if (table == null)
            return;

        table.setFocus();
    }

    private ShortcutTable createShortcuts() {
        ShortcutTable shortcutTable = new ShortcutTable();
        // Remove, clear all and find are always bound to the sub tab. The edit binding is added
        // only for bookmark panels, matching the edit item in the context menu.
        shortcutTable.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).bind(subTab::onRemove);
        shortcutTable.forBinding(ShortcutAction2.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES)
            .bind(subTab::onClearAll);
        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).bind(subTab::openFind);
        if(subTab instanceof  BookmarkPanel)
            shortcutTable.forBinding(ShortcutAction2.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK)
                .bind(((BookmarkPanel)subTab)::editBookmark);
        return shortcutTable;
    }

    public void refresh() {
        viewer.refresh();
    }

    @Override
    public void setState(boolean hasItems, boolean hasVisibleItems) {
        // Passes both flags to the filter bar, then triggers a search from it.
        searchBar.toggle(hasItems, hasVisibleItems);
        searchBar.searchNow();
    }

    /**
     * Searches the items of the sub tab and passes the search text on to it
     *
     * @param text          text to be searched for in the {@link List}
     * @param caseSensitive boolean on whether or not the search is case sensitive
     * @param regex         boolean for using a regex filter
     * @return number of matches in the search
     */
    @Override
    public int search(String text, boolean caseSensitive, boolean regex) {
        // Lower-cases the text only for a case-insensitive search; for example, with caseSensitive
        // false, "Find" is searched as "find".
        String searchText = caseSensitive ? text : text.toLowerCase();

        // Without a searcher, the result is zero matches and the sub tab's filter is left
        // unchanged.
        if (subTab.getSearcher() == null) return 0;

        List match = subTab.getSearcher().search(searchText);
        subTab.onFilterChanged(searchText, false);
        return match.size();
    }

    @Override
    public void reset() {
        // Clears the find text only when there is some.
        if (searchBar.hasFindText())
            searchBar.clearFindText();
    }

    @Override
    public boolean hasItem(int i) {
        return true;
    }

    @Override
    public void clear() {
        // Clears the viewer's selection and leaves the rows in place.
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void copy() {
    }

    @Override
    public boolean canSelectAll() {
        return table.isDisposed();
    }

    @Override
    public boolean canPaste() {
        return searchBar.hasFindText();
    }

    @Override
    public String getFilter() {
        return "";
    }

    @Override
    public void attachMenu(Menu menu) {
    }

    @Override
    public void setEditable(boolean isEditable) {
        // Refreshes the viewer. When editing is switched off, it also resets the sub tab's filter
        // to an empty string.
        viewer.refresh();

        if (!isEditable) {
            subTab.onFilterChanged("", false);
        }
    }

    @Override
    public boolean isEditable() {
        return searchBar.isActive();
    }
}
