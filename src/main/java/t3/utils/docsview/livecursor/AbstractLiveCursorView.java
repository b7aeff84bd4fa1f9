/*
 * Shows documents read page by page from a MongoDB cursor handed to the constructor. The
 * constructor builds the toolbar, the results view, a header pane outside tree view and a footer,
 * then loads page 0 through changePage. changePage serves ranges already held in the inherited
 * page buffer; otherwise it passes the missing count to retrieveNextPage, which reads on a
 * background thread and posts the batch to the UI thread for showResult. The cursor is closed and
 * set to null when exhausted, when hasNext fails or after a cancel, while onPageRequested reloads
 * through documentOps instead. The context menu can add an export wizard fed by the query, the
 * expanded documents and the current results.
 */
package t3.utils.docsview.livecursor;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.ScanCallback;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsChangeListener;
import app.utils.docsview.SearchScope;
import app.utils.docsview.ViewSwitcher;
import app.utils.docsview.FeatureGatedView;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.QueryKind;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.DocumentField2;
import t3.utils.export.gui.wizard.SingleSourceWizard;
import t3.utils.export.source.ExportFeatureFactory;
import t3.utils.export.source.ExportFeatures;
import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.source2.SelectedDocumentsSource;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.CursorSource;
import t3.utils.findquery.ToolContext;
import t3.utils.uuid.DocumentConverter;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.time.TaskScheduler;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.ViewMode;
import app.utils.state.AppState;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.IndexSpecType;
import app.utils.NamedThread;
import app.utils.CursorResult;

public abstract class AbstractLiveCursorView extends FeatureGatedView implements DocsChangeListener {
	/**
	 * Query behind the open cursor, used by page results, count queries and background reloads.
	 */
	private final AggregateQuery sourceCursor;
	/**
	 * When set, export uses this query instead of sourceCursor.
	 */
	private final AggregateQuery fallbackSource;
	/**
	 * Open cursor that pages are read from; it is shared by the UI thread and the reading thread,
	 * and it is null once closed, exhausted or never given.
	 */
	private MongoCursor cursor;
	/**
	 * Control to focus after the next shown result; it is cleared once used.
	 */
	private Control focusControl = null;
	private boolean exportEnabled = false;
	/**
	 * False hides the actions on the collection (insert, import, paste, update/remove dialog) from
	 * the context menu.
	 */
	private boolean showCollectionActions = true;
	/**
	 * The run time of the query that opened the cursor, as measured by the owner; the next result
	 * reports it instead of the time its page took to read.
	 */
	private Duration queryDuration = null;
	/**
	 * Written on the UI thread by cancelOperation and read by the reading thread between
	 * documents, which is why it is volatile.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Runs after a cancel that the user has confirmed.
	 */
	private Runnable onLoaded;
	private boolean reading = false;
	private ToolItem searchItem;
	/**
	 * Holds the vertical separator created in createToolbar.
	 */
	protected Label pageLabel;
	protected ToolBar toolBar;
	protected ToolItem actionItem;
	/**
	 * Same string that LiveCursorContext.getType returns.
	 */
	private static final String VIEW_TYPE = "LiveCursorView";

	public void setExportEnabled(boolean allow) {
		this.exportEnabled = allow;
	}

	public void setShowCollectionActions(boolean show) {
		this.showCollectionActions = show;
	}

	public void setDuration(Duration duration) {
		this.queryDuration = duration;
	}

	public AbstractLiveCursorView(Composite parent, QueryKind kind, AggregateQuery sourceCursor,
			AggregateQuery fallbackCursor, MongoCursor cursor, ToolContext context3, ViewMode viewMode,
			Runnable onLoaded, int pageSize, AppFeature feature) {
		super(parent, SWT.NONE, context3, feature);

		this.onLoaded = onLoaded;

		this.pageSize = pageSize;
		this.cursor = cursor;
		this.sourceCursor = sourceCursor;
		this.fallbackSource = fallbackCursor;
		this.operationController = context3.getOperationController();

		setLayout(GridLayoutBuilder.withoutSpacing().build());
		createTopBar(this);
		createToolbar();

		resultsView = new ViewSwitcher(this, kind, this, valueHandler);
		resultsView.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		resultsView.initWithFormat(false, true, false, viewMode, AppProperties.getInstance().getJsonExportFormat());
		resultsView.setFocusListener(ownerFocusListener);
		bindViewTypeListener(this);

		// The header pane is built for every mode except tree view.
		if (viewMode != ViewMode.TREE_VIEW) {
			createHeaderPane(this);
		}

		selectViewType(viewMode);
		bindResultsListeners();
		createFooter(this);
		// init runs from this constructor, so a subclass override executes before the subclass's
		// own field initializers.
		init();
		// Loads the first page from the given cursor as soon as the view is built.
		changePage(0, this.pageSize);
	}

