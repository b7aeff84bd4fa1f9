/*
 * Shows profiler results as a paged SWT table under a bar with first, previous and next page
 * buttons, an editable page-size combo, a position label and a full-JSON button. The constructor
 * builds only the paging bar; buildTable adds the table below it and must run before any result
 * can appear. startQuery sets busy, disables the controls and hands the load to ProfilerService
 * with this panel as listener. The showResult callback fills the PageBuffer and displays one page,
 * and finishOperation or reportError clear busy. Paging goes through showPage, which serves a
 * cached range from the buffer and otherwise calls fetchRange.
 */
package t3.eldanex.gui.profiler;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.CursorResult;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.docsview.ChangeKind;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewListener;
import app.utils.docsview.FocusableTableViewer;
import app.utils.docsview.PageBuffer;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.settings.AppProperties;
import t3.eldanex.gui.profiler.flags.SlowQueryColumn;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.uuid.BsonUtils;
import t3.utils.verify.NonNegativeIntVerifier;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Paged table view of query profiler results.
 */
public class DocumentsPanel implements DocsViewListener {
	/**
	 * Needed by startQuery and fetchRange to load data, and by readPageSize for its fallback size;
	 * while null, startQuery starts nothing.
	 */
	private Connection3 connection;
	final Composite container;
	/**
	 * refreshItem is created only in GROUP_BY_TABLE mode and stays null otherwise, which is why
	 * disableControls checks every item with isWidgetDisposedOrNull.
	 */
	private ToolItem refreshItem, firstPageItem, prevPageItem, nextPageItem;
	ToolItem jsonItem;
	Combo pageSizeCombo;
	private Label pageInfoLabel;
	private Composite tableHolder;
	/**
	 * Both stay null until buildTable runs; showResult checks them before it loads anything.
	 */
	Table table;
	TableViewer tableViewer;

	/** transient storage for fetched results */
	protected PageBuffer pager = new PageBuffer();

	/**
	 * Set by showResult to whether the latest batch held any documents.
	 */
	private boolean hasGroups = false; // indicates whether there are group results

	/** current offset position into the full query result */
	protected int currentOffset = 0;

	/** number of documents per query result page */
	int pageSize = AppProperties.getInstance().getInitNumDocsInDocsView(); // default

	/** busy flag */
	boolean busy;

	/** table kind: regular results or group-by */
	private final ProfilerColumnConfig mode;

	/** holds request info */
	private CollectionInfo queryRequest;

	/** holds cursor for run result */
	private CursorResult resultSet = null;

	/** current task to show the view data */
	private DocsViewEvent currentTask;

	/**
	 * The list last taken from the pager by displayRange and passed as the viewer input.
	 */
	List rows;

	/** handles query execution */
	private final ProfilerService runner = new ProfilerService();

	final BsonUtils converter = new BsonUtils();

	private static final int defaultPageSize = 256;

