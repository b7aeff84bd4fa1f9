/*
 * Shows the documents of one collection query page by page and lets the user act on them.
 * setSources stores the connection and query and loads the first page. onPageRequested starts a
 * background load through documentOps, records it as the active operation and marks it pending,
 * while requestPage serves ranges from pageBuffer when they are already loaded and otherwise
 * starts a new read. When a result is shown, showResult formats the executed find query into
 * jsonText and hands the focus to a waiting control once. onChange turns the override query, or
 * else the source query, into export features and opens an export wizard, while the busy flag, the
 * active operation and cancelConfirmRequired tie loading to cancelOperation.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.CursorResult;
import app.utils.MongoUtils;
import app.utils.IndexSpecType;
import app.utils.ScanCallback;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.utils.findquery.ToolContext;
import app.utils.document.ContainerNode;
import t3.utils.export.source2.AggregationQuerySource;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.CursorSource;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.source2.SelectedDocumentsSource;
import t3.utils.export.gui.wizard.SingleSourceWizard;
import t3.utils.export.source.ExportFeatureFactory;
import t3.utils.export.source.ExportFeatures;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.datefilter.JsonInputDialog;
import t3.utils.datefilter.JsonKeyUnquoter;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.time.TaskScheduler;
import app.utils.settings.AppProperties;
import t3.utils.settings.EditorTextSettings;
import t3.utils.ad.enums.ViewMode;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.state.AppState;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import app.utils.tasks.TaskRegistry;
import t3.utils.editor2.IndentFormattingStrategy;

public class LiveCollectionView 
	extends FeatureGatedView 
	implements Validatable, DocsChangeListener {
	private static final String LIVE_VIEW_TAG = "LiveCollectionView";

	/**
	 * Source query.
	 */
	private CollectionInfo source = null;
	
	/**
	 * Query for exporting data.
	 */
	private CollectionInfo overrideSource = null;
	
	/**
	 * Taken from the tool context in the constructor.
	 */
	protected ConnectionManager2 connectionManager;

	/**
	 * The last page button
	 */
	private ToolItem lastPageItem;

	/**
	 * A view whose operation this one shows; cancelling cancels that operation, without asking.
	 */
	protected DocumentViewBase parentView = null;

	/**
	 * Set while a page read runs; cancelling it then asks for confirmation.
	 */
	private boolean cancelConfirmRequired = false;
	
	protected ToolItem navigationItem;
	/**
	 * Created in createToolBar; updateToolItems checks each of these for null or disposal before
	 * enabling it.
	 */
	private ToolItem addItem;
	private ToolItem viewItem;
	private ToolItem editItem;
	private ToolItem updateItem;
	private ToolItem removeItem;
	private ToolItem searchItem;
	/**
	 * Built with the editor tab width from EditorTextSettings; showResult uses it to format query
	 * text.
	 */
	private IndentFormattingStrategy jsonFormatter;

	/**
	 * Formatted text of the last shown find query, or of {} for any other query;
	 * getDocumentTypeHint returns it.
	 */
	private String jsonText = "{}";

	/**
	 * Control that receives the focus once the next result has arrived.
	 */
	private Control focusControl = null;

	/**
	 * Whether export is enabled.
	 */
	private boolean exportEnabled = false;

	/**
	 * 
	 * @param mode
	 * 		initial view mode
	 */
	public LiveCollectionView(Composite parent, QueryKind kind, ToolContext toolContext, Connection3 initialConnection, 
			ViewMode mode, AppFeature feature) {
		// The connection is set first so that the page size below can be read from it.
		super(parent, SWT.NONE, toolContext, feature);
		
		// connection
		setConnection(initialConnection);

		// Uses the connection's own initial document count when a connection is given, otherwise
		// the application-wide default.
		pageSize = (null == initialConnection ? AppProperties.getInstance().getInitNumDocsInDocsView() : initialConnection.getInfo().getInitNumDocsInDocsView());

		this.operationController = toolContext.getOperationController();
			
		// formatting
		connectionManager = toolContext.getConnectionManager();
		int tabSize = EditorTextSettings.getInstance().getEditorTabWidth();
		this.jsonFormatter = new IndentFormattingStrategy(tabSize);

		setLayout(GridLayoutBuilder.withoutSpacing().build());
		createTopBar(this);
		createToolBar();
		resultsView = new ViewSwitcher(this, kind, this, valueHandler);
		this.resultsView.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		this.resultsView.initWithFormat(true, true, false, mode, AppProperties.getInstance().getJsonExportFormat());
		this.resultsView.setFocusListener(this.ownerFocusListener);
		this.bindViewTypeListener(this);
		// Only non-tree start modes get a header pane; a view started in tree mode is built
		// without one.
		if (mode != ViewMode.TREE_VIEW) {
			createHeaderPane(this);
		}
		
		// set view mode
		selectViewType(mode);
		
		bindResultsListeners();
		createFooter(this);
	}
	
	@Override
	protected void createNavigationItems() {
		// Adds a spacer and a last-page button after the base navigation items; the button starts
		// disabled, and updateToolItems and setNavigationEnabled enable it only when the current
		// page isn't the last.
		super.createNavigationItems();
		
		// separator
		this.pagerSeparators.add(SwtUtils.createSpacerToolItem(this.pagerToolBar, 4));

		// last
		this.lastPageItem = new ToolItem(this.pagerToolBar, SWT.PUSH);
		this.lastPageItem.setImage(IconRegistry2.getIcon(GuiIcon.LastPage));
		this.lastPageItem.setToolTipText("Show last page of results");
		this.lastPageItem.addSelectionListener(new ToolbarActionListener(this));
		this.lastPageItem.setEnabled(false);
	}
	
	/**
	 * Builds the two-column toolbar host: a separator, then a toolbar with refresh, add, view,
	 * edit, update, remove and search items. The document items start disabled until updateToolItems
	 * enables them.
	 */
	protected void createToolBar() {
		spacerLeft.setLayout(FormLayouts.createGridLayout(2));
		SwtUtils.createVerticalSeparator(spacerLeft, LayoutDataBuilder.createDefault()
				.size(8, 16).alignment(SWT.FILL, SWT.CENTER).grab(false, false)
				.build());
		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(spacerLeft);
		toolbar.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		
		// create shared toolbar items
		ToolItem refreshItem = createRefreshItem(toolbar);
		// createRefreshItem may return null, in which case the toolbar gets no refresh listener.
		if (refreshItem != null)
			refreshItem.addSelectionListener(new LiveViewRefreshListener(this));
		
		// add item
		addItem = new ToolItem(toolbar, SWT.PUSH);
		addItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentAdd));
		ShortcutBinder.setToolTipShortcutDefault(addItem, "Add Document", ShortcutAction2.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
		addItem.addSelectionListener(new ViewCloseSelectionAdapter(this));
		addItem.setEnabled(false);
		
		// view item
		viewItem = new ToolItem(toolbar, SWT.PUSH);
		viewItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
		ShortcutBinder.setToolTipShortcutDefault(viewItem, "View Document", ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
		viewItem.addSelectionListener(new ViewSelectionListener(this));
		viewItem.setEnabled(false);
		
		// edit item
		editItem = new ToolItem(toolbar, SWT.PUSH);
		editItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentEdit));
		ShortcutBinder.setToolTipShortcutDefault(editItem, "Edit Document", ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
		editItem.addSelectionListener(new EditDocumentListener(this));
		editItem.setEnabled(false);
		
		// update item
		updateItem = new ToolItem(toolbar, SWT.PUSH);
		updateItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowUpdateDialog));
		ShortcutBinder.setToolTipShortcutDefault(updateItem, "Show update dialog", ShortcutAction2.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
		updateItem.addSelectionListener(new RefreshSelectionListener(this));
		updateItem.setEnabled(false);
		
		// remove item
		removeItem = new ToolItem(toolbar, SWT.PUSH);
		removeItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowRemoveDialog));
		ShortcutBinder.setToolTipShortcutDefault(removeItem, "Show delete dialog", ShortcutAction2.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
		removeItem.addSelectionListener(new ResetSelectionListener(this));
		removeItem.setEnabled(false);
		
		// group items
		trackToolItems(addItem, removeItem, editItem, updateItem);
		
		// search item
		searchItem = createFindItem(toolbar);
	}

	/**
	 * Same as setSources with no override, so export falls back to this query.
	 */
	public void setSource(Connection3 connection, CollectionInfo value) {
		setSources(connection, value, null);
	}
	
	/**
	 * Replaces connection and query, takes the database and collection names from value, then
	 * loads pageSize documents from position 0 at once; value must not be null because its names
	 * are read before loading.
	 */
	public void setSources(Connection3 connection, CollectionInfo value, CollectionInfo overrideSource) {
		setConnection(connection);
		source = value;
		this.overrideSource = overrideSource;
		dbName = value.getDatabaseName();
		collectionName = value.getCollectionName();
		onPageRequested(pageSize, 0);
	}
	
	@Override
	public void updateToolItems() {
		// Runs after the base update; every item is checked for null or disposal before it is
		// touched.
		super.updateToolItems();
		if (!SwtUtils.isWidgetDisposedOrNull(lastPageItem))
			lastPageItem.setEnabled(!isLastPage());
		if (!SwtUtils.isWidgetDisposedOrNull(addItem))
			addItem.setEnabled(true);
		if (!SwtUtils.isWidgetDisposedOrNull(viewItem))
			viewItem.setEnabled(true);
		if (!SwtUtils.isWidgetDisposedOrNull(editItem))
			editItem.setEnabled(true);
		if (!SwtUtils.isWidgetDisposedOrNull(updateItem))
			updateItem.setEnabled(true);
		if (!SwtUtils.isWidgetDisposedOrNull(removeItem))
			removeItem.setEnabled(true);
		// Search follows the shown view: the tree and the table each need their own feature, and
		// any other view enables search without a check.
		if (!SwtUtils.isWidgetDisposedOrNull(searchItem)) {
			if (resultsView.isTreeShown())
				searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TREE_VIEW_SEARCH));
			else if (resultsView.isTableShown())
				searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TABLE_VIEW_SEARCH));
			else
				searchItem.setEnabled(true);
		}
		// Re-applies the current read-only state through setReadOnly while the lock item exists.
		if (!SwtUtils.isWidgetDisposedOrNull(readOnlyLockItem))
			setReadOnly(isReadOnly());
	}
	
	/**
	 * Updates the enabled state of the controls.
	 */
	@Override
	public void setNavigationEnabled(boolean flag) {
		super.setNavigationEnabled(flag);
		
		// Even with navigation enabled, the last-page button stays off on the last page.
		if (!SwtUtils.isWidgetDisposedOrNull(lastPageItem))
			lastPageItem.setEnabled(flag && !isLastPage());
	}

	@Override
	public void onPageRequested(int size, int startPos) {
		// Nothing happens when the feature isn't enabled on the shell; a busy view only warns and
		// keeps its current results.
		if (!isFeatureEnabledOnShell())
			return;
		
		if (busy) {
			MessageDialogs.showWarning(this.getShell(), "Busy", 
					"Previous operation still running!");
			return;
		}
		setRememberInfo(true);

		// read documents
		try {
			// clear component
			clearResults();
			setNavigationEnabled(false);
			
			// sync refresh task
			if (!durationLabel.isDisposed()) {
				durationLabel.setDurationWithFormat(Duration.ZERO, false);
				LocalDateTime now = LocalDateTime.now();
				durationLabel.setStartTime(now);
				refreshTimer = TaskScheduler.schedule(durationLabel, now);
				addDisposeListener(event -> {
					TaskScheduler.cancel(refreshTimer);
				});
			}
			
			// execute task and listen to result
			DocsViewEvent task = documentOps.startBackgroundLoad(getConnection(), source, size, startPos, this);
			// The returned task becomes the active operation that cancelOperation cancels.
			setActiveOperation(task);
			
			// update read only flag
			updateReadOnlyLock();
			
		} catch (Exception e) {
			// A failure while starting the load is reported and returns before the status and
			// pending flags below are set.
			MessageDialogs.showError(getShell(), "Retrieve Documents", 
				"Couldn't retrieve documents", e);
			return;
		}

		// Reached only after a successful start; setting cancelConfirmRequired makes a later
		// cancel ask the user first.
		showStatus("Reading documents", false, false);
		operationPending = true;
		cancelConfirmRequired = true;
	}
	
	protected boolean supportsPaging() {
		return true;
	}
	
	@Override
	public DocsViewEvent startCountQuery(boolean preserveQuery, ScanCallback listener) {
		return documentOps.runQuery(source, this, listener);
	}
	
	/**
	 * Without a limited result set, reloads the page holding the last buffered index: with
	 * pageSize 50 and last index 120, skip is 120 / 50 * 50 = 100, and Math.max turns a negative
	 * result into 0. With a limited set it requests a page at start position -1 instead.
	 */
	final void reloadCurrentPage() {		
		if (!hasResultSetLimited()) {
			int skip = Math.max(0, pageBuffer.getLastIndex() / pageSize * pageSize );
			changePage(skip, pageSize);
		} else {
			onPageRequested(pageSize, -1);
		}
	}

	@Override
	public void requestPage(int from, int to) {

		// busy check
		if (busy) {
			MessageDialogs.showWarning(this.getShell(), "Busy", 
					"Previous operation still running!");
			return;
		}
		
		// A range already in the buffer is shown without any database read.
		if (pageBuffer.containsRange(from, to)) {
			showPage(from, to);
			return;
		}
		
		// The cases are tried in order, and each reload passes to as the page size and from as the
		// start position; this first case is a range that begins before the first buffered index.
		if (pageBuffer.getFirstIndex() > from) {
			// the requested page lies before the loaded range
			onPageRequested(to, from);
			
		} else if (pageBuffer.getLastIndex() + 1 < getResultSetLimit()) {
			// if they're going past where we've loaded
			onPageRequested(to, from);
			
		} else if (hasResultSetLimit()) {
			// Reached when the buffer already extends to the result-set limit, so the page is
			// built from what is loaded.
			showPage(from, to);
			
		} else if (!hasResultSetLimited()) {
			// Without a limited result set the range is loaded afresh.
			onPageRequested(to, from);
		
		} else { 
			// load the next page with a computed skip
			int listHeadSkip = pageBuffer.missingCount(from, to);
			// listHeadSkip counts the requested positions missing from the buffer, and the read
			// ends at from + to - listHeadSkip: from 100 and to 50 with 20 missing gives 130.
			// Navigation stays off while it runs.
			setNavigationEnabled(false);

			DocsViewEvent query = documentOps.retrieveNextPage(getConnection(), this.source,
					from, from + to - listHeadSkip, listHeadSkip, this);
			// A null query means no read started, so navigation is switched back on and no
			// operation is recorded.
			if (null == query) {
				setNavigationEnabled(true);
				return ;
			}
			
			// Same bookkeeping as onPageRequested, so cancelling this read also asks for
			// confirmation.
			setActiveOperation(query);
			showStatus("Reading documents", false, false);
			operationPending = true;
			cancelConfirmRequired = true;
		}

	}
	
	@Override
	protected void cancelOperation() {
		// With a parent view, that view's active operation is cancelled without asking and this
		// view's own state is left untouched. Otherwise the own operation is cancelled and
		// finished, after confirmation when cancelConfirmRequired is set; declining leaves it
		// running.
		if (parentView != null) {
			TaskRegistry.cancel2(parentView.getActiveOperation());
			
		} else if (getActiveOperation() != null) {
			if (!cancelConfirmRequired 
					|| SwtUtils.confirmCancel(this.getShell())) {
				TaskRegistry.cancel2(getActiveOperation());
				finishOperation();
			}
		}
	}

	/**
	 * Replaces any control still waiting; passing null drops a pending focus request.
	 */
	public void setFocusControl(Control control) {
		this.focusControl = control;
	}

	@Override
	public void showResult(CursorResult cursor, boolean success) {
		// Base handling runs first; a null cursor leaves the previous jsonText in place.
		super.showResult(cursor, success);

		if (cursor != null) {
			String sourceText = "{}";
			// Any other query kind keeps {} as the text to format.
			if (cursor.getQuery() instanceof FindQuery) {
				// use the text of the executed query
				sourceText = ((FindQuery) cursor.getQuery()).getQueryString();
			}
			jsonText = jsonFormatter.formatText(sourceText);
		}
		
		// hand the focus to the requested control once
		if (focusControl != null && !focusControl.isDisposed()) {
			focusControl.setFocus();
			// Cleared after use, so later results leave the focus alone.
			focusControl = null;
		}
	}
	
	public void addDocument(ContainerNode node) {
		resultsView.setDocuments(node);
	}
	
	public void resetDocuments() {
		addDocument(ContainerNode.empty());
		updatePageLabel(0);
	}

	/**
	 * Returns the text stored by showResult; it stays {} until a result with a find query arrives.
	 */
	public String getDocumentTypeHint() {
		return this.jsonText;
	}

	@Override
	protected void populateContextMenu(Menu parent, ColumnFlags options) {
		super.populateContextMenu(parent, options);
		// The export entry, with a separator before it, comes after the base items and only once
		// setExportEnabled(true) has been called.
		if (exportEnabled) {
			new MenuItem(parent, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(parent, SWT.PUSH);
			item.setText("Export Documents");
			item.setImage(copyImage);
			item.addSelectionListener(new ActionSelectionListener(this));
		}
	}
	
	public void setExportEnabled(boolean flag) {
		this.exportEnabled = flag;
	}
	
	/**
	 * Builds export features for the override query if set, else the source query, then opens the
	 * export wizard. A find query exports through FindQuerySource plus a find script, an
	 * aggregation through AggregationQuerySource plus its spec; a null or other query opens
	 * nothing.
	 */
	@Override
	public void onChange() {
		ExportFeatures features = null;
		String queryString = "";
		
		CollectionInfo query = (null != this.overrideSource ? this.overrideSource : this.source);
		if (query == null) {
			Logger.error("Failed sanity check");
			
		} else if (query instanceof FindQuery) {
			FindQuery find = (FindQuery) query;
			
			// A missing filter, projection or sort becomes an empty string, which both the export
			// source and the script receive.
			String filterText = (find.getFilter() == null ? "" 
					: MongoUtils.toShellJson(find.getFilter())); 
			String projectionText = (find.getProjection() == null ? "" 
					: MongoUtils.toShellJson(find.getProjection()));
			String sortText = (find.getSort() == null ? "" 
					: MongoUtils.toShellJson(find.getSort()));
			// Only the filter gets its keys unquoted, using the query's names.
			filterText = JsonKeyUnquoter.unquoteKeys(filterText, find.getNames());
			
			features = ExportFeatureFactory.forQueryResults();
			features.exporter = new FindQuerySource(getConnection().getInfoUuid(), dbName, collectionName, 
					filterText, projectionText, sortText,
					find.getSkip(), find.getLimit(), find.isAllowDiskUse(), 
					MongoUtils.collationToJson(find.getCollation()));
			queryString = IndexSpecType.buildFindScript(collectionName, 
					filterText, projectionText, sortText,
					find.getSkip(), find.getLimit(), find.isAllowDiskUse(), find.getCollation());
			
		} else if (query instanceof AggregateQuery) {
			AggregateQuery aggregate = (AggregateQuery) query;

			features = ExportFeatureFactory.forCollectionOrAggregation();
			features.exporter = new AggregationQuerySource(aggregate);
			queryString = IndexSpecType.buildSpec(collectionName, aggregate.getPipeline(),
					aggregate.getOptions(), aggregate.getHint());
		}
		
		if (features == null) {
			return;
		}
		// Expanded items in the results view become the selected-documents source; its feature
		// check runs when the supplier is called, not here.
		if (!resultsView.getExpandedItems().isEmpty()) {
			features.selectedDocumentsAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_SELECTED_DOCUMENTS);
			features.restoreHandler = new SelectedDocumentsSource(resultsView.getExpandedItems(), getConnectionId(), 
					dbName, collectionName);
		}
		
		// when there are current docs
		if (cursorResult != null && !cursorResult.getRoot().getDocuments().isEmpty()) {
			
			// add the current cursor as a potential data source
			MongoCursor mongoCursor = null;
			// The live cursor is handed over only while the query is open; otherwise CursorSource
			// receives null next to the loaded documents.
			if (query.isOpen()) {
				mongoCursor = query.getCursor();
			}
			features.resultsView = new CursorSource(queryString, cursorResult.getRoot().getDocuments(), 
					mongoCursor, getConnectionId(), dbName, collectionName);
			features.currentCursorAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);
		}

		// setup the data items
		features.options = new WholeCollectionSource(getConnection().getInfoUuid(), dbName, collectionName);
		
		// launch the wizard
		SingleSourceWizard wizard = new SingleSourceWizard(features);
		DialogHelper dialog = new DialogHelper(getShell(), wizard);
		// Return code 0 from the dialog starts the export into the active tab folder of this
		// shell's host; any other code does nothing.
		if (dialog.open() == 0) {
			// open the view explicitly
			TabContainer folder = ExecutionContext.getHost(getShell()).getActiveFolder();
			AppWindow.getInstance().startExport(wizard.getSelectedSources(),
					wizard.getExportFormat(), "T3WizardDialog", folder);
		}
		
	}

	@Override
	public void validate(StartupSettings settings) {
		
		// find the open editors with unsaved changes
		Pair<JsonInputDialog, Integer> counted = findCountedWindow();
		JsonInputDialog dialog = counted.getFirst();
		int numModifiedEditors = counted.getSecond();
		
		// when a window is found
		if (dialog != null) {
			dialog.focusEditor();
			
			String preamble = "editor has";
			String label = "Discard Unsaved Changes";
			// Any count other than 1 uses the plural wording, so a count of 3 reads "3 JSON
			// editors have unsaved changes."
			if (numModifiedEditors != 1) {
				preamble = "editors have";
				label = "Discard All Unsaved Changes";
			}
					
			int response = MessageDialogs.showMessage(dialog.getShell(), "JSON", numModifiedEditors + " JSON " + preamble + " unsaved changes.",
					3, new String[] { label, "Cancel Closing" }, 0);
			switch (response) {
			case 1: // cancel
				settings.useSsl = true;
				break;
				
			default:
				settings.useSsl = false;
			}
		}
	}
	
	/**
	 * Creates the state handler of this view.
	 */
	@Override
	public final AppState captureState() {
		return new LiveCollectionViewType(this);
	}
	
}