	protected void init() {
	}

	protected void createToolbar() {
		// Two columns: the separator held in pageLabel, then the toolbar with the find item.
		spacerLeft.setLayout(FormLayouts.createGridLayout(2));

		pageLabel = SwtUtils.createVerticalSeparator(spacerLeft, LayoutDataBuilder.createDefault()
				.hint(8, 16).alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

		toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(spacerLeft);
		toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

		searchItem = createFindItem(toolBar);
	}

	protected boolean supportsSearch() {
		return true;
	}

	@Override
	public void setBackground(Color background) {
		super.setBackground(background);
		SwtUtils.setBackgroundIfAlive(pageLabel, background);
		SwtUtils.setBackgroundIfAlive(toolBar, background);
	}

	@Override
	public void setForeground(Color foreground) {
		super.setForeground(foreground);
		SwtUtils.setForegroundIfAlive(pageLabel, foreground);
		SwtUtils.setForegroundIfAlive(toolBar, foreground);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		searchItem.setEnabled(enabled);
	}

	@Override
	protected void clearResultSetState() {
		// The finally block sets the cursor to null even when close throws, so a failing cursor is
		// not tried again.
		if (this.cursor != null) {
			try {
				cursor.close();
			} catch (Exception ignore) {
				return;
			} finally {
				cursor = null;
			}
		}
	}

	@Override
	protected boolean isLastPage() {
		// A page counts as last only when the base says so and the cursor reports no more
		// documents.
		return super.isLastPage() && !hasResultSetLimited();
	}

	@Override
	protected boolean hasResultSetLimited() {
		// A null cursor means there is nothing more to read, and a hasNext that throws closes the
		// cursor and also yields false.
		if (cursor == null) {
			return false;
		}

		try {
			return cursor.hasNext();
		} catch (Exception ignore) {
		}
		this.clearResultSetState();
		return false;
	}

	@Override
	protected void cancelOperation() {
		// Nothing changes unless the user confirms.
		if (!SwtUtils.confirmCancel(getShell())) {
			return;
		}
		// The flag stops the reading loop at its next document and makes the UI callback close the
		// cursor.
		cancelled = true;
		finishOperation();
		if (this.onLoaded != null) {
			this.onLoaded.run();
		}
	}

	/**
	 * Reads up to count documents on a named thread, stopping early when the cursor runs out or a
	 * cancel is flagged. It then posts them to the UI thread as a result with offset start and
	 * limit end.
	 */
	private void retrieveNextPage(final int count, final int start, final int end) {
		final CursorResult result = new CursorResult(sourceCursor);
		final Display display = getDisplay();

		Thread thread = new NamedThread(() -> {
			// Documents read before an exception stay in this list and are still shown.
			final List list = new ArrayList(count);
			Exception error = null;
			if (cursor != null) {
				try {
					for (int i = 0; i < count && cursor.hasNext() && !cancelled; i++) {
						list.add(DocumentConverter.toFieldTree((Document) cursor.next()));
						// Progress goes to the status label, where i + 1 is the number of
						// documents read so far.
						updateCount(i + 1);
					}

					// An exhausted cursor is closed at once, so later hasNext checks see null and
					// report no more data.
					if (!cursor.hasNext()) {
						clearResultSetState();
					}
				} catch (Exception ex) {
					error = new Exception("Could not retrieve the next " + count, ex);
				}
			}
			// Once the display is gone there is no UI to report to.
			if (display.isDisposed())
				return;

			// Copied to a final local so the lambda can capture it.
			final Exception failure = error;
			display.asyncExec(() -> {
				result.setOffset(start);
				// As with LimitedCursor, the limit is where the buffer ends and the documents go.
				result.setLimit(end);
				// showResult replaces this filter with null before the base sees the result.
				result.setFilter(new DocsViewEvent());
				list.forEach((Consumer<DocumentField2>) result::addDocument);
				showResult(result, true);

				// A cancel closes the cursor, and a failure is reported without finishOperation;
				// navigation is re-enabled in every case.
				if (cancelled) {
					clearResultSetState();
					finishOperation();
				} else if (failure == null) {
					finishOperation();
				} else {
					reportError("Execution Error", failure);
				}
				AbstractLiveCursorView.this.setNavigationEnabled(true);
			});
		}, "LiveCursorView::retrieveNextDoc");

		// These run on the calling UI thread before the reader starts.
		setNavigationEnabled(false);
		showStatus("Loading...", true, false);
		thread.start();
	}

	@Override
	public void changePage(int start, int pageSize) {
		// Pages already in the buffer are shown from memory without touching the cursor.
		if (pageBuffer.containsRange(start, pageSize)) {
			showPage(start, pageSize);
			return;
		}

		// Pages before the buffer's first index were dropped and cannot be read again from the
		// cursor, which only moves forward.
		if (start < pageBuffer.getFirstIndex()) {
			MessageDialog.openInformation(getShell(), "Page no longer available",
					"The page is no longer available in memory. Please rerun the query.");
			return;
		}
		// Nothing is fetched when the feature is off for this shell.
		if (!this.isFeatureEnabledOnShell()) {
			return;
		}

		// Only the missing documents are fetched. For example, start 40, page size 20 and 5
		// missing fetches 5, which go into the buffer at 55, where it ends.
		int count = pageBuffer.missingCount(start, pageSize);
		setNavigationEnabled(false);
		this.retrieveNextPage(count, start, start + pageSize - count);
		this.operationPending = true;
	}

	/**
	 * Can be called from any thread because it posts to the UI thread, and it updates the label
	 * only while busy and not disposed; for example, statusText "Loading..." and count 7 give
	 * "Loading... 7".
	 */
	public void updateCount(final long count) {
		SwtUtils.runInUiThread(() -> {
			if (isDisposed()) {
				return;
			}
			if (!busy)
				return;

			statusLabel.setText(String.format("%s %d", statusText, count));
		});
	}

	@Override
	protected void populateContextMenu(Menu popupMenu, ColumnFlags capture) {
		// These flags are turned off before the base builds the menu, so those entries are left
		// out.
		if (!showCollectionActions) {
			capture.setAddDoc(false);
			capture.setImport(false);
			capture.setPasteDocument(false);
			capture.setUpdateRemoveDialog(false);
		}
		super.populateContextMenu(popupMenu, capture);

		// The export entry goes after the base items, behind a separator.
		if (this.exportEnabled) {
			new MenuItem(popupMenu, SWT.SEPARATOR);

			MenuItem item = new ActionMenuItem(popupMenu, SWT.PUSH);
			item.setText("Export Documents");
			item.setImage(copyImage);
			item.addSelectionListener(new ExportSelectionListener(this));
		}
	}

	@Override
	public void onChange() {
		// Builds the export wizard's sources. The whole collection comes from the fallback query
		// or else the source query. The expanded documents are offered when any are expanded, and
		// the shown documents with the live cursor when the current result has any.
		ExportFeatures features = ExportFeatureFactory.forCollectionOrAggregation();
		AggregateQuery query = fallbackSource != null ? fallbackSource : sourceCursor;
		features.options = new WholeCollectionSource(getConnection().getInfoUuid(), query.getDatabaseName(),
				query.getCollectionName());
		features.exporter = new AggregationQuerySource(query);

		if (!resultsView.getExpandedItems().isEmpty()) {
			// The feature checks are suppliers, so availability is decided when the wizard asks.
			features.selectedDocumentsAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_SELECTED_DOCUMENTS);
			features.restoreHandler = new SelectedDocumentsSource(resultsView.getExpandedItems(), getConnectionId(),
					dbName, collectionName);
		}
		if (cursorResult != null && !cursorResult.getDocuments().isEmpty()) {
			features.currentCursorAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);
			features.resultsView = new CursorSource(
					IndexSpecType.buildSpec(query.getCollectionName(), query.getPipeline(), query.getOptions(),
							query.getHint()),
					cursorResult.getDocuments(), cursor, getConnectionId(), dbName, collectionName);
		}

