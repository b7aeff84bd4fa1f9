/*
 * Shows query results as a drill-down table with a find bar above it, and answers the app's view,
 * read-only and search calls. Each data level goes through applyTableData. It picks a saved or
 * default view state from a store shared by all instances, adds the projection, id-field,
 * system-field and hidden-column settings, and pushes the level onto the table stack. Many methods
 * just forward to the table on top of that stack, and do nothing or return a default when there is
 * none. Search fills a match list that highlighting, hasItem and isOutOfDate read; applying new
 * data drops it.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldValueHandler;
import app.utils.Platform2;
import t3.utils.columns.ViewerEventHandler;
import app.utils.docsview.tableview.Column;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.docsview.tableview.TableCell;
import app.utils.docsview.tableview.DrillDownLevel;
import app.utils.docsview.tableview.TableHolder;
import app.utils.docsview.tableview.TableViewSettings;
import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentKind;
import app.utils.document.FieldType;
import app.utils.gui.FilterPanel;
import app.utils.gui.ViewActions;
import app.utils.settings.AppProperties;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class DocsView
extends Composite
implements FieldValueSource, ReadOnlyAware, ViewActions
{

	/**
	 * Static, so saved view states outlive any single view; entries are keyed by query kind and
	 * data level.
	 */
	private static final DocsViewSettings stateStore = new DocsViewSettings();
	private final ViewHandler controller;

	/**
	 * Stack of table views; peek gives the one shown, and applyTableData pushes each new level.
	 */
	final TableHolder<DocsTableView> tableHolder;

	private boolean showHeaders;
	private boolean showFooters;


	boolean ignoreUpdates = false;

	boolean autoRefresh = true;

	List<ViewerEventHandler> listeners = new ArrayList<>();

	boolean searchable = true;

	FocusListener focusListener;

	/**
	 * State of the level on screen; it is set by the first applyTableData and reloaded from the
	 * store only when the data changes.
	 */
	private DocsTableViewState viewState;

	/**
	 * Last level applied; null until the first applyTableData, which the sort-order methods check
	 * before touching the state.
	 */
	private DrillDownLevel currentData;
	/**
	 * Name of a column to hide; null or empty hides none.
	 */
	private String filter;
	/**
	 * The fields the query projects, in projection order; their columns are shown first.
	 */
	private List<String> projectedFields = new ArrayList<>();
	boolean matchesOnly = false;
	boolean showRowNumbers = true;
	/**
	 * The field the documents are identified by; the table shows it as its id column.
	 */
	private String idFieldName = "_id";
	/**
	 * False hides the columns the table adds itself, such as the "{Document id}" column of a nested
	 * table.
	 */
	private boolean showSystemFields = true;
	public FilterPanel searchBar;
	/**
	 * Results of the last search; applyTableData sets it to null, so isOutOfDate reports true and
	 * hasItem returns false until the next search.
	 */
	private List matches = new ArrayList<>();

	/**
	 * Column auto-size mode, seeded from the app properties.
	 */
	private AutoSizeMode theme = AppProperties.getInstance().getTableViewAutoSizeModeEnum();

	private QueryKind queryKind;


	/**
	 * Sort order set through setKeyOrder; withContext puts it into each state loaded or created
	 * afterwards, and getSortOrder falls back to it.
	 */
	private KeyOrder localContext = null;

	/**
	 * Last fallback of getSortOrder, taken once at construction.
	 */
	final KeyOrder globalContext;



	/**
	 * The header and footer flags come from the app properties; the table views themselves are
	 * built by the DocsCellFactory that the table holder keeps.
	 */
	public DocsView(Composite parent, QueryKind queryKind, ViewHandler controller,
		FieldValueHandler valueHandler, boolean canSelectMultiple, boolean showRowCount,
		boolean showSummary, boolean ignoreInputFromNavigator) {
		super(parent, SWT.NONE);
		this.queryKind = queryKind;
		this.controller = controller;
		globalContext = KeyOrder.getGlobal();
		setLayout(GridLayoutBuilder.withPlatformSpacing().verticalSpacing(0).build());

		searchBar = new FilterPanel(this, SWT.NONE, this);
		searchBar.setMargins(5, 5, 5, 5);

		showHeaders = AppProperties.getInstance().isShowTypeIconsTableView();
		showFooters = AppProperties.getInstance().getTableViewColorDefinitions().isColorsEnabled();
		tableHolder = new TableHolder<>(new DocsCellFactory(
			this,
			controller,
			valueHandler,
			canSelectMultiple,
			showRowCount,
			showSummary,
			ignoreInputFromNavigator
		));

	}


	public void setShowRowNumbers(boolean showRowNumbers) {
		this.showRowNumbers = showRowNumbers;
	}

	public void setIdFieldName(String idFieldName) {
		// Refreshes so the new id field reaches the table settings through applyTableData.
		this.idFieldName = idFieldName;
		refreshView();
	}

	public void setShowSystemFields(boolean showSystemFields) {
		this.showSystemFields = showSystemFields;
		refreshView();
	}

	public void refreshView() {
		// Re-reads the current level from its data source and applies it again; nothing happens
		// without a table.
		getTableView().ifPresent(view -> applyTableData(view.getDataSource().refresh()));
	}

	public void applyTableData(DrillDownLevel tableData) {
		Preconditions.checkNotNull(tableData);
		boolean hasNoState = false;

		// The state is reloaded only when there is none yet or the level's string form differs
		// from the current one, so reapplying the same level keeps the in-memory state.
		if (viewState == null || !currentData.toString().equals(tableData.toString())) {
			this.viewState = loadState(tableData);
		}

		this.currentData = tableData;

		// A missing or empty state is replaced by the default one and marks the level as new,
		// which decides the embedded-field handling below.
		if (viewState == null || viewState.isEmpty()) {
			hasNoState = true;
			viewState = createDefaultState();

		}

		// The table gets a copy of the state; the kept state is read back from the table's
		// settings further down.
		TableViewSettings tableSettings = tableData.getSettings()
			.withState(viewState.copy())
			.withPreferredOrder(projectedFields)
			.withReadOnly(controller.isReadOnly())
			.withIdFieldName(idFieldName)
			.withSystemFieldsShown(showSystemFields);

		// The filter column travels as a one-item hidden-column list.
		if (!Strings.isNullOrEmpty(filter)) {
			tableData = tableData.withSettings(tableSettings.withHiddenColumns(Lists.newArrayList(filter)));
		} else {
			tableData = tableData.withSettings(tableSettings);
		}

		// Only new levels go through this step; the expand-embedded-fields property chooses settle
		// over reset.
		if (hasNoState) {
			if (AppProperties.getInstance().isExpandEmbeddedFieldsTableView()) {
				tableData = DocsTableUtils.settle(tableData);
			} else {
				tableData = DocsTableUtils.reset(tableData);
			}
		}

		// Read back after settle or reset, so the kept state matches what the table shows.
		viewState = tableData.getSettings().getState().copy();
		tableHolder.push(tableData);

		// Clears the highlights of the old matches; this has to run before the list is dropped, or
		// those fields stay highlighted.
		applyMatchHighlights(false);

		matches = null;
		// An open find bar reruns its search through reset, so the matches fit the new level.
		if (searchBar.isActive()) {
			searchBar.setOpen(true, false, false);
			reset();
		}

	}

	public void saveState(DrillDownLevel document2) {
		stateStore.save(queryKind, document2, viewState);
	}


	protected DocsTableViewState loadState(DrillDownLevel document2) {
		return withContext(stateStore.load(queryKind, document2));
	}



	protected DocsTableViewState createDefaultState() {
		return withContext(new DocsTableViewState());
	}

	private DocsTableViewState withContext(DocsTableViewState state) {
		// A null state passes through unchanged; otherwise a local sort order, when set, replaces
		// the state's own.
		if (state != null && localContext != null) {
			state.setSortOrder(localContext);
		}
		return state;
	}



	public void captureState(DrillDownLevel document2) {
		this.viewState = document2.getSettings().getState().copy();
	}

	public DocsTableViewState getViewState() {
		// Never returns null; without a state, a new empty one is returned and not kept.
		return Objects.requireNonNullElseGet(viewState, DocsTableViewState::new);
	}

	public void applyField(String fieldName, FieldType type) {
		getTableView().ifPresent(view -> view.applyField(fieldName, type));
	}

	public Optional<DocsTableView> getTableView() {
		return tableHolder.peek();
	}

	@Override
	public boolean isReadOnly() {
		// Without a table, both isReadOnly and isWritable report false.
		return getTableView().map(view -> view.isReadOnly()).orElse(false);
	}

	@Override
	public boolean isWritable() {
		return getTableView().map(view -> view.isWritable()).orElse(false);
	}

	public void stepIntoCell(boolean expandSubDocuments) {
		getTableView().ifPresent(view -> view.stepIntoCell(expandSubDocuments));
	}

	public void toggleEmbeddedFields() {
		getTableView().ifPresent(view -> view.toggleEmbeddedFields());

	}

	public void showAllEmbeddedFields() {
		getTableView().ifPresent(view -> view.expandAll());

	}

	public void hideAllEmbeddedFields() {
		getTableView().ifPresent(view -> view.collapseAll());

	}

	public void restoreDefaultView() {
		getTableView().ifPresent(view -> view.resetView());

	}

	public void stepOut() {
		getTableView().ifPresent(view -> view.stepOut());

	}

	public void showRoot() {
		getTableView().ifPresent(view -> view.showRoot());

	}

	public ArrayField getSelectedArray() {
		return getTableView().map(view -> view.getSelectionValue()).orElse(null);
	}

	public DocumentField getSelectedField() {
		return getTableView().map(view -> view.getCurrentDocument()).orElse(null);
	}

	public DocumentField getSelectedDocumentNode() {
		return getTableView().map(view -> view.getFirstSelectedDocument()).orElse(null);
	}

	public List getSelectedRows() {
		// Null, unlike getRowList, when there is no table.
		return getTableView().map(view -> view.getSelectedDocumentsView()).orElse(null);
	}

	/**
	 * The column of the selected cell in the table, if any.
	 */
	public Optional getSelectedColumn() {
		return getTableView().flatMap(DocsTableView::getSelectedField);
	}

	public TableCell getFirstSelectedColumn() {
		return (TableCell) getSelectedRows().stream().findFirst().orElse(null);
	}

	public void showDocument(DocumentKind message) {
		applyTableData(DrillDownLevel.forSource(message));
	}

	@Override
	public void setDocument(ContainerNode node) {
		// Saved child levels are cleared first; the current data source, or null without a table,
		// becomes the parent of the new level.
		tableHolder.clearSavedChildren();
		applyTableData(DrillDownLevel.forDocumentAt(
			node, getTableView().map(DocsTableView::getDataSource)
				.orElse(null)));
	}

	public void insertDocument(DocumentField2 document) {
		// Replaces the value in the table, then reveals it later on the UI thread.
		getTableView().ifPresent(view -> view.replaceValue(document));
		scheduleRowRefresh(document);
	}

	public void updateRow(DocumentField document) {
		getTableView().ifPresent(view -> view.refreshDocument(document));
		reset();

	}

	public void onRowChanged(DocumentField document, ChangeKind changeType) {
		refreshView();
	}

	public void refreshAfterAdd(DocumentField2 document) {
		refreshView();
		scheduleRowRefresh(document);
	}

	public void scheduleRowRefresh(DocumentField document) {
		// Must be called on the UI thread, since Display.getCurrent() is null elsewhere; the
		// reveal runs after pending events and skips a table disposed meanwhile.
		Display.getCurrent().asyncExec(() -> getTableView().filter(view -> !view.isDisposed())
			.ifPresent(view -> view.revealDocument(document)));
	}

	public List getColumns() {
		return getTableView().map(view -> view.getSelectedValues()).orElse(Lists.newArrayList());
	}

	public List getRowList() {
		return getTableView().map(view -> view.getSelectedDocuments()).orElse(Lists.newArrayList());

	}

	public int getRowCount() {
		return getTableView().map(view -> view.getSelectedCount()).orElse(0);
	}

	public ColumnFlags getSortState() {
		return getTableView().map(view -> view.getSelectionState()).orElse(new ColumnFlags(true));
	}

	public void setDocumentName(String documentName) {
		// Acts only when the table's source is a ContainerNode: it renames the node and reapplies
		// a level for it under the same data source.
		getTableView().filter(view -> view.getDataSource().getSourceValue() instanceof ContainerNode)
			.ifPresent(view -> {
				ContainerNode node = (ContainerNode) view.getDataSource().getSourceValue();
				node.setName(documentName);
				DrillDownLevel tableData = DrillDownLevel.forDocumentAt(node, view.getDataSource());
				applyTableData(tableData);
			});
	}

	public boolean isModified() {
		return getTableView().map(view -> view.isEditingAllowed()).orElse(false);
	}

	@Override
	public boolean setFocus() {
		getTableView().ifPresent(view -> view.setFocus());
		// Always returns false, even when the table took focus.
		return false;
	}

	public void setTableEditable(boolean editable) {
		getTableView().ifPresent(view -> view.setTableEditable(editable));

	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		refreshView();
	}

	public void setIgnoreUpdates(boolean ignoreUpdates) {
		this.ignoreUpdates = ignoreUpdates;
		refreshView();
	}

	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
		getTableView().ifPresent(view -> view.setFocusListener(focusListener));

	}


	public void highlightRow(DocumentField rowWithError) {
		getTableView().ifPresent(view -> view.revealDocument(rowWithError));
	}

	@Override
	public void setKeyOrder(KeyOrder context) {
		// Only stored; it reaches the state the next time one is loaded or created.
		this.localContext = context;
	}

	@Override
	public void applySortOrder(KeyOrder context) {
		// With data shown, the order goes into the view state and is saved to the store; before
		// any data, only the refresh runs.
		if (currentData != null) {
			getViewState().setSortOrder(context);
			saveState(currentData);
		}
		refreshView();
	}

	@Override
	public KeyOrder getSortOrder() {
		// Precedence is the shown state's order, then the local order, then the global one; for
		// example, with data shown, no order in its state and no local order, the global order is
		// returned.
		if (currentData != null && getViewState().getSortOrder() != null) {
			return getViewState().getSortOrder();
		}
		if (localContext != null) {
			return localContext;
		}
		return globalContext;
	}

	@Override
	public boolean isOrderDefault() {
		// Before any data the order counts as default.
		if (currentData != null) {
			return getViewState().getSortOrder() == null;
		}
		return true;
	}


	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
		getTableView().ifPresent(view -> view.setFocusOnLoad(searchable));
	}

	public void addListener(ViewerEventHandler mouseUpListener) {
		// Kept in the list and attached to the current table.
		listeners.add(mouseUpListener);
		getTableView().ifPresent(view -> view.addListener(mouseUpListener));
	}

	public Optional getSelectedDocument() {
		return getTableView().flatMap(DocsTableView::getSelectedField);
	}

	/**
	 * Takes the included fields of a query projection; an exclusion or no projection shows the
	 * columns in their usual order.
	 */
	public void setProjection(Document projection) {
		// Only included fields are kept: for {name: 1, age: 0, active: true} the list is [name,
		// active], and 0.5 is dropped since its intValue is 0. Nothing is refreshed here, so the
		// list takes effect on the next applyTableData.
		List<String> fields = new ArrayList<>();
		if (projection != null) {
			projection.forEach((name, value) -> {
				if (Boolean.TRUE.equals(value) || (value instanceof Number && ((Number) value).intValue() != 0)) {
					fields.add(name);
				}
			});
		}
		this.projectedFields = fields;
	}

	public void setFilter2(String filterColumn) {
		this.filter = filterColumn;
		refreshView();
	}

	public List getVisibleRows() {
		return getTableView().map(DocsTableView::getSelectedDocumentsList).orElse(Lists.newArrayList());
	}

	public void reload() {
		getTableView().ifPresent(view -> view.toggleColumn());

	}

	public void setMatchesOnly(boolean matchesOnly) {
		// An unchanged value returns early and skips the refresh.
		if (matchesOnly == this.matchesOnly) {
			return;
		}
		this.matchesOnly = matchesOnly;
		refreshView();
	}

	public void applyMatchHighlights(boolean editable) {
		DocsTableView tableView = getTableView().orElse(null);
		if (tableView == null) {
			return;
		}
		// Except on Linux, the table's setRedraw2 gets the same flag.
		if (!Platform2.isLinux()) {
			tableView.setRedraw2(editable);
		}

		// With true, each chain is highlighted up to the first field the table contains, and that
		// field also takes the find text and case; with false that branch never runs, so the whole
		// chain is cleared.
		if (matches != null) {
			for (DocumentField field : (List<DocumentField>) matches) {
				// walk the match chain until a field shown in the table is reached
				do {
					if (editable && tableView.containsDocument(field)) {
						field.setHighlighted(editable);
						field.setMatchCase(searchBar.isMatchCase());
						field.setSearchText(searchBar.getFindText());
						break;
					}
					field.setHighlighted(editable);
					field = field.getNextMatch();
				} while (field != null);
			}
		}

	}

	public void deselectAll() {
		getTableView().ifPresent(view -> view.deselectAllRows());
	}

	@Override
	public void setState(boolean editable, boolean focusOn) {
		// Does nothing unless the table-view search feature is on.
		if (!AppInfo.hasFeature(AppFeature.TABLE_VIEW_SEARCH)) {
			return;
		}
		searchBar.toggle(editable, focusOn);
		searchBar.updateLayout();
	}

	@Override
	public int search(String searchValue, boolean matchCase, boolean cycleSelection) {

		// searchValue must not be null when matchCase is false, since it is lowercased.
		String value = searchValue;

		if (!matchCase) {
			value = value.toLowerCase();
		}

		Optional<DocsTableView> optional = getTableView();
		if (!optional.isPresent()) {
			return 0;
		}

		DocsTableView tableView = optional.get();

		DrillDownLevel tableData = tableView.getDataSource();

		LinkedHashSet<DocumentField> set = new LinkedHashSet<>();
		DocsTableViewState viewState = tableData.getSettings().getState();

		// Every mapped cell is tried against every column except the id column and hidden ones;
		// the linked set keeps first-found order and counts each field once.
		for (TableCell cell : tableData.getMappedColumns()) {
			for (Column column : tableData.getColumns()) {
				if (column.isDocumentIdColumn() || viewState.isHidden(column)) {
					continue;
				}
				Optional targetCell = column.getMatchingColumn(cell);

				if (targetCell.isPresent()) {

					for (DocumentField field : ((DocumentField) targetCell.get()).getChildren()) {
						if (!set.contains(field)
							&& field.matches(value, matchCase)) {
							set.add(field);
							field.setHighlighted(true);
						}
					}

				}
			}
		}
		// Clearing uses the old list, so it must come before the new list replaces it.
		applyMatchHighlights(false);
		matches = new ArrayList<>(set);

		applyMatchHighlights(true);

		tableView.selectAllRows();

		// The first match is selected later through hasItem, unless this view was disposed in the
		// meantime.
		if (cycleSelection) {
			SwtUtils.runIfNotPending(matches, () -> {
				if (isDisposed()) {
					return;
				}

				if (!matches.isEmpty()) {
					hasItem(0);
				}
			});
		}
		// The number of distinct matching fields; 0 when there is no table.
		return matches.size();
	}

	@Override
	public void reset() {
		// Reruns the search only when the find bar holds text.
		if (searchBar.hasFindText()) {
			searchBar.searchNow();
		}
	}

	@Override
	public boolean hasItem(int pos) {

		// pos must be a valid index into the matches; stale or dropped matches select nothing and
		// return false.
		if (isOutOfDate()) {
			return false;
		}
		DocumentField item = (DocumentField) matches.get(pos);
		getTableView().ifPresent(view -> view.selectDocument(item));
		return true;
	}

	@Override
	public void clear() {
		getTableView().ifPresent(DocsTableView::clearSelection);
	}

	@Override
	public boolean canUndo() {
		return false;
	}



	@Override
	public void selectAll() {
		searchBar.focusAndSelect();

	}

	@Override
	public void copy() {
		searchBar.copy();
	}

	@Override
	public boolean canPaste() {
		return searchBar.hasFindText();
	}



	@Override
	public boolean isEditable() {
		return searchBar.isActive();
	}

	@Override
	public void setEditable(boolean editable) {
		applyMatchHighlights(editable);
		getTableView().ifPresent(DocsTableView::selectAllRows);
	}


	@Override
	public boolean canSelectAll() {
		return isDisposed();
	}

	@Override
	public String getFilter() {
		BsonUtils utils = new BsonUtils();
		// Null when there is no table view, which gives an empty filter.
		DocumentField firstSelectedDocument = getTableView().map(DocsTableView::getCurrentDocument).orElse(null);
		// Gives the display value of the current document only when it has no children; a
		// container or no document yields an empty string.
		return firstSelectedDocument != null && !firstSelectedDocument.hasChildren()
			? utils.getDisplayValue(firstSelectedDocument) : "";
	}

	@Override
	public void attachMenu(Menu menu) {
		if (!AppInfo.hasFeature(AppFeature.TABLE_VIEW_SEARCH)) {
			return;
		}
		searchBar.addMenuItems(menu);
	}

	public boolean isOutOfDate() {
		// Null matches count as stale and an empty list never does; otherwise any match that no
		// longer fits the current find text and case makes the list stale.
		if (matches == null) {
			return true;
		}
		for (DocumentField match : (List<DocumentField>) matches) {
			if (!match.matches(searchBar.getFindText(), searchBar.isMatchCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setFocusable(boolean searchMode) {
		// Null when there is no table view.
		DocsTableView tableView = getTableView().orElse(null);
		// Search mode is set, highlights follow it, then all rows are deselected.
		if (tableView != null) {
			tableView.setSearchMode(searchMode);
		}
		applyMatchHighlights(searchMode);
		if (tableView != null) {
			tableView.deselectAllRows();
		}
	}

	@Override
	public void onReset() {
		setFocus();
	}

	public void setTheme(AutoSizeMode valueDisplayMode) {
		this.theme = valueDisplayMode;
	}

	public AutoSizeMode getTheme() {
		return theme;
	}

	/**
	 * True fits every column to its full values, false keeps the saved widths.
	 */
	public void setAutoSizeColumns(boolean autoSize) {
		// For example, true gives FULL_VALUES and false gives OFF; the mode is only stored, and
		// nothing is resized here.
		setTheme(autoSize ? AutoSizeMode.FULL_VALUES : AutoSizeMode.OFF);
	}


	public void resetSelection() {
		// Column sizes are applied before the display is refreshed.
		tableHolder.peek().ifPresent(DocsTableView::applyColumnSizes);
		tableHolder.peek().ifPresent(DocsTableView::refreshDisplay);

	}

	public boolean getShowHeaders() {
		return showHeaders;
	}

	public boolean getShowFooters() {
		return showFooters;
	}

	public void setShowHeaders(boolean enabled) {
		// Header and footer flags are only stored; no refresh follows.
		showHeaders = enabled;
	}

	public void setShowFooters(boolean checked) {
		this.showFooters = checked;
	}

	public ViewHandler getHost() {
		return controller;
	}
}