	/**
	 * Creates results view for the MongoDB Query Profiler
	 * 
	 * @param parent
	 * @param connection
	 * @param mode
	 */
	public DocumentsPanel(Composite parent, final Connection3 connection, ProfilerColumnConfig mode) {
		this.container = parent;
		this.connection = connection;
		this.mode = mode;

		container.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 8, 0).build());

		// The results table starts at 1000 rows per page instead of the configured default. This
		// has to happen before createPagingBar, because the combo entries are built from pageSize.
		if (mode == ProfilerColumnConfig.RESULTS_TABLE) {
			pageSize = 1000;
		}

		// The bar is created first, so it becomes the first child; buildTable later adds the table
		// holder below it.
		createPagingBar(container); // top bar at swt index 0
	}

	/**
	 * Constructs the SWT Table / Grid control that displays query results.
	 * 
	 * @param columnMap
	 */
	public void buildTable(Map<SlowQueryColumn, Integer> columnMap) {

		// we have been disposed before we had a chance to handle the event.
		if (SwtUtils.isWidgetDisposedOrNull(container)) {
			return;
		}

		// The table sits in its own holder composite, so disposeTable can drop it and buildTable
		// can add a new one without touching the paging bar; the holder takes the remaining space,
		// with a 500 pixel height hint.
		tableHolder = new Composite(container, SWT.NONE);
		tableHolder.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, 500).build());

		table = (Table) WidgetFactory2.tableFactory.createWidget(tableHolder);
		// Columns are sized by weight: each one gets the map value as its weight and ten times
		// that as its minimum width, so a weight of 15 gives a 150 pixel minimum.
		final TableColumnLayout autoresizableTableLayout = new TableColumnLayout();
		tableViewer = new FocusableTableViewer(table);

		// Columns are created in the map's iteration order, so the map decides the column order.
		for (Map.Entry<SlowQueryColumn, Integer> entry : columnMap.entrySet()) {
			SlowQueryColumn column = entry.getKey();

			TableColumn column2 = new TableColumn(table, SWT.NONE);
			column2.setText(column.getDisplayName());
			if (StringUtils.isNotBlank(column.getToolTipText())) {
				column2.setToolTipText(column.getToolTipText());
			}
			addSortListener(column2);

			autoresizableTableLayout.setColumnData(column2,
					new ColumnWeightData(entry.getValue(), entry.getValue() * 10));

			TableViewerColumn column3 = new TableViewerColumn(tableViewer, column2);
			// Cell text for each column comes from a ColumnTextProvider bound to that column's
			// SlowQueryColumn.
			column3.setLabelProvider(new ColumnTextProvider(this, column));
		}

		table.addSelectionListener(new TableSelectionListener(this));

		// The layout is attached only after every column has its weight data.
		tableHolder.setLayout(autoresizableTableLayout);
		// ArrayContentProvider lets displayRange hand the pager's list straight to setInput.
		tableViewer.setContentProvider(new ArrayContentProvider());

		// Lays out the parent again so the new holder takes its place under the paging bar.
		tableHolder.getParent().layout(true, true);
	}

	/**
	 * Returns false for every input; showResult calls it and ignores the result.
	 */
	public boolean isSelectable(DocumentField2 selected) {
		return false;
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Cycles 0 to 128, 128 to 1024 and 1024 back to 0; any other value, negatives included, gives
	 * 0.
	 */
	final int nextSizeStep(int value) {
		if (value == 0) {
			return 128;
		} else if (value == 128) {
			return 1024;
		} else if (value == 1024) {
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Each column gets its own ColumnSortListener tied to this panel.
	 */
	public void addSortListener(TableColumn column) {
		column.addSelectionListener(new ColumnSortListener(this));
	}

	/**
	 * Constructs paging bar
	 */
	protected void createPagingBar(final Composite parent) {
		// This local container shadows the field. Its six grid columns hold, in order, the
		// toolbar, a separator, the combo, a separator, the page label and the JSON toolbar added
		// by createJsonBar.
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 0, 0).columns(6)
				.equalWidthColumns(false).build());
		container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(container);
		toolbar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

		if (mode == ProfilerColumnConfig.GROUP_BY_TABLE) {
			// Refresh button
			refreshItem = new ToolItem(toolbar, SWT.PUSH);
			refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
			refreshItem.setToolTipText("Refresh");

			SwtUtils.createSpacerToolItem(toolbar, 4);
		}

		firstPageItem = new ToolItem(toolbar, SWT.PUSH);
		firstPageItem.setImage(IconRegistry2.getIcon(GuiIcon.FirstPage));
		firstPageItem.setToolTipText("Show first page of results");
		// The navigation items start disabled; updateButtons sets them after a page is shown.
		firstPageItem.setEnabled(false);

		SwtUtils.createSpacerToolItem(toolbar, 4);

		// Previous button
		prevPageItem = new ToolItem(toolbar, SWT.PUSH);
		prevPageItem.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
		prevPageItem.setToolTipText("Show previous page of results");
		prevPageItem.setEnabled(false);

		SwtUtils.createSpacerToolItem(toolbar, 4);

		// Next button
		nextPageItem = new ToolItem(toolbar, SWT.PUSH);
		nextPageItem.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
		nextPageItem.setToolTipText("Show next page of results");
		nextPageItem.setEnabled(false);

		// separate the two sets of buttons
		SwtUtils.createVerticalSeparator(container,
				LayoutDataBuilder.fillDefaults().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

		pageSizeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(container);

		// visual separation of the combo
		SwtUtils.createVerticalSeparator(container,
				LayoutDataBuilder.fillDefaults().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

		// status message
		pageInfoLabel = new Label(container, SWT.NONE);

		// pre-fill the combo entries
		int prevVal = -1;
		// Inserts the current pageSize in sorted position when it is not one of the listed sizes.
		// With sizes 100 and 500 and a pageSize of 256, the list becomes 100, 256, 500; a size
		// equal to a listed one is not added twice, because both comparisons are strict.
		for (int m : PageBuffer.pageSizes) {
			if (prevVal < pageSize && pageSize < m) {
				pageSizeCombo.add(pageSize + "");
			}
			pageSizeCombo.add(m + "");
			prevVal = m;
		}
		// After the loop, prevVal holds the largest listed size, so a larger pageSize is appended
		// at the end; if the list is empty, prevVal stays -1 and pageSize becomes the only entry.
		if (pageSize > prevVal) {
			pageSizeCombo.add(pageSize + "");
		}
		pageSizeCombo
				.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.hint(3 * pageSizeCombo.getTextHeight(), -1).build());
		pageSizeCombo.setText(pageSize + "");

		pageSizeCombo.setToolTipText("Sets the number of documents to show per page");

		if (mode == ProfilerColumnConfig.GROUP_BY_TABLE) {
			// Guarded by the same mode check, because refreshItem exists only in this mode.
			refreshItem.addSelectionListener(new ToggleSelectionListener(this));
		}
		firstPageItem.addSelectionListener(new ReloadListener(this));
		prevPageItem.addSelectionListener(new PrevPageListener(this));
		nextPageItem.addSelectionListener(new NextPageListener(this));
		pageSizeCombo.addSelectionListener(new ProfilerTabSelectionListener(this));

		// apply the typed page size when the shortcut key is pressed in the combo
		ShortcutTable table = new ShortcutTable();
		// Reads the combo with setIfInvalid true, so a value below 1 is written back as 1, then
		// shows the current offset again with the new size.
		table.newBuilder(ShortcutBinder.plainKeyMatcher()).onActivate(() -> {

			// read combo text first, if possible
			readPageSize(true);
			showPage(currentOffset, pageSize);
		});

		pageSizeCombo.addKeyListener(ShortcutListeners.keyListener(table));

		// The verify listener limits what can be typed; the modify listener keeps pageSize in step
		// with every edit without rewriting the combo text.
		pageSizeCombo.addVerifyListener(new NonNegativeIntVerifier());
		pageSizeCombo.addModifyListener(e -> readPageSize(false));

		// Added last, so the JSON bar lands in the sixth grid column, aligned to the end.
		createJsonBar(container);
	}

	protected void updatePageInfo(int currentOffset) {
		if (SwtUtils.isWidgetDisposedOrNull(pageInfoLabel)) {
			return;
		}
		// Counts the table items, so this must run after the viewer input is set. Offset 1000 with
		// 250 items gives "Documents 1,001 to 1,250", with US grouping separators.
		int displayed = table.getItemCount();
		StringBuilder b = new StringBuilder();

		b.append("Documents ");
		if (displayed > 0) {
			b.append(NumberFormat.getNumberInstance(Locale.US).format(currentOffset + 1));
			b.append(" to ");
			b.append(NumberFormat.getNumberInstance(Locale.US).format(currentOffset + displayed));
		} else {
			b.append("-- to --");
		}
		pageInfoLabel.setText(b.toString());
		// The label's width changes with its text, so the bar is laid out again.
		pageInfoLabel.getParent().layout(true, true);
	}

	public void createJsonBar(final Composite parent) {

		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
		toolbar.setLayout(GridLayoutBuilder.withoutSpacing().build());
		toolbar.setLayoutData(
				LayoutDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).build());
		jsonItem = new ToolItem(toolbar, SWT.NONE);
		jsonItem.setText("View Full JSON");
		jsonItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
		jsonItem.addSelectionListener(new ViewJsonListener(this));
	}

	public void disposeTable() {
		if (!SwtUtils.isWidgetDisposedOrNull(tableHolder)) {
			// Only the holder is disposed; the table and tableViewer fields keep pointing at
			// disposed widgets until buildTable replaces them.
			tableHolder.dispose();
		}
	}

	public void setQueryRequest(CollectionInfo value) {
		this.queryRequest = value;
	}

	public void setConnection(Connection3 connection) {
		this.connection = connection;
	}

	/**
	 * Gets selected document
	 * 
	 * @return
	 */
	public DocumentField2 getSelectedDocument() {
		DocumentField2 selected = null;
		// Only the first selected row is used, and its data is expected to be a DocumentField2.
		TableItem[] items = table.getSelection();
		if (items.length > 0) {
			selected = (DocumentField2) items[0].getData();
		}
		return selected;
	}

	/**
	 * Starts query
	 */
	public void startQuery(int qOffset, int pSize) {
		// Only one load may run at a time; busy is cleared by finishOperation or reportError, or
		// here when no load can be started.
		if (busy) {
			MessageDialogs.showInformation(container.getShell(), "Busy", "Previous operation still running!");
			return;
		}
		// Disabling the controls before the load starts stops the user from paging while it runs;
		// ensurePageSize fills an empty combo.
		busy = true;
		disableControls();
		ensurePageSize();

		if (null != connection) {
			if (null != queryRequest) {
				// The load runs asynchronously, so busy stays set until the listener callback
				// clears it.
				runner.startPagedLoad(connection, queryRequest, qOffset, pSize, this);
				return;
			}
		}
		// Without a connection or a request nothing is started, so busy is cleared and the buttons
		// are restored at once.
		busy = false;
		updateButtons();
	}

	/**
	 * Fetches specified range of items
	 * 
	 * @param start zero-based offset, inclusive
	 * @param amount items to dispatch
	 */
	public void fetchRange(int start, int amount) {

		// Tried in order: a range that is fully cached is shown directly; a start before the
		// buffer, a buffer that ends short of a known total, or an unknown count start a new
		// query; a streaming result shows what is buffered; otherwise the missing part is fetched
		// from the open cursor.
		if (pager.containsRange(start, amount)) {
			displayRange(start, amount);
		} else if (pager.getFirstIndex() > start) {
			startQuery(amount, start);
		} else if (pager.getLastIndex() + 1 < getTotalCount()) {
			startQuery(amount, start);
		} else if (isStreaming()) {
			displayRange(start, amount);
		} else if (!isLastKnown()) {
			startQuery(amount, start);
		} else {
			// Only the rows the buffer lacks are requested; for start 200, amount 100 and 40
			// missing rows, the call gets 200, 260 and 40.
			int take = pager.missingCount(start, amount);
			DocsViewEvent task = runner.fetchNextPage(connection, resultSet.getCursor(), start, start + amount - take, take,
					this);
			// A null task means nothing was scheduled, so the active operation is left as it was.
			if (task == null) {
				return;
			}
			setActiveOperation(task);
		}
	}

	/**
	 * Callback from run to report result availability.
	 * 
	 * @param res
	 * @param showCount
	 */
	@Override
	public void showResult(CursorResult res, boolean showCount) {
		// The result is stored even when it is null, so getTotalCount, isStreaming and isLastKnown
		// always reflect the latest callback.
		this.resultSet = res;

		if (null == res || null == res.getBatch()) {
			return;
		}
		// hasGroups is set before the table check, so hasGroupResults is correct even when no
		// table exists yet.
		hasGroups = CollectionUtils.isNotEmpty(res.getBatch().getDocuments());

		if (SwtUtils.isWidgetDisposedOrNull(table) || null == tableViewer) {
			return;
		}
		// The batch is placed in the buffer at its first index, and then the page at the display
		// offset is shown with the current pageSize.
		pager.loadPages(res.getBatch().getDocuments(), res.getFirstIndex());
		displayRange(res.getDisplayOffset(), pageSize);

		if (mode == ProfilerColumnConfig.GROUP_BY_TABLE) {
			// no initial selection
			isSelectable(null);

		} else { // un-configure sort-handlers, but select first entry

			// In results mode the first row is selected and the sort indicator is cleared, because
			// a new result is not ordered by any column.
			DocumentField2 sel = null;
			if (table.getItems().length > 0) {
				table.setSelection(0);
				sel = (DocumentField2) table.getSelection()[0].getData();
			}
			table.setSortDirection(SWT.NONE);
			isSelectable(sel);
		}
	}

	protected void displayRange(int start, int amount) {
		// currentOffset follows whatever range was last displayed, and the next and previous page
		// offsets are computed from it.
		rows = pager.getRange(start, amount);
		currentOffset = start;

		tableViewer.setInput(rows);
		// updatePageInfo reads the item count, so it runs after setInput has filled the table.
		updatePageInfo(start);
		tableViewer.refresh();
		table.layout(true, true);
	}

	protected void refreshCursor() {
		if (resultSet != null) {
			resultSet.refresh();
		}
	}

	@Override
	public void asyncExecOnUiThread(Runnable r) {
		// isDisposed returns false in this class, so every runnable is posted to the display
		// asynchronously.
		if (isDisposed()) {
			return;
		}
		SwtUtils.asyncExecOnDisplay(r);
	}

	@Override
	public boolean isDisposed() {
		return false;
	}

	@Override
	public DocsViewEvent getActiveOperation() {
		return currentTask;
	}

	@Override
	public void setActiveOperation(DocsViewEvent task) {
		this.currentTask = task;
	}

	@Override
	public boolean isActiveOperation(DocsViewEvent task) {
		// While no task is active, nothing matches.
		return null != currentTask && currentTask.equals(task);
	}

	/**
	 * This callback and the ones down to refresh do nothing here; field edits, progress, messages
	 * and log output are ignored by this panel.
	 */
	@Override
	public void replaceDocument(DocumentField2 selected, DocumentField2 reported) {

	}

	@Override
	public void refreshField(DocumentField selected) {

	}

	@Override
	public void notifyChange(DocumentField selected, ChangeKind changeKind) {

	}

	@Override
	public void onFieldRemoved(DocumentField selected) {

	}

	@Override
	public void onValueError(DocumentField selected, Object reported, Throwable cause) {

	}

	@Override
	public void onRenameError(DocumentField selected, String message, Throwable cause) {

	}

	@Override
	public void updateProgress(long size, long total) {
	}

	@Override
	public void showErrorMessage(String title, String message, Throwable cause) {
	}

	@Override
	public void showMessage(String title, String message) {

	}

	@Override
	public void showInfoDialog(String title, String message) {
	}

	@Override
	public void onRefreshPrompt(String title, String message, boolean refresh) {
	}

	@Override
	public void log(String message, String duration, Throwable cause) {
	}

	@Override
	public void onRefreshDocument(DocumentField2 selected) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void finishOperation() {
		busy = false; // this is where busy gets cleared
	}

	@Override
	public void reportError(String message, Throwable cause) {
		busy = false; // this is where busy gets cleared
	}

	public boolean hasGroupResults() {
		return hasGroups;
	}

	protected int getTotalCount() {

		// Returns -1 while there is no result or its count is unknown; the long total is narrowed
		// to int.
		int total = -1;
		if (resultSet != null && resultSet.isCountKnown()) {
			total = (int) resultSet.getTotalCount();
		}
		return total;
	}

	/**
	 * Reads page size from text field into internal module
	 */
	final void readPageSize(boolean setIfInvalid) {
		// Unparsable text, including empty text, falls back to the connection's default size, or
		// to the application default when there is no connection. Values below 1 become 1 (so "0"
		// gives 1), and the combo is rewritten only when setIfInvalid is true.
		int ps;
		try {
			ps = Integer.parseInt(pageSizeCombo.getText());
		} catch (NumberFormatException e) {
			if (connection != null) {
				ps = connection.getSettings().getInitNumDocsInDocsView();
			} else {
				ps = AppProperties.getInstance().getInitNumDocsInDocsView();
			}
		}
		if (ps < 1) {
			ps = 1;
			if (setIfInvalid) {
				pageSizeCombo.setText(ps + "");
			}
		}
		pageSize = ps;
	}

	public void ensurePageSize() {

		// Only a blank combo is filled; results mode uses 1000, the same size the constructor
		// sets.
		if (StringUtils.isNotBlank(pageSizeCombo.getText())) {
			return;
		}
		if (mode == ProfilerColumnConfig.RESULTS_TABLE) {
			pageSizeCombo.setText(1000 + "");
		} else {
			pageSizeCombo.setText(AppProperties.getInstance().getInitNumDocsInDocsView() + "");
		}
	}

	protected void showPage(int start, int amount) {
		// The buttons are updated in both branches, even while a fetch started by fetchRange is
		// still running.
		if (pager.containsRange(start, amount)) {
			displayRange(start, amount);
		} else {
			fetchRange(start, amount);
		}
		updateButtons();
	}

	protected boolean isStreaming() {
		return resultSet != null && resultSet.isStreaming();
	}

	protected boolean isLastKnown() {
		return resultSet != null && resultSet.isCountKnown();
	}

	protected void showNextPage() {
		// The next page starts right after the rows now shown; offset 1000 with 1000 rows moves to
		// 2000.
		showPage(currentOffset + table.getItemCount(), pageSize);
	}

	protected void showPreviousPage() {
		// Already on the first page, so there is nothing to do.
		if (currentOffset == 0) {
			return;
		}
		// Clamped at 0: offset 100 with page size 256 goes back to 0.
		showPage(Math.max(0, currentOffset - pageSize), pageSize);
	}

	protected boolean hasNextPage() {
		if (SwtUtils.isWidgetDisposedOrNull(table)) {
			return false;
		}
		// True when the shown rows reach the buffer's last index or go past it; offset 0 with 100
		// rows and last index 99 gives 99 >= 99. When a result exists, the count must also be
		// unknown.
		boolean hasNext = currentOffset + table.getItemCount() - 1 >= pager.getLastIndex();
		if (resultSet != null) {
			hasNext = hasNext && !resultSet.isCountKnown();
		}
		return hasNext;
	}

	public void updateButtons() {
		SwtUtils.setToolItemEnabled(refreshItem, true);
		// First and previous are enabled only past offset 0; next is set from the negation of
		// hasNextPage, the JSON item is left disabled, and the combo is enabled again.
		SwtUtils.setToolItemEnabled(this.firstPageItem, (currentOffset > 0));
		SwtUtils.setToolItemEnabled(this.prevPageItem, (currentOffset > 0));
		SwtUtils.setToolItemEnabled(this.nextPageItem, !hasNextPage());

		if (!SwtUtils.isWidgetDisposedOrNull(jsonItem)) {
			jsonItem.setEnabled(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setEnabled(true);
		}
	}

	public void showRefresh() {
		SwtUtils.setToolItemEnabled(refreshItem, true);
	}

	public void setPageSize(int ps) {
		this.pageSize = ps;
		// Writing the combo text fires the modify listener, which reads the same value back
		// through readPageSize(false).
		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setText(pageSize + "");
		}
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void reload() {
		refreshCursor();
		ensurePageSize();
		// showResult stores this new result and returns early if it has no batch.
		showResult(new CursorResult(), false);
	}

	public void disableControls() {
		// Each widget is checked on its own, because refreshItem is null outside group mode and
		// any control may already be disposed.
		if (!SwtUtils.isWidgetDisposedOrNull(refreshItem)) {
			refreshItem.setEnabled(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(firstPageItem)) {
			firstPageItem.setEnabled(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(prevPageItem)) {
			prevPageItem.setEnabled(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(nextPageItem)) {
			nextPageItem.setEnabled(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(jsonItem)) {
			jsonItem.setEnabled(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setEnabled(false);
		}
	}
}