		SingleSourceWizard wizard = new SingleSourceWizard(features);
		int rc = new DialogHelper(this.getShell(), wizard).open();
		// A return code of 0 starts the export in the active tab folder of this shell's host.
		if (rc == 0) {
			TabContainer tabContainer = ExecutionContext.getHost(getShell()).getActiveFolder();
			AppWindow.getInstance().startExport(wizard.getSelectedSources(), wizard.getExportFormat(), "T3WizardDialog",
					tabContainer);
		}
	}

	public void setFocusControl(Control control) {
		this.focusControl = control;
	}

	@Override
	public void showResult(CursorResult result, boolean docOnly) {
		if (isDisposed()) {
			return;
		}
		// The active operation is cleared before the base shows the result.
		setActiveOperation((DocsViewEvent) null);
		result.setFilter(null);
		if (queryDuration != null) {
			result.setDuration(queryDuration);
			queryDuration = null;
		}
		super.showResult(result, docOnly);

		// Expand the root document automatically when it is the only one
		if (result != null && result.getDocuments().size() == 1) {
			this.resultsView.getTreeView().getViewer()
					.setExpandedState(result.getDocuments().get(0), true);
		}
		// focusControl applies once, to the first result shown after it is set.
		if (focusControl != null && !focusControl.isDisposed()) {
			focusControl.setFocus();
			focusControl = null;
		}
	}

	// not supported
	@Override
	public void openUpdateDialog(boolean canEdit) {
	}

	@Override
	public void openDeleteDialog(boolean canDelete) {
	}

	@Override
	public void refreshNow() {
		super.refreshNow();
	}

	public boolean isLiveCursor() {
		return true;
	}

	@Override
	public DocsViewEvent startCountQuery(boolean refresh, ScanCallback callback) {
		// Count queries rerun sourceCursor through documentOps, and the refresh argument is not
		// used.
		return documentOps.runQuery(sourceCursor, this, callback);
	}

	@Override
	public void updateToolItems() {
		super.updateToolItems();
		if (SwtUtils.isWidgetDisposedOrNull(searchItem)) {
			return;
		}

		// Search follows the shown view: tree and table each need their own feature, and any other
		// view always allows it.
		if (this.resultsView.isTreeShown()) {
			searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TREE_VIEW_SEARCH));
		} else if (this.resultsView.isTableShown()) {
			searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TABLE_VIEW_SEARCH));
		} else {
			searchItem.setEnabled(true);
		}
	}

	@Override
	public void onPageRequested(int pageSize, int start) {
		// Reloads a page by starting a background load of sourceCursor through documentOps instead
		// of reading the held cursor; the parameters come as pageSize then start, the reverse of
		// changePage.
		if (!isFeatureEnabledOnShell()) {
			return;
		}
		// Only one operation runs at a time; while busy, the view just informs the user.
		if (busy) {
			MessageDialogs.showInformation(this.getShell(), "Busy", "Previous operation still running!");
			return;
		}

		setRememberInfo(true);
		try {
			clearResults();
			setNavigationEnabled(false);
			// The duration display restarts from zero at the current time, and a scheduled task
			// refreshes it during loading.
			if (!durationLabel.isDisposed()) {
				durationLabel.setDurationWithFormat(Duration.ZERO, false);
				LocalDateTime time = LocalDateTime.now();
				durationLabel.setStartTime(time);
				this.refreshTimer = TaskScheduler.schedule(durationLabel, time);
				// Each retrieve adds another dispose listener, and each listener cancels whichever
				// task refreshTimer holds at disposal.
				addDisposeListener(event -> TaskScheduler.cancel(refreshTimer));
			}
			setActiveOperation(documentOps.startBackgroundLoad(getConnection(), sourceCursor, pageSize, start, this));
			this.updateReadOnlyLock();
		} catch (Exception ex) {
			// On failure, the status, pending and reading flags are left as they were.
			MessageDialogs.showError(this.getShell(), "Retrieve Documents", "Couldn't retrieve documents", ex);
			return;
		}
		showStatus("Reading documents", false, false);
		this.operationPending = true;
		this.reading = true;
	}

	/**
	 * These editing callbacks, from onFieldChanged through onAddFieldDialog, do nothing, so edits
	 * raised from the results view change nothing here.
	 */
	@Override
	public void onFieldChanged(DocumentField field, List fieldPath, int doc, String cellText,
			FieldType fieldType, Object oldValue, SearchScope event) {
	}

	@Override
	public void showDocumentMessage(DocumentField field, String msg) {
	}

	@Override
	public void onReloadDocument() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onExpand() {
	}

	@Override
	public void onAddField() {
	}

	@Override
	public void onDeselectAll() {
	}

	@Override
	public void onRemoveField() {
	}

	@Override
	public void onRemoveDocument() {
	}

	@Override
	public void onRename() {
	}

	@Override
	public void onFilter() {
	}

	@Override
	public void onRefreshTree() {
	}

	@Override
	public void onEditField() {
	}

	@Override
	public void onAddElement() {
	}

	@Override
	public void onAddFieldDialog() {
	}

	@Override
	public final AppState captureState() {
		return new LiveCursorContext(this);
	}
}
