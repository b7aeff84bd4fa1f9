package t3.utils.findquery;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BreadcrumbHeader;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.LoadFileItem;
import app.eldanex.gui.ViewTab;
import t3.eldanex.gui.aggregation.ErrorDialog;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.actions.DocumentState;
import t3.eldanex.gui.actions.QueryEditorHost;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.util.ToolItemToggleBinder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.CursorResult;
import app.utils.EditableTextBinding;
import app.utils.IndexSpecType;
import app.utils.MongoUtils;
import app.utils.Platform2;
import app.utils.ScanCallback;
import app.utils.TextUtils2;
import t3.utils.history.ActionLocation;
import t3.utils.history.BookmarkState;
import t3.utils.history.ToolbarMode;
import t3.utils.history.QueryController;
import t3.utils.history.TabType;
import t3.utils.queries.saved.history.HistoryDialogs;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.datefilter.JsonInputDialog;
import t3.utils.datefilter.JsonKeyUnquoter;
import t3.utils.datefilter.ParseException2;
import app.utils.docsview.DocsChangeListener;
import app.utils.docsview.DocsViewEvent;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.CursorSource;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.source2.SelectedDocumentsSource;
import t3.utils.export.gui.wizard.SingleSourceWizard;
import t3.utils.export.source.ExportFeatureFactory;
import t3.utils.export.source.ExportFeatures;
import t3.utils.editor.actions.CopyAction;
import t3.utils.editor.actions.CopyWholeQueryAction;
import t3.utils.editor.actions.CutAction;
import t3.utils.editor.actions.EditorAction;
import t3.utils.editor.actions.PasteAction;
import t3.utils.editor.actions.PasteWholeQueryAction;
import t3.utils.editor.actions.RedoAction;
import t3.utils.editor.actions.SelectAllAction;
import t3.utils.editor.actions.UndoAction;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.FormLayouts;
import app.utils.gui.TabKind;
import app.utils.gui.UndoManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.features.PolicyReader;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.uuid.DocumentConverter;
import app.utils.schema.MongoCompletionSource;
import app.utils.schema.QueryClause;
import app.utils.parser.tree.ExprParser;
import app.utils.parser.tree.FunctionContext;
import app.utils.parser.tree.QueryEvaluator;
import app.utils.parser.tree.SourceElementContext;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.mongo.query.MongoQueryAnalyzer;
import t3.utils.mongo.query.ParserFactory;
import t3.utils.mongo.query.ScriptStatement;
import app.utils.settings.AppProperties;
import t3.utils.settings.AiConfigStore;
import t3.utils.settings.EditorTextSettings;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutBinding;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutRegistry;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import t3.utils.nps.NpsSurveyManager;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.time.TaskScheduler;
import t3.utils.verify.NonNegativeIntVerifier;

/**
 * Base tab for a collection's find query. It owns the query, projection, sort, skip and limit
 * inputs plus the find options, runs the query into the results panel, and links the text to saved
 * queries, history and the per-collection default query. Subclasses supply updateView() and
 * executeQuery().
 */
public abstract class QueryTabBase extends QueryResultPanel implements QueryEditorHost, DocsChangeListener {

	/**
	 * Wraps the query box. It is null until createQueryInputs() runs, and setQueryText() uses it
	 * without a null check.
	 */
	protected EditableTextBinding queryTextBinding = null;
	/**
	 * Holds the last result that showResult() accepted, and is null until the first one arrives.
	 * The paging checks, export and onAddFieldDialog() read it.
	 */
	protected CursorResult currentResult = null;

	/**
	 * Null while the options panel is closed; setSkip() and getSkip() then work on pendingSkip
	 * instead. limitText follows the same rule with pendingLimit.
	 */
	protected StyledText skipText = null;
	/**
	 * Holds the skip text while skipText is disposed because the options panel is closed.
	 * getSkip() reads it then, and an empty string counts as 0.
	 */
	protected String pendingSkip = "";
	protected StyledText limitText = null;
	/**
	 * Same role for limit: getLimit() reads it, and it seeds limitText when the field is rebuilt.
	 */
	protected String pendingLimit = "";

	protected Label skipLabel;
	protected Label limitLabel;

	protected Composite queryBuilderPanel;
	protected Composite topPanel;
	protected ToolBar mainToolBar;

	protected ToolItem setDefaultItem;
	protected ToolItem queryHistoryItem;

	protected ToolItem cancelItem;
	protected ToolItem exportItem;
	protected ToolItem runItem;
	protected ToolItem saveQueryItem;
	protected ToolItem clearQueryItem;
	protected ToolItem openQueryInItem;
	protected ToolItem visualBuilderItem;
	protected ToolItem aiHelperItem;
	protected boolean autoSuggestEnabled;
	private Runnable autoSuggestToggle;
	protected ToolItem autoSuggestItem;

	/**
	 * Focus listeners and menu actions set this to TOP_LEVEL_TAB, and focusResults() sets it to
	 * RESULTS_TAB.
	 */
	public TabKind activeTabKind = TabKind.TOP_LEVEL_TAB;

	/**
	 * These stores are static, so every tab of this class shares one history, one bookmark
	 * registry and one default-query store.
	 */
	private static final QueryHistory historyStore = QueryHistory.getInstance();
	private static final ResourceRegistry bookmarkService = ResourceRegistry.secondary;
	/**
	 * Keyed by connection, database and collection, so each collection has at most one default
	 * query at a time.
	 */
	private static final QueryCache defaultQueryStore = new QueryCache();

	/**
	 * Snapshot of the query at the last run. runFindQuery compares projections against it, and
	 * refresh() compares query text against it.
	 */
	private SavedQuery lastExecutedQuery = new SavedQuery(null);

	/**
	 * True when the last find run changed the projection, in which case showResult() resets the
	 * columns. showPage() clears it because paging keeps the projection.
	 */
	private boolean queryChanged = false;
	/**
	 * Projection and sort text kept while their editors do not exist; "{}" until something is set.
	 */
	private String pendingProjection = "{}";
	private String pendingSort = "{}";
	private Label projectionLabel;
	private Label sortLabel;
	boolean queryBuilderShown;
	private ToolItem queryBuilderToggleItem;
	private ToolItem lastPageItem;
	private ToolItem addDocumentItem;
	private ToolItem viewDocumentItem;
	private ToolItem editDocumentItem;
	private ToolItem updateDialogItem;
	private ToolItem removeDialogItem;
	private ToolItem treeViewSearchItem;
	private Label statusLabel;
	private Composite queryRowPanel;
	private Composite optionsPanel;
	private Composite projectionRow;
	private Composite sortRow;
	private Composite skipRow;
	private Composite limitRow;
	private HistoryItem activeHistoryItem;

	/**
	 * Matches text that is a single brace-delimited block with only whitespace around it; DOTALL
	 * lets the block span lines. "  {a: 1}\n" matches, while "db.c.find({a: 1})" does not and is
	 * parsed as a script.
	 */
	private final Pattern jsonObjectPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);
	/**
	 * Tracks the loaded saved query and the dirty state. Its getItem() may return null or an item
	 * that is no longer stored, so callers check with isBookmarked() or a null test.
	 */
	private final DocumentState queryController;
	
	/**
	 * Builds the controller, places this tab into its tab item and registers the run shortcut. The
	 * widgets themselves are built by the create... methods.
	 */
	protected QueryTabBase(Composite parent, int SWTStyle, ToolContext toolContext,
			Connection3 connection, TabItem2 tabItem) {
		super(parent, SWTStyle, toolContext, connection, AppFeature.COLLECTION_TAB);
		queryController = new DocumentState(this, tabItem);
		
        tabItem.setControl(this);
        
		// The run shortcut fires only when this tab is the active content of the shell's execution
		// context, so several open collection tabs do not all run at once.
		ShortcutBinding shortcutBinding = ShortcutRegistry.INSTANCE.getShortcutTable()
		.forBinding(ShortcutAction2.COLLECTION_RUN_QUERY)
		.enabledWhen(unused -> {
			// getActiveTab() is used without a null check, so the binding assumes any host found
			// here always has an active tab.
			ExecutionContext executionContext = ExecutionContext.getHost(Display.getCurrent().getActiveShell());
			if (executionContext != null) {
				return this.equals(executionContext.getActiveTab().getContent());
			}
			return false;
		}).runOnMatch(()-> {
			// The survey is scheduled before the run. The bookmark telemetry comes after it, so it
			// compares the text just run with the loaded item.
			NpsSurveyManager.getInstance().scheduleSurveyIfNeeded();
			// A run from the shortcut always starts at page 0 with the current page size.
			runQuery(pageSize, 0);
			logBookmarkExecution();
	
		});
		// The binding lives in the shared shortcut table, so it is removed here; otherwise the
		// table would keep calling a disposed tab. The editor sessions are closed as well.
		this.addDisposeListener(disposeEvent -> {
			ShortcutRegistry.INSTANCE.getShortcutTable().unregister(shortcutBinding);
			// Only editors that opened a completion session have one to release. For the others
			// the session is null and is skipped.
			Stream.of(queryEditor, projectionEditor, sortEditor).forEach(queryHolder -> {
				if (queryHolder.session != null) {
					queryHolder.session.release();
				}
			});
		});
	}
	
	public ToolBar getMainToolBar() {
		return mainToolBar;
	}

	protected abstract void updateView();

	/**
	 * Opens the current query in a new aggregation editor ("Open query in..." menu).
	 */
	protected abstract void runQuery();

	/**
	 * Opens the current query in a new IntelliShell tab ("Open query in..." menu).
	 */
	protected abstract void openInIntelliShell();


	/**
	 * Copies every part of a saved query into the inputs, moves each caret to the end, then passes
	 * the item to applyQuery(). With the options panel closed, the setters fill the pending fields
	 * instead of widgets.
	 */
	protected void loadQuery(HistoryItem newValue, boolean toolbarRemovalRequested) {
		// Nothing is loaded unless isEditorHostClosing() returns true.
		if (!confirmClose()) return;

		// The item must be a SavedQuery; any other HistoryItem fails the cast.
		SavedQuery query = (SavedQuery) newValue;
		setQueryText(query.getQuery());
		setProjectionText(query.getProjection());
		setSortText(query.getSort());
		// Both setters turn 0 into an empty field, the same form clearQuery() leaves.
		setLimit(query.getLimit());
		setSkip(query.getSkip());
		setAllowDiskUse(query.isAllowDiskUse());
		// The collation is kept as JSON text in the saved query, as written by createSavedQuery(),
		// and is parsed back here.
		setCollation(MongoUtils.parseCollation(query.getCollation()));
		// The caret is moved with change tracking switched off, so the move is not seen by the
		// editor's change tracking. Editors that do not exist because the options panel is closed
		// are skipped.
		if (!SwtUtils.isEditorDisposed(queryEditor.getEditor())) {
			queryEditor.getEditor().setChangeTracking(false);
			moveCaretToEnd(queryEditor.getEditor().getViewer().getTextWidget());
			queryEditor.getEditor().setChangeTracking(true);
		}
		if (!SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
			projectionEditor.getEditor().setChangeTracking(false);
			moveCaretToEnd(projectionEditor.getEditor().getViewer().getTextWidget());
			projectionEditor.getEditor().setChangeTracking(true);
		}
		if (!SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
			sortEditor.getEditor().setChangeTracking(false);
			moveCaretToEnd(sortEditor.getEditor().getViewer().getTextWidget());
			sortEditor.getEditor().setChangeTracking(true);

		}
		// moveCaretToEnd ignores the null skip and limit fields of a closed options panel.
		moveCaretToEnd(limitText);
		moveCaretToEnd(skipText);
		// applyQuery() gets the original item and the removal flag. The toolbar is refreshed
		// afterwards, so it reflects the loaded values.
		applyQuery(query, toolbarRemovalRequested);
		updateToolbarState();
	}

	/**
	 * Focus goes to the query box first because its modify listener calls updateView() only while
	 * it holds focus. Loading afterwards therefore also refreshes the view.
	 */
	private void loadQueryAndFocus(SavedQuery item) {
		queryEditor.getEditor().getViewer().getTextWidget().setFocus();
		loadQuery(item, true);
	}

	/**
	 * Setting the selection to the text length puts the caret after the last character; for "{a:
	 * 1}" it goes to offset 6.
	 */
	private void moveCaretToEnd(StyledText styledText) {
		if (styledText != null) {
			styledText.setSelection(styledText.getText().length());
		}
	}

	public void showQueryHistory() {
		if(!AppInfo.requireFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) return;
		createHistoryDialog(true, Optional.empty()).open();
	}

	public void searchQueryHistory(String text) {
		// hasFeature takes no shell, so a missing feature makes this return without opening
		// anything. The Down-arrow handlers of the inputs call this method.
		if(!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) return;
		createHistoryDialog(true, Optional.of(text)).open();
	}

	/**
	 * The history flag picks HISTORY or BOOKMARK mode. The callbacks do one of three things: load
	 * an item (focusing the query box first, for the same updateView() reason as
	 * loadQueryAndFocus), load it and make it the collection default, or open the save dialog, for
	 * SavedQuery items only.
	 */
	private QueryController createHistoryDialog(boolean history, Optional<String> searchText) {
		return new QueryController(getShell(),
				TabType.COLLECTION_TAB,
				history ? ToolbarMode.HISTORY : ToolbarMode.BOOKMARK,
				searchText,
				historyStore, bookmarkService, (item, replace) -> {
					queryEditor.getEditor().getViewer().getTextWidget().setFocus();
					loadQuery((HistoryItem) item, (Boolean) replace);
					updateView();
				}, (item, replace) -> {
					loadQuery((HistoryItem) item, (Boolean) replace);
					// The default is built from the inputs after loading, so it holds the loaded
					// item's values.
					setDefaultQuery();
				}, (location, savedQuery) -> {
					if (savedQuery instanceof SavedQuery){
						// false means the dialog opens for a new save rather than an edit.
						openSaveDialog((SavedQuery)savedQuery, false, (ActionLocation) location );
						return;
					}
				});
	}

	@Override
	public DocumentState getController() {
		return queryController;
	}

	@Override
	public BreadcrumbHeader getEditorHost() {
		// The host returned is the data grid's breadcrumb header, not this tab.
		return dataGrid;
	}

	/**
	 * With editBookmark true, the given bookmark is overwritten in place with the current inputs.
	 * With false, the save dialog opens, seeded from the bookmark.
	 */
	public void saveBookmark(SavedQuery bookmark, boolean editBookmark) {
		if (editBookmark) {
			updateBookmark(bookmark, createSavedQuery(), ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
		} else {
			openSaveDialog(bookmark, false, ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
		}
	}

	/**
	 * The edited query takes the stored bookmark's id, folder and name, so applyEdit replaces that
	 * bookmark instead of adding one. Its target is repointed to this tab's connection, database
	 * and collection. Telemetry records the save status, which is also the return value.
	 */
	private boolean updateBookmark(SavedQuery currentSession, SavedQuery modifiedSession,
					 ActionLocation saveDialogLocation) {

		modifiedSession.setId(currentSession.getId());
		modifiedSession.setFolderId(currentSession.getFolderId());
		modifiedSession.setName(currentSession.getName());
		modifiedSession.setTarget(new CollectionRef(getConnection().getInfoUuid(), getDbName(), getCollectionName()));
		// The timestamp is renewed on every edit, not kept from the stored bookmark.
		modifiedSession.setTimestamp(Instant.now());
		BookmarkState saveStatus = bookmarkService.applyEdit(currentSession, modifiedSession);
		TelemetryLogger.INSTANCE.logBookmarkEdited(TabType.COLLECTION_TAB,
				saveDialogLocation, saveStatus);
		// applyQuery() runs with the edited query, so from here the tab works with it rather than
		// with the stored instance.
		applyQuery(modifiedSession, true);
		NoticeManager.instance.showNotice(getShell(), NoticeType.INFO, modifiedSession.getDisplayName()
				+ " has been successfully updated.");

		return saveStatus.isSaved();
	}

	/**
	 * Returns the dialog's result. On save, the callback applies the stored item to this tab, and
	 * the target given is this tab's connection, database and collection.
	 */
	private boolean openSaveDialog(SavedQuery bookmark, boolean editBookmark, ActionLocation saveLocation) {
		// The dialog works on a new SavedQuery built from the bookmark's document, not on the
		// instance passed in.
		SavedQuery savedQuery = SavedQuery.fromMap(bookmark.toMap2(), new AtomicBoolean());
		return SaveQueryDialog.showSaveDialog(getShell(), savedQuery, editBookmark, saveLocation, TabType.COLLECTION_TAB,
				(item, update) -> applyQuery((HistoryItem) item, (Boolean) update), new CollectionRef(getConnection().getInfoUuid(), getDbName(), getCollectionName()));
	}

	/**
	 * Each popup menu belongs to the shell, so each gets a dispose listener on this tab to go away
	 * with it. Toolbar order is run, then save/load/history, then set default, then open in, with
	 * 4 px spacers between groups.
	 */
	protected void createQueryArea(Composite parent) {
		// Two columns: the main toolbar grabs the spare width, and the query builder toolbar takes
		// only what it needs.
		topPanel = new Composite(parent, SWT.NONE);
		topPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		topPanel.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(8, 5).spacing(10, 0).build());
		// The menus are created before the buttons, because each button receives its menu as an
		// argument.
		Menu runMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> runMenu.dispose());
		SwtUtils.attachMenuToComposite(parent, runMenu);
		addRunMenuItems(runMenu);

		Menu setDefaultMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> setDefaultMenu.dispose());
		SwtUtils.attachMenuToComposite(parent, setDefaultMenu);
		addDefaultQueryMenuItems(setDefaultMenu);

		Menu toolMenu = createToolMenu(parent);

		Menu openQueryInMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> openQueryInMenu.dispose());
		SwtUtils.attachMenuToComposite(parent, openQueryInMenu);
		addEditorMenuItems(openQueryInMenu);

		mainToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(topPanel);
		mainToolBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// The call order here sets the left-to-right order of the buttons on the toolbar.
		addRunButton(runMenu);
		SwtUtils.createSpacerToolItem(mainToolBar, 4);
		addSaveButtons(toolMenu);
		SwtUtils.createSpacerToolItem(mainToolBar, 4);
		addSetDefaultButton(setDefaultMenu);
		SwtUtils.createSpacerToolItem(mainToolBar, 4);
		addOpenInButton(openQueryInMenu);
		
		queryBuilderToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(topPanel);
		queryBuilderToolBar.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		// The AI helper is added first, so when present it sits to the left of the visual builder.
		addAiHelperButton();
		addVisualBuilderButton();

	}

	private void addRunMenuItems(Menu runMenu) {
		MenuItem runItemMenu = new MenuItem(runMenu, SWT.PUSH);
		runItemMenu.setText("Run \"find(...)\"");
		runItemMenu.setImage(IconRegistry2.getIcon(GuiIcon.Run));
		runItemMenu.addSelectionListener(new ShowTabAdapter(this));
	
		// The find run is the menu's default item.
		runMenu.setDefaultItem(runItemMenu);
		ActionMenuItem per50 = new ActionMenuItem(runMenu, SWT.PUSH);
		per50.setText("Run \"findOne(...)\"");
		per50.applyBlankImage();
		per50.addSelectionListener(new ReloadTabAdapter(this));
		ActionMenuItem per500 = new ActionMenuItem(runMenu, SWT.PUSH);
		per500.setText("Run \"count(...)\"");
		per500.applyBlankImage();
		per500.addSelectionListener(new TopLevelTabListener(this));
	
		new MenuItem(runMenu, SWT.SEPARATOR);
	}

	private void addDefaultQueryMenuItems(Menu setDefaultMenu) {
		MenuItem setDefaultMenuItem = new MenuItem(setDefaultMenu, SWT.NONE);
		setDefaultMenuItem.setText("Set default query");
		setDefaultMenuItem.addSelectionListener(new ShowTabAndSelectAdapter(this));

		MenuItem clearDefaultItem = new MenuItem(setDefaultMenu, SWT.NONE);
		clearDefaultItem.setText("Clear default query");
		clearDefaultItem.addSelectionListener(new ShowAllListener(this));

		MenuItem restoreDefaultItem = new MenuItem(setDefaultMenu, SWT.NONE);
		restoreDefaultItem.setText("Restore default query");
		restoreDefaultItem.addSelectionListener(new RestoreDefaultListener(this));
	}

	private void addEditorMenuItems(Menu openQueryInMenu) {
		MenuItem aggregationItem = new MenuItem(openQueryInMenu, SWT.NONE);
		aggregationItem.setText("Aggregation Editor");
		aggregationItem.setImage(IconRegistry2.getIcon(GuiIcon.Aggregation));
		aggregationItem.addSelectionListener(new OpenInAggregationListener(this));

		MenuItem intelliShellItem = new MenuItem(openQueryInMenu, SWT.NONE);
		intelliShellItem.setImage(IconRegistry2.getIcon(GuiIcon.IntelliShell));
		intelliShellItem.setText("IntelliShell");
		intelliShellItem.addSelectionListener(new OpenInIntelliShellListener(this));
	}

	/**
	 * Always returns a new menu, which the dispose listener ties to this tab's lifetime.
	 */
	@NotNull
	private Menu createToolMenu(Composite parent) {
		Menu toolMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> toolMenu.dispose());
		SwtUtils.attachMenuToComposite(parent, toolMenu);
		toolMenu.addMenuListener(new SaveQueryMenuListener(this, toolMenu));
		return toolMenu;
	}

	private void addSetDefaultButton(Menu setDefaultMenu) {
		setDefaultItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
		setDefaultItem.setImage(IconRegistry2.getIcon(GuiIcon.SetDefault));
		setDefaultItem.setText("Set default query");
		setDefaultItem.setToolTipText("Set default query");
		setDefaultItem.addSelectionListener(new OptionsMenuListener(this, setDefaultMenu));
	}

	private void addRunButton(Menu runMenu) {

		runItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
		runItem.setText("Run");
		// All component ids in this class are stored under this one data key.
		runItem.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RUN_BUTTON");
		runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
		ShortcutBinder.bindToolTipWithShortcut(runItem, "Run Query",
				ShortcutAction2.COLLECTION_RUN_QUERY, "");
		// A DROP_DOWN item. The listener receives runMenu so that it can show it.
		runItem.addSelectionListener(new ViewMenuListener(this, runMenu));
	}


	private void addSaveButtons(Menu toolMenu) {

		// Without this feature, saveQueryItem and queryHistoryItem stay null.
		if (AppInfo.isFeatureAllowed(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			
			SwtUtils.createSpacerToolItem(mainToolBar, 4);
			// Clicking the item shows bookmarks. Picking one loads it through loadQueryAndFocus(),
			// so the view refreshes as well.
			new LoadFileItem(mainToolBar, bookmarkService,
					this::showBookmarks, item -> loadQueryAndFocus((SavedQuery) item));

			saveQueryItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
			saveQueryItem.setText("Save query");
			saveQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
			ShortcutBinder.setToolTipShortcutDefault(saveQueryItem, "Save the current query",
					ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY);
			saveQueryItem.addSelectionListener(new ContextMenuAdapter(this, toolMenu));

			SwtUtils.createSpacerToolItem(mainToolBar, 4);

			queryHistoryItem = new ToolItem(mainToolBar, SWT.PUSH);
			queryHistoryItem.setImage(IconRegistry2.getIcon(GuiIcon.History));
			queryHistoryItem.setText("Query history");
			queryHistoryItem.setToolTipText("Search query history");
			queryHistoryItem.addSelectionListener(new ShowQueryHistoryListener(this));
		}
	}

	private void addOpenInButton(Menu openQueryInMenu) {
		openQueryInItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
		openQueryInItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenQueryIn));
		openQueryInItem.setText("Open query in...");
		openQueryInItem.setToolTipText("Open query in...");
		openQueryInItem.addSelectionListener(new ShowMenuAtButtonAdapter(this, openQueryInMenu));
	}

	private void addVisualBuilderButton() {

		visualBuilderItem = new ToolItem(queryBuilderToolBar, SWT.CHECK);
		visualBuilderItem.setImage(IconRegistry2.getIcon(GuiIcon.VisualQueryBuilder));
		ShortcutBinder.setToolTipShortcutDefault(visualBuilderItem, "Toggle visual query builder",
				ShortcutAction2.MAIN_MENU_COLLECTION_TOGGLE_VQB);
		visualBuilderItem.setText("Visual Query Builder");
		visualBuilderItem.addSelectionListener(new ClearFilterListener(this));
	}

	private void addAiHelperButton() {

		// Only CollectionTab tabs with the feature get this button; elsewhere aiHelperItem stays
		// null.
		if(AppInfo.isFeatureAllowed(AppFeature.AI_HELPER) && this instanceof CollectionTab) {
			aiHelperItem = new ToolItem(queryBuilderToolBar, SWT.CHECK);
			aiHelperItem.setImage(AiConfigStore
					.getInstance().isAiHelperEnabled() ? IconRegistry2.getIcon(GuiIcon.AiHelper)
					: IconRegistry2.getIcon(GuiIcon.AiHelperDisabled));
			aiHelperItem.setText("AI Helper");
			aiHelperItem.addSelectionListener(new ClearAdapter(this));
			// The policy check runs before the listener is registered, so the enabled state and
			// tooltip are settled first.
			this.configureAiHelperButton();
			
			this.registerAiHelperListener();
		}

	}

	private void registerAiHelperListener() {
	
		 // The listener sits on the shared store and can fire after this tab's widgets are gone,
		 // hence the disposal check. Exceptions are logged rather than thrown back into the store.
		 AiConfigStore.getInstance()
					.addPropertyListener("aiHelperEnabled", event -> {
						try {
							if (!SwtUtils.isWidgetDisposedOrNull(this.aiHelperItem)) {
								this.aiHelperItem.setImage(getImage());
							}
						} catch (Exception e) {
							Logger.error("Exception during execution of property change listener of AISettingsStore");
							Logger.error(e);
						}
					});
	}

	/**
	 * Picks the icon from the store's current flag. The method is static because it reads no tab
	 * state.
	 */
	private static Image getImage() {
		return AiConfigStore
				.getInstance().isAiHelperEnabled() ? IconRegistry2.getIcon(GuiIcon.AiHelper)
				: IconRegistry2.getIcon(GuiIcon.AiHelperDisabled);
	}

	private void configureAiHelperButton() {
		
		// When the organization policy disables the helper, the button is disabled and the
		// shortcut tooltip is replaced.
		if(PolicyReader.isAiHelperConfigurationDisabled()) {
			this.aiHelperItem.setEnabled(false);
			this.aiHelperItem.setToolTipText("AI Helper has been disabled in your organization.");
		}  else {
			ShortcutBinder.setToolTipShortcutDefault(this.aiHelperItem, "Toggle AI Helper",
				ShortcutAction2.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER);
		}
	}


	/**
	 * false selects BOOKMARK mode in createHistoryDialog().
	 */
	public void showBookmarks() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) return;
		createHistoryDialog(false, Optional.empty()).open();
	}

	/** QueryEditorHost's name for opening the saved queries browser. */
	@Override
	public void notifyChanged() {
		showBookmarks();
	}

	@Override
	public boolean saveQuery() {
		if(!AppInfo.requireFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) return false;

		// Saves started here are recorded with QUERY_SAVE_BUTTON as their location.
		return saveQuery(ActionLocation.QUERY_SAVE_BUTTON);
	}

	@Override
	public boolean saveQuery(ActionLocation location) {
		SavedQuery newBookmark = createSavedQuery();
		// The query box is rewritten with the snapshot's query text, which is trimmed and passed
		// through transformQueryText().
		queryTextBinding.setText(newBookmark.getQuery());
		// This may be null, or an item no longer in the registry; isBookmarked() covers both
		// cases.
		SavedQuery oldBookmark = (SavedQuery) queryController.getItem();


		boolean bookmarkSaved;

		// For an existing bookmark the user chooses: SAVE overwrites it, CANCEL saves nothing, and
		// any other answer saves a new bookmark through the dialog.
		if (isBookmarked(oldBookmark)) {
			switch (HistoryDialogs.confirm(getShell(),
					oldBookmark.getDisplayName(), SavedQuery.queryTypeNames())) {
				case SAVE:
					bookmarkSaved = updateBookmark(oldBookmark, newBookmark, location);
					break;
				case CANCEL:
					bookmarkSaved = false;
					break;
				default:
					bookmarkSaved = openSaveDialog(newBookmark, false, location);
			}
		}  else {
			bookmarkSaved = openSaveDialog(newBookmark, false, location);
		}

		return bookmarkSaved;
	}

	/**
	 * A null query, or an id not found in the bookmark registry, gives false.
	 */
	public boolean isBookmarked(SavedQuery savedQuery) {
		return savedQuery != null && (bookmarkService.contains(savedQuery.getId()));
	}

	@Override
	public boolean saveQueryAs() {
		if(!AppInfo.requireFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) return false;

		SavedQuery newQuery = createSavedQuery();
		SavedQuery oldQuery = (SavedQuery) queryController.getItem();
		// Save As pre-fills folder and name from a stored bookmark and tells the dialog it is
		// editing one.
		if (isBookmarked(oldQuery)) {
			newQuery.setFolderId(oldQuery.getFolderId());
			newQuery.setName(oldQuery.getName());
		}

		// isBookmarked() is asked again for the dialog's edit flag and gives the same answer as
		// above.
		return openSaveDialog(newQuery, isBookmarked(oldQuery), ActionLocation.QUERY_SAVE_AS_BUTTON);
	}

	final void logBookmarkExecution() {

		// Runs only when an item is loaded, and records whether the query being run differs from
		// it.
		SavedQuery oldQuery = (SavedQuery) queryController.getItem();
		if (oldQuery != null ) {
			// The flag passed is true when the current inputs no longer match the loaded item.
			TelemetryLogger.INSTANCE.logBookmarkExecuted(TabType.COLLECTION_TAB.getTabName(),
					!oldQuery.sameTextAs(createSavedQuery()));
		}

	}

	private void pasteQueryFromClipboard() {
		// Pasting needs the collection tab feature, not the saved-queries feature.
		if (!AppInfo.requireFeature(this.getShell(), AppFeature.COLLECTION_TAB)) {
			return;
		}
		Object query = Clipboard2.getRawText();
		// Clipboard content that is not text is ignored.
		if (!(query instanceof String)) {
			return;
		}

		String clipboard = (String) query;
		// Parse errors on plain JSON, and any other failure, end in an error dialog. The view is
		// refreshed either way.
		try {
			applyQueryScript(clipboard);
		} catch (Exception e) {
			new ErrorDialog(getShell(), "Collection View Query Script Error",
					"Failed to paste query\n\n" + e.getMessage(),
					clipboard).open();
		}

		this.updateView();
	}

	private void applyQueryScript(String clipboard) throws ParseException2 {

		// Plain JSON goes into the query box only after it parses; a ParseException2 leaves the
		// box unchanged and reaches the caller. Anything else is read as a shell script.
		if (!jsonObjectPattern.matcher(clipboard).matches()) {
			List<ScriptStatement> collected = new ArrayList<>();
			SourceElementContext root = null;

			FunctionContext statement = new ExprParser(clipboard).getParser();
			QueryEvaluator queryEvaluator = new NestedDepthCollectorWithPanel(this, clipboard, collected);
			// After the walk, collected holds the statements and getErrors() holds any syntax
			// errors; both are read below.
			ParseTreeWalker.DEFAULT.walk(queryEvaluator, statement.program());
			// On syntax errors the ".find(" fallback is tried first; the error dialog appears only
			// if it returns false.
			if (queryEvaluator.getErrors().size() > 0) {
				if (tryLegacyFindSyntax(clipboard)) {
					return;
				}
				new ErrorDialog(getShell(), "Collection View Query Script Error",
						"Failed to paste query\n\nSyntax Error:\n" +
								String.join("\n", queryEvaluator.getErrors()), clipboard).open();
				return;
			}

			// Only the first find statement is used; other statements are ignored.
			for (ScriptStatement script : collected) {
				SourceElementContext tree = script.getStatement();
				if (MongoQueryAnalyzer.isFind(tree)) {
					root = tree;
					break;
				}
			}

			// If there is no find statement, or building the criteria fails, the paste changes
			// nothing and shows no message.
			if (root == null) {
				return;
			}

			FindQuery criteria = buildCriteria(root);

			if (criteria == null) {
				return;
			}

			// All inputs are set together here; applyCriteria() decides which ones keep their old
			// value.
			applyCriteria(criteria);
		} else {
			ExtendedJsonParser parser = new ExtendedJsonParser();
			// The parse only validates the text. Its result is discarded, and the clipboard text
			// itself becomes the query.
			parser.parseSimple(clipboard, true);
			setQueryText(clipboard);
		}
	}

	protected void customizeQueryArea() {
	}

	protected void resetQueryArea() {
	}


	// Takes the first balanced {...} after ".find(" and retries the paste with it converted to plain JSON.
	private boolean tryLegacyFindSyntax(String cleaned) {
		final String legacyMarker = ".find(";
		if (!cleaned.contains(legacyMarker)) return false;

		// Example: for "db.c.find({a: {b: 1}}).limit(2)" the scan starts at index 10. The nested
		// brace at 14 pushes and the braces at 19 and 20 pop, the empty stack is seen at i = 21,
		// and findJson is "{a: {b: 1}}" (the end index is exclusive).
		int cursorOffset = cleaned.indexOf(legacyMarker) + legacyMarker.length();
		int endCursorOffset = cleaned.length() - 1;
		Deque<Character> queue = new LinkedList<>();
		while (cleaned.charAt(cursorOffset) != '{') cursorOffset++;

		if ('{' == cleaned.charAt(cursorOffset)) {
			queue.addFirst(cleaned.charAt(cursorOffset));
		}
		for (int i = cursorOffset + 1; i < cleaned.length(); i++) {
			// The emptiness check runs at the start of the next iteration, so endCursorOffset
			// lands one past the closing brace.
			if (queue.isEmpty() && i > cursorOffset) {
				endCursorOffset = i;
				break;
			}
			char current = cleaned.charAt(i);

			// Only '{' is ever pushed, so a '}' pops whenever the stack is not empty. A '}'
			// arriving with an empty stack is ignored.
			if (current == '{') {
				queue.addFirst(current);
			} else if (!queue.isEmpty() && queue.peekFirst() == '{' && current == '}') {
				queue.removeFirst();
			}
		}

		String findJson = cleaned.substring(cursorOffset, endCursorOffset);
		ExtendedJsonParser parser = new ExtendedJsonParser();
		try {
			// Every occurrence of the extracted block is replaced by its converted JSON, and the
			// whole script is parsed again, so skip, limit, sort and the other parts still come
			// from the script.
			String newClipboard = cleaned.replace(findJson, DocumentConverter.toDocument(parser.parseWithOptions(findJson, false, true))
					.toJson());
			// Without this check, an unchanged script would come back here through
			// applyQueryScript() and recurse without end.
			if (newClipboard.equals(cleaned)) {
				return false;
			}
			applyQueryScript(newClipboard);
			// This runs after the re-parse, so the query box ends up holding the block as typed
			// rather than the converted JSON.
			setQueryText(findJson);
		} catch (ParseException2 parseError) {
			// For this message the dialog is shown here, and true is returned so the caller does
			// not show a second one. Other parse errors return false and leave the caller to show
			// its syntax error dialog.
			if (parseError.getMessage().contains("Unrecognized / incorrect hashtag - ")) {
				new ErrorDialog(getShell(), "Collection View Query Script Error",
						"Failed to recognize query\n\n " +
								parseError.getMessage(), cleaned).open();
				return true;
			}
			return false;
		}

		return true;
	}

	private void applyCriteria(FindQuery criteria) {
		// Keys listed in criteria.getNames() come back unquoted.
		setQueryText(JsonKeyUnquoter.unquoteKeys(criteria.getQueryString(), criteria.getNames()));
		// Projection and sort are replaced only when the script sets them. Skip, limit,
		// allowDiskUse and collation are always overwritten, and a 0 becomes an empty field.
		if (criteria.hasProjection()) {
			setProjectionText(MongoUtils.toShellJson(criteria.getProjection()));
		}
		if (criteria.hasSort()) {
			setSortText(MongoUtils.toShellJson(criteria.getSort()));
		}
		setSkip(criteria.getSkip());
		setLimit(criteria.getLimit());
		setAllowDiskUse(criteria.isAllowDiskUse());
		setCollation(criteria.getCollation());
	}

	/**
	 * Returns null when the find statement cannot be turned into a query. The caller then leaves
	 * every input unchanged and shows no message.
	 */
	private FindQuery buildCriteria(SourceElementContext root) {
		MongoQueryAnalyzer queryAnalyzer = new MongoQueryAnalyzer();

		ParserFactory creator = queryAnalyzer.analyze(root);
		try {
			return (FindQuery) creator.create();
		} catch (ParseException2 parseError) {
			return null;
		}
	}

	protected void createQueryBuilderPanel(Composite parent) {
		queryBuilderPanel = new Composite(parent, SWT.NONE);
		queryBuilderPanel.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false)
				.build());
		// Four columns: the query label row takes one, the editor row spans three, and the options
		// panel spans all four.
		queryBuilderPanel.setLayout(GridLayoutBuilder.create().columns(4)
				.equalWidthColumns(false).marginSize(8, 5).spacing(2, 5)
				.build());
		createQueryInputs();

		// Laid out here so that queryRowPanel has a real size, which the options panel labels copy
		// for their width.
		layout();

	}

	protected void createQueryInputs() {
		queryRowPanel = new Composite(queryBuilderPanel, SWT.NONE);
		queryRowPanel.setLayout(FormLayouts.createGridLayout(2));
		Label queryLabel = new Label(queryRowPanel, SWT.NONE);
		queryLabel.setText("Query");

		// Only read here; the options panel itself is built by setQueryBuilderVisible().
		queryBuilderShown = AppProperties.getInstance().isShowProjectionSort();
		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(queryRowPanel);
		toolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

		queryBuilderToggleItem = new ToolItem(toolbar, SWT.PUSH);
		queryBuilderToggleItem.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
		queryBuilderToggleItem.setToolTipText("Shows/Hides the projection, sort, skip, and limit options of the query");
		queryBuilderToggleItem.addSelectionListener(new ToggleListener(this));

		Composite queryUpperRow = new Composite(queryBuilderPanel, SWT.NONE);
		queryUpperRow.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false)
				.build());
		queryUpperRow.setLayout(FormLayouts.createGridLayout(2));
		
		autoSuggestEnabled = AppProperties.getInstance().isAutoActivationStatusOnCollectionTab();

		// setQueryBuilderVisible() never disposes the query editor; only the projection and sort
		// editors come and go with the options panel.
		queryEditor.setEditor(createEditor(queryUpperRow, "{}"));
		setupAutoCompletion(queryEditor);
		queryTextBinding = new EditableTextBinding(queryEditor.getEditor().getViewer().getTextWidget());
		// This listener only refreshes toolbar state. The one added below also marks the document
		// dirty and refreshes the view while the box has focus.
		queryTextBinding.addModifyListener(createModifyListener());
		queryEditor.getEditor().getViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_QUERY_BOX");
		// The same documentListener instance is added to the query, projection and sort editors.
		queryEditor.getEditor().getDocument().addDocumentListener(documentListener);

		queryEditor.getEditor().getViewer().getTextWidget().addFocusListener(new TabFocusListener(this));
		// A multi-line StyledText takes Tab as input by default; setting doit makes Tab and
		// Shift+Tab move focus instead. The other inputs do the same.
		queryEditor.getEditor().getViewer().getTextWidget().addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				e.doit = true;
			}
		});

		queryTextBinding.addModifyListener((ModifyListener) e -> {
			onQueryEdited();
			if (queryEditor.getEditor().getViewer().getTextWidget().isFocusControl()) {
				updateView();
			}
		});
		queryEditor.getEditor().getViewer().getTextWidget().setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1)
				.grab(true, true).build());

		ToolBar multiRowToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(queryUpperRow);
		multiRowToolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		
		autoSuggestItem = new ToolItem(multiRowToolbar, SWT.CHECK);
		autoSuggestItem.setImage(IconRegistry2.getIcon(GuiIcon.AutoSuggest));
		autoSuggestItem.setToolTipText("Auto-suggest hints as you type");
		// The returned runnable syncs the button with autoSuggestEnabled. It is run once now and
		// again after each change of the flag.
		autoSuggestToggle = ToolItemToggleBinder.bind(autoSuggestItem, () -> autoSuggestEnabled);
		autoSuggestToggle.run();
		autoSuggestItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> toggleAutoSuggest()));
		

		multiLineEditorItem = new ToolItem(multiRowToolbar, SWT.PUSH);
		multiLineEditorItem.setImage(IconRegistry2.getIcon(GuiIcon.MultiLineEditor));
		multiLineEditorItem.setToolTipText("Open multi-line query editor");
		multiLineEditorItem.addSelectionListener(new ResetListener(this));

		queryOptionsItem = new ToolItem(multiRowToolbar, SWT.PUSH);
		queryOptionsItem.setImage(IconRegistry2.getIcon(GuiIcon.FindQueryOptions));
		queryOptionsItem.setToolTipText("Query Options (available only for servers 4.4 and higher)");
		queryOptionsItem.addSelectionListener(new OpenQueryOptionsListener(this));
		// Also called through refreshQueryOptions().
		updateQueryOptionsEnabled();

		SwtUtils.createSpacerToolItem(multiRowToolbar, 10);


		clearQueryItem = new ToolItem(multiRowToolbar, SWT.PUSH);
		clearQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Broom));
		clearQueryItem.setToolTipText("Clear query");
		clearQueryItem.addSelectionListener(new ApplyListener(this));
	}

	private void onQueryEdited() {
		queryController.markDirty();
		updateToolbarState();
	}

	/**
	 * Brings the tool bar in line with the inputs after they change: "Clear query" is enabled only
	 * while query, projection, sort, skip, limit or the find options differ from an empty query.
	 */
	protected void updateToolbarState() {
		// This is called by setters that can run before the query inputs exist. It returns early
		// while clearQueryItem, the last item created in createQueryInputs(), is missing.
		if (SwtUtils.isWidgetDisposedOrNull(clearQueryItem)) return;

		boolean empty = TextUtils2.isEmptyJson(getQueryText())
				&& TextUtils2.isEmptyJson(getProjectionText())
				&& TextUtils2.isEmptyJson(getSortText())
				&& getSkip() == 0
				&& getLimit() == 0
				&& !isAllowDiskUse()
				&& getCollation() == null;
		clearQueryItem.setEnabled(!empty);
	}

	private void updateQueryOptionsEnabled() {

		if (SwtUtils.isWidgetDisposedOrNull(queryOptionsItem)) return;

		Connection3 connection = getConnection();
		if (connection == null) {
			queryOptionsItem.setEnabled(false);
		} else {
			// Query options need server 4.4 or later; with no connection they stay disabled.
			queryOptionsItem.setEnabled(connection.isEffectiveVersionOrLater(ServerVersion.ofMajorMinor(4, 4)));
		}
	}

	/**
	 * Each text widget gets its own ShortcutTable, so these shortcuts act only on that widget.
	 */
	private Menu createContextMenu(StyledText text) {
		ShortcutTable shortcutTable = new ShortcutTable();

		Menu contextMenu = new Menu(getShell(), SWT.POP_UP);
		SwtUtils.attachMenuToComposite(getParent(), contextMenu);

		CopyAction copyAction = new CopyAction(text);
		ActionMenuItem copyItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addMenuAction(copyAction, copyItem, shortcutTable, true);

		CopyWholeQueryAction copyWholeQuery = new CopyWholeQueryAction(this::copyQueryToClipboard);
		ActionMenuItem copyWholeQueryItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addMenuAction(copyWholeQuery, copyWholeQueryItem, shortcutTable, true);

		PasteAction pasteAction = new PasteAction(text);
		ActionMenuItem pasteItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addMenuAction(pasteAction, pasteItem, shortcutTable, true);

		PasteWholeQueryAction pasteWholeQueryAction = new PasteWholeQueryAction(this::pasteQueryFromClipboard);
		ActionMenuItem pasteWholeQueryItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addMenuAction(pasteWholeQueryAction, pasteWholeQueryItem, shortcutTable, true);

		CutAction cutAction = new CutAction(text);
		ActionMenuItem cutItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addMenuAction(cutAction, cutItem, shortcutTable, true);

		SelectAllAction selectAllAction = new SelectAllAction(text);
		ActionMenuItem selectAllItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addMenuAction(selectAllAction, selectAllItem, shortcutTable, true);

		UndoAction undoAction = new UndoAction(text);
		ActionMenuItem undoItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		// Undo and redo register no trigger in this table; the actions above do.
		addMenuAction(undoAction, undoItem, shortcutTable, false);

		RedoAction redoAction = new RedoAction(text);
		ActionMenuItem redoItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addMenuAction(redoAction, redoItem, shortcutTable, false);

		// The enabler gets every item whose state depends on the text and is notified whenever the
		// menu opens.
		QueryMenuEnabler queryMenuEnabler = new QueryMenuEnabler(this, pasteItem, copyItem, text, cutItem,
				undoItem, redoItem, selectAllItem);

		contextMenu.addMenuListener(queryMenuEnabler);

		// Keys typed in this text are checked against its own table, so these shortcuts fire only
		// in this widget.
		ShortcutListeners.attachVerifyKeyListeners(text, shortcutTable);

		return contextMenu;
	}

	private void addMenuAction(EditorAction action,
			ActionMenuItem actionItem,
			ShortcutTable shortcutTable,
			boolean registerShortcut) {

		actionItem.setText(action.getDescription());
		if (action.getIcon() != null) {
			actionItem.setImage(IconRegistry2.getIcon(action.getIcon()));
		}
		actionItem.addSelectionListener(new ActionAdapter(this, action));
		if (registerShortcut) {
			shortcutTable.forBinding(action.getShortcut())
					.runOnMatch(() -> action.execute());
		}
		// The accelerator is bound for every action, even those that registered no trigger in the
		// table above.
		ShortcutBinder.bindWidgetAccelerator(actionItem, action.getShortcut(), shortcutTable);
	}

	/**
	 * Each input goes back to its value in a new tab: "{}" for the three editors, empty skip and
	 * limit fields, and no find options.
	 */
	final void clearQuery() {
		setQueryText("{}");
		setProjectionText("{}");
		setSortText("{}");
		// A 0 clears the limit and skip fields.
		setLimit(0);
		setSkip(0);
		setAllowDiskUse(false);
		setCollation((Collation) null);

		// The setters refresh the view only while the query box has focus, so focus is set and
		// updateView() is called explicitly.
		queryEditor.getEditor().getViewer().getTextWidget().setFocus();
		updateView();
	}

	/**
	 * When shown, the options panel is built only if the projection editor does not exist yet, so
	 * repeated calls do not add a second panel. When closed, each input's text is copied into its
	 * pending field before the widget is disposed, so the getters and a later rebuild keep the
	 * values.
	 */
	public void setQueryBuilderVisible(boolean toggled) {
		queryBuilderShown = toggled;
		if (queryBuilderShown) {
			queryBuilderToggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
		} else {
			queryBuilderToggleItem.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
		}
		if (toggled && SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
			optionsPanel = new Composite(queryBuilderPanel, SWT.NONE);
			optionsPanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
					.columns(2)
					.equalWidthColumns(true)
					.margins(0, 0, 2, 3)
					.spacing(10, 7)
					.build());
			optionsPanel.setLayoutData(LayoutDataBuilder.createDefault()
					.span(4, 1)
					.grab(true, false)
					.build());

			projectionRow = new Composite(optionsPanel, SWT.NONE);
			projectionRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
					.columns(2)
					.spacing(0, 0)
					.build());
			projectionRow.setLayoutData(LayoutDataBuilder.createDefault()
					.grab(true, false)
					.build());
			projectionLabel = new Label(projectionRow, SWT.NONE);
			projectionLabel.setText("Projection");
			// The label width is the query label panel's width plus 2, so these labels line up
			// with "Query". This relies on queryRowPanel already having a size.
			projectionLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER)
					.size(queryRowPanel.getSize().x + 2, -1).build());

			// The rebuilt editors start from the pending text, so values survive closing and
			// reopening the panel. The sort editor below does the same.
			projectionEditor.setEditor(createEditor(projectionRow, pendingProjection));
			setupAutoCompletion(projectionEditor);
			projectionEditor.getEditor().getViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_PROJECTION_BOX");
			projectionEditor.getEditor().getViewer().getTextWidget()
					.setLayoutData(LayoutDataBuilder.create()
							.alignment(SWT.FILL, SWT.CENTER)
							.grab(true, false).build());
			projectionEditor.getEditor().getDocument().addDocumentListener(documentListener);

			projectionEditor.getEditor().getViewer().getTextWidget().addFocusListener(new FocusShowTabAdapter(this));
			projectionEditor.getEditor().getViewer().getTextWidget().addModifyListener(e -> {
				onQueryEdited();
				if (projectionEditor.getEditor().getViewer().getTextWidget().isFocusControl()) {
					updateView();
				}
			});
			projectionEditor.getEditor().getViewer().getTextWidget().addTraverseListener(e -> {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			});

			sortRow = new Composite(optionsPanel, SWT.NONE);
			sortRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
					.columns(3)
					.build());
			sortRow.setLayoutData(LayoutDataBuilder.createDefault()
					.grab(true, false)
					.build());

			sortLabel = new Label(sortRow, SWT.NONE);
			sortLabel.setText("Sort");

			sortEditor.setEditor(createEditor(sortRow, pendingSort));
			setupAutoCompletion(sortEditor);
			sortEditor.getEditor().getViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SORT_BOX");
			sortEditor.getEditor().getViewer().getTextWidget()
					.setLayoutData(LayoutDataBuilder.create()
							.alignment(SWT.FILL, SWT.CENTER)
							.grab(true, false).build());
			sortEditor.getEditor().getDocument().addDocumentListener(documentListener);

			sortEditor.getEditor().getViewer().getTextWidget().addFocusListener(new ToplevelTabFocusListener(this));
			sortEditor.getEditor().getViewer().getTextWidget().addModifyListener(e -> {
				onQueryEdited();
				if (sortEditor.getEditor().getViewer().getTextWidget().isFocusControl()) {
					updateView();
				}
			});
			sortEditor.getEditor().getViewer().getTextWidget().addTraverseListener(e -> {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			});

			ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(sortRow);
			toolBar.setLayoutData(
					LayoutDataBuilder.create()
							.alignment(SWT.FILL, SWT.CENTER)
							.grab(false, false)
							.build());
			ShortcutTable shortcutTable = new ShortcutTable();
			// Ctrl+Enter (Cmd+Enter on macOS) on this toolbar refreshes the results.
			shortcutTable.newBuilder((keyCode, state) -> SwtUtils.isEnterKey(keyCode)
					&& ShortcutBinder.sameModifiers(SWT.MOD1, state)).runOnMatch(this::refresh);
			toolBar.addKeyListener(ShortcutListeners.keyListener(shortcutTable));

			ToolItem sortAscItem = new ToolItem(toolBar, SWT.PUSH);
			sortAscItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
			sortAscItem.setToolTipText("Set sort to {_id: 1} and run query");
			sortAscItem.addSelectionListener(new SortByIdAscendingListener(this));

			ToolItem sortDescItem = new ToolItem(toolBar, SWT.PUSH);
			sortDescItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
			sortDescItem.setToolTipText("Set sort to {_id: -1} and run query");
			sortDescItem.addSelectionListener(new SortByIdDescendingListener(this));

			skipRow = new Composite(optionsPanel, SWT.NONE);
			skipRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
					.columns(2).spacing(0, 0)
					.build());
			skipRow.setLayoutData(LayoutDataBuilder.createDefault()
					.grab(true, false)
					.build());

			skipLabel = new Label(skipRow, SWT.NONE);
			skipLabel.setText("Skip");
			skipLabel.setLayoutData(LayoutDataBuilder.createDefault()
					.alignment(SWT.FILL, SWT.CENTER)
					.size(queryRowPanel.getSize().x + 2, -1).build());
			skipLabel.setToolTipText("Skip this number of documents");

			// Skip and limit edits do not call updateView(). Their modify listeners only refresh
			// the toolbar and mark the document dirty.
			skipText = createTextField(skipRow, pendingSkip);
			skipText.addModifyListener(createModifyListener());
			skipText.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SKIP_BOX");
			skipText.setLayoutData(LayoutDataBuilder.createDefault()
					.alignment(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.build());
			skipText.setToolTipText("Skip this number of documents");
			skipText.addFocusListener(FocusListener.focusGainedAdapter(e -> {
				activeTabKind = TabKind.TOP_LEVEL_TAB;
			}));
			skipText.addVerifyListener(new NonNegativeIntVerifier());
			skipText.addModifyListener(e -> onQueryEdited());
			skipText.addTraverseListener(e -> {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			});

			limitRow = new Composite(optionsPanel, SWT.NONE);
			limitRow.setLayout(GridLayoutBuilder.withPlatformSpacing()
					.columns(2)
					.build());
			limitRow.setLayoutData(LayoutDataBuilder.createDefault()
					.grab(true, false)
					.build());

			limitLabel = new Label(limitRow, SWT.NONE);
			limitLabel.setText("Limit");
			limitLabel.setLayoutData(LayoutDataBuilder.createDefault()
					.alignment(SWT.FILL, SWT.CENTER)
					.build());
			limitLabel.setToolTipText("Number of documents to display");

			limitText = createTextField(limitRow, pendingLimit);
			limitText.addModifyListener(createModifyListener());
			limitText.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_LIMIT_BOX");
			limitText.setLayoutData(LayoutDataBuilder.createDefault()
					.alignment(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.build());
			limitText.setToolTipText("Maximum number of documents to retrieve");

			limitText.addFocusListener(FocusListener.focusGainedAdapter(e -> {
				activeTabKind = TabKind.TOP_LEVEL_TAB;
			}));
			limitText.addVerifyListener(new NonNegativeIntVerifier());
			limitText.addModifyListener(e -> onQueryEdited());
			limitText.addTraverseListener(e -> {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			});
			// Layout must run first so that limitLabel has a real width for the sort label below.
			layout();

			sortLabel.setLayoutData(LayoutDataBuilder.createDefault()
					.alignment(SWT.FILL, SWT.CENTER)
					.size(limitLabel.getSize().x, -1).build());
		} else if (!toggled) {
			if (projectionLabel != null) {
				projectionLabel.dispose();
				projectionLabel = null;
			}
			if (!SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
				// The text is copied out first, because once the widget is gone
				// getProjectionText() falls back to pendingProjection.
				pendingProjection = projectionEditor.getEditor().getViewer().getTextWidget().getText();
				projectionEditor.getEditor().getViewer().getTextWidget().dispose();
				projectionEditor.setEditor(null);
			}
			if (sortLabel != null) {
				sortLabel.dispose();
				sortLabel = null;
			}
			if (!SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
				pendingSort = sortEditor.getEditor().getViewer().getTextWidget().getText();
				sortEditor.getEditor().dispose();
				sortEditor.setEditor(null);
			}
			if (skipLabel != null) {
				skipLabel.dispose();
				skipLabel = null;
			}
			if (skipText != null) {
				pendingSkip = skipText.getText();
				skipText.dispose();
				skipText = null;
			}
			if (limitLabel != null) {
				limitLabel.dispose();
				limitLabel = null;
			}
			if (limitText != null) {
				pendingLimit = limitText.getText();
				limitText.dispose();
				limitText = null;
			}

			if (projectionRow != null) {
				projectionRow.dispose();
				projectionRow = null;
			}
			if (sortRow != null) {
				sortRow.dispose();
				sortRow = null;
			}
			if (skipRow != null) {
				skipRow.dispose();
				skipRow = null;
			}
			if (limitRow != null) {
				limitRow.dispose();
				limitRow = null;
			}
			if (optionsPanel != null) {
				optionsPanel.dispose();
				optionsPanel = null;
			}

			// The pending fields have changed, so toolbar state is recomputed.
			updateToolbarState();
		}
		// Layout runs in both branches. The label sizes below are computed only while the panel is
		// open.
		this.layout(true, true);
		if (projectionLabel != null) {
			projectionLabel.computeSize(queryRowPanel.getSize().x , queryRowPanel.getSize().y);
		}
		if (skipLabel != null) {
			skipLabel.computeSize(queryRowPanel.getSize().x , queryRowPanel.getSize().y);
		}
	}

	/**
	 * The pager bar of the results, with the document tool bar in its left slot.
	 */
	protected void createResultsArea(Composite parent) {
		createTopBar(parent);

		createDocumentToolBar();
	}

	@Override
	protected void createNavigationItems() {
		// Refresh comes before the base class's navigation items, and the last-page button comes
		// after them.
		ToolItem refreshItem = new ToolItem(pagerToolBar, SWT.PUSH);
		refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
		refreshItem.setToolTipText("Refresh");
		refreshItem.addSelectionListener(new RefreshAdapter(this));
		pagerSeparators.add(SwtUtils.createSpacerToolItem(pagerToolBar, 8));

		super.createNavigationItems();

		pagerSeparators.add(SwtUtils.createSpacerToolItem(pagerToolBar, 4));

		lastPageItem = new ToolItem(pagerToolBar, SWT.PUSH);
		lastPageItem.setImage(IconRegistry2.getIcon(GuiIcon.LastPage));
		lastPageItem.setToolTipText("Show last page of results");
		lastPageItem.addSelectionListener(new RunQueryAdapter(this));
		// Enabled once results arrive and the last page is not already showing.
		lastPageItem.setEnabled(false);

	}

	@Override
	public void setNavigationEnabled(boolean enabled) {
		super.setNavigationEnabled(enabled);
		// Each input is checked on its own, because the projection, sort, skip and limit widgets
		// are absent while the options panel is closed.
		if (!SwtUtils.isEditorDisposed(queryEditor.getEditor())) {
			queryEditor.getEditor().getViewer().getTextWidget().setEditable(enabled);
		}
		if (!SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
			projectionEditor.getEditor().getViewer().getTextWidget().setEditable(enabled);
		}
		if (!SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
			sortEditor.getEditor().getViewer().getTextWidget().setEditable(enabled);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(skipText)) {
			skipText.setEditable(enabled);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(limitText)) {
			limitText.setEditable(enabled);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(runItem)) {
			runItem.setEnabled(enabled);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(multiLineEditorItem)) {
			multiLineEditorItem.setEnabled(enabled);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(lastPageItem)) {
			// Stays disabled on the last page, even when controls are enabled.
			lastPageItem.setEnabled(enabled && !isLastPage());
		}
		if (this instanceof CollectionTab) {
			((CollectionTab) this).setQueryControlsEnabled(enabled);
		}
		if(this instanceof ViewTab) {
			((ViewTab)this).setQueryControlsEnabled(enabled);
		}
		// Assumes createQueryArea() has run, since runItem is dereferenced without a check.
		runItem.getParent().redraw();
	}

	/**
	 * Always asks for a history entry. runFindQuery() still skips the entry on tabs without a main
	 * toolbar.
	 */
	public void runQuery(int pageSize, int pageNumber) {
		this.runFindQuery(pageSize, pageNumber, true);
	}

	/**
	 * Runs count(...) for the collection; with filtered the current query restricts the count.
	 */
	public void runQuery(boolean filtered) {
		countDocuments(filtered);
	}

	protected boolean isPagingSupported() {
		return true;
	}

	@Override
	public DocsViewEvent startCountQuery(boolean export, ScanCallback callback) throws Exception {
		// Export scans using the current input text; otherwise the current query is rescanned.
		if (export) {
			return documentOps.queryWithSkipLimit(getConnection(), dbName, collectionName, getQueryText(),
					getSkip(), getLimit(), this, callback);
		}
		return documentOps.runQuery(getCollectionInfo(), this, callback);
	}

	@Override
	public void updateToolItems() {
		super.updateToolItems();

		// The document actions are enabled whenever the tool items refresh, while the last-page
		// button follows isLastPage().
		if (!SwtUtils.isWidgetDisposedOrNull(lastPageItem)) {
			lastPageItem.setEnabled(!isLastPage());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(addDocumentItem)) {
			addDocumentItem.setEnabled(true);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(viewDocumentItem)) {
			viewDocumentItem.setEnabled(true);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(editDocumentItem)) {
			editDocumentItem.setEnabled(true);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(updateDialogItem)) {
			updateDialogItem.setEnabled(true);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(removeDialogItem)) {
			removeDialogItem.setEnabled(true);

		}
		if (!SwtUtils.isWidgetDisposedOrNull(treeViewSearchItem)) {
			if (resultsView.isTreeShown()) {
				// Tree and table views need their search feature; any other view always enables
				// search.
				treeViewSearchItem.setEnabled(AppInfo.hasFeature(AppFeature.TREE_VIEW_SEARCH));
			} else if ((resultsView.isTableShown())) {
				treeViewSearchItem.setEnabled(AppInfo.hasFeature(AppFeature.TABLE_VIEW_SEARCH));
			} else {
				treeViewSearchItem.setEnabled(true);
			}
		}

		if (!SwtUtils.isWidgetDisposedOrNull(readOnlyLockItem)) {
			setReadOnlyLockState(isReadOnly());
		}
	}

	/**
	 * Operations waiting for the running one to finish. Each finish runs only the oldest one, and
	 * a cancel drops them all. Both callbacks below touch the list only inside runInUiThread.
	 */
	private final List<Runnable> queuedOperations = new ArrayList<>();

	@Override
	public void reportError(String text, Throwable cancelReason) {
		SwtUtils.runInUiThread(() -> {
			queuedOperations.clear();
			super.reportError(text, cancelReason);
		});
	}

	@Override
	public void finishOperation() {
		SwtUtils.runInUiThread(() -> {
			// The base finish runs first, so a queued operation starts only after the finished one
			// is fully wound up.
			super.finishOperation();

			if (!queuedOperations.isEmpty()) {
				Logger.debug("Running queued operation");
				queuedOperations.remove(0).run();
			}
		});
	}

	/**
	 * The documents view's dialogs (update, delete, field edits) work on the query typed here.
	 */
	@Override
	public String getDefaultQuery() {
		return getQueryText();
	}

	public String getQueryText() {
		// The query text is trimmed before transformQueryText(); if the editor is gone the query
		// is "{}".
		return !SwtUtils.isEditorDisposed(queryEditor.getEditor())
				? transformQueryText(queryEditor.getEditor().getViewer().getTextWidget().getText().trim())
				: "{}";
	}

	protected String getFormattedQueryText() {
		// Here trimming comes after transformQueryText(), the reverse of getQueryText(). "{}" is
		// returned while the binding does not exist.
		return queryTextBinding != null ? queryTextBinding.getFormattedText(text -> transformQueryText((String) text)).trim() : "{}";
	}

	public int getLimit() {
		// Empty or non-numeric text counts as 0: "" gives 0, "25" gives 25, "abc" gives 0.
		return NumberUtils.toInt(limitText == null ? pendingLimit : limitText.getText(), 0);
	}

	public int getSkip() {
		// Same rule as getLimit(): "" or "x" give 0, and "10" gives 10.
		return NumberUtils.toInt(skipText == null ? pendingSkip : skipText.getText(), 0);
	}

	@Override
	protected void showError(Exception ex) {
		// Parse errors get the dialog that focuses the input holding the error; every other error
		// goes to the base handler.
		if (ex instanceof ParseException2) {
			showQuerySyntaxError((ParseException2) ex);
		} else {
			super.showError(ex);
		}
	}

	private void toggleAutoSuggest() {
		autoSuggestEnabled = !autoSuggestEnabled;
		// The choice is saved to the app properties, and createQueryInputs() reads it there, so
		// new tabs start with it.
		AppProperties.getInstance().setAutoActivationStatusOnCollectionTab(autoSuggestEnabled);
		setAutoActivation(autoSuggestEnabled);
		autoSuggestToggle.run();
		this.updateToolbarState();
	}

	private void setAutoActivation(boolean on) {
		if (queryEditor != null && !SwtUtils.isEditorDisposed(queryEditor.getEditor())) {
			queryEditor.setOptionsEnabled(on);
		}
		if (sortEditor != null && !SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
			sortEditor.setOptionsEnabled(on);
		}
		if (projectionEditor != null && !SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
			projectionEditor.setOptionsEnabled(on);
		}
	}

	public void updateQueryBuilderToggle() {
		if (!SwtUtils.isWidgetDisposedOrNull(visualBuilderItem)) {
			visualBuilderItem.setSelection(visualBuilderOpen);
			topPanel.layout(true, true);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(queryBuilderPanel)) {
			queryBuilderPanel.layout(true, true);
		}

		updateToolbarState();
	}

	/** True while the shown result still reads from an open cursor. */
	private boolean isCursorOpen() {
		return currentResult != null && currentResult.hasMore();
	}

	/** The size of the shown result set, or the part of it read so far. */
	private long getTotalCount() {
		return currentResult != null ? currentResult.getTotalCount() : 0;
	}

	/** True once every document of the shown result set has been read. */
	private boolean isFullyLoaded() {
		return currentResult != null && currentResult.isFinished();
	}

	final void reloadCurrentPage() {

		if (!isCursorOpen()) {
			// With the cursor closed, the page holding the last cached document is shown again. A
			// last index of 137 with page size 50 gives 137 / 50 * 50 = 100, so documents 100 to
			// 149. Math.max keeps the start at 0 or above.
			changePage(Math.max(0, (pageBuffer.getLastIndex() / pageSize) * pageSize), pageSize);
		} else {
			runQuery(pageSize, -1);
		}
	}

	public void focusResults() {
		resultsView.focusActiveView();
		activeTabKind = TabKind.RESULTS_TAB;
	}

	@Override
	public void showResult(CursorResult result, boolean initializing) {
		if (isDisposed()) return;
		
		// Results for any request other than the current one come from an earlier run and are
		// dropped.
		if (!result.matchesFilter(getActiveOperation())) {
			Logger.debug("Discarding cancelled result for " + result);
			return;
		}

		super.showResult(result, initializing);
		if (queryChanged) {
			restoreDefaultView();
		}
		// currentResult changes only for results that passed the operation filter above.
		this.currentResult = result;
	}

	protected void createDocumentToolBar() {
		// Three columns: a separator, the document toolbar, then another separator.
		spacerLeft.setLayout(FormLayouts.createGridLayout(3));

		SwtUtils.createVerticalSeparator(spacerLeft,
				LayoutDataBuilder.createDefault().size(8, 16)
						.alignment(SWT.FILL, SWT.CENTER)
						.grab(false, false)
						.build());

		ToolBar documentToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(spacerLeft);
		documentToolBar.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.build());


		addDocumentItem = new ToolItem(documentToolBar, SWT.PUSH);
		addDocumentItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentAdd));
		ShortcutBinder.setToolTipShortcutDefault(addDocumentItem, "Add Document",
				ShortcutAction2.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
		addDocumentItem.addSelectionListener(new DocumentListener(this));
		// Document actions stay disabled until onResultsLoaded() enables them.
		addDocumentItem.setEnabled(false);

		viewDocumentItem = new ToolItem(documentToolBar, SWT.PUSH);
		viewDocumentItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
		ShortcutBinder.setToolTipShortcutDefault(viewDocumentItem, "View Document",
				ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
		viewDocumentItem.addSelectionListener(new ViewDocumentAdapter(this));
		viewDocumentItem.setEnabled(false);

		editDocumentItem = new ToolItem(documentToolBar, SWT.PUSH);
		editDocumentItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentEdit));
		ShortcutBinder.setToolTipShortcutDefault(editDocumentItem, "Edit Document",
				ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
		editDocumentItem.addSelectionListener(new EditSelectionListener(this));
		editDocumentItem.setEnabled(false);

		treeViewSearchItem = createFindItem(documentToolBar);

		updateDialogItem = new ToolItem(documentToolBar, SWT.PUSH);
		updateDialogItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowUpdateDialog));
		ShortcutBinder.setToolTipShortcutDefault(updateDialogItem, "Show update dialog",
				ShortcutAction2.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
		updateDialogItem.addSelectionListener(new ResetSelectionListener(this));
		updateDialogItem.setEnabled(false);

		removeDialogItem = new ToolItem(documentToolBar, SWT.PUSH);
		removeDialogItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowRemoveDialog));
		ShortcutBinder.setToolTipShortcutDefault(removeDialogItem, "Show delete dialog",
				ShortcutAction2.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
		removeDialogItem.addSelectionListener(new RunAdapter(this));
		removeDialogItem.setEnabled(false);

		SwtUtils.createVerticalSeparator(spacerLeft,
				LayoutDataBuilder.createDefault().size(8, 16).alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

		trackToolItems(addDocumentItem, removeDialogItem, editDocumentItem, updateDialogItem);
	}

	/**
	 * Holds allowDiskUse and collation. It changes only through the options dialog and the
	 * setters, and is read again on every run.
	 */
	private FindOptions findOptions = new FindOptions();
	private ToolItem multiLineEditorItem;
	private ToolItem queryOptionsItem;

	final void openQueryOptions() {
		FindOptionsDialog popup = new FindOptionsDialog(getShell(), findOptions);

		// Only a return code of 0 replaces the options; any other result keeps the previous
		// object.
		if (0 == popup.open()) {
			findOptions = popup.getOptions();
			updateToolbarState();
		}

	}

	final void openQueryJsonEditor() {
		JsonInputDialog popup = new JsonInputDialog(getShell(), SWT.NONE, 0,
				new MongoCompletionSource(getConnection(), dbName, collectionName),
				autoSuggestEnabled);
		popup.setDialogTitle("Query JSON Editor");
		popup.setOkLabel("Run");
		// The dialog starts from the formatted text, so after Run the query box holds whatever the
		// dialog returned.
		popup.setText3(getFormattedQueryText());
		if (popup.open() == 0) {
			String queryString = popup.getText();
			// The dialog's text replaces the query box, and the query runs from page 0.
			queryTextBinding.setText(queryString);
			runQuery(pageSize, 0);
			updateView();
		}
	}

	protected void showQuerySyntaxError(ParseException2 exc) {
		ScanCallback reporter = (syntaxError, optionName, control) -> {
			MessageDialogs.showError(getShell(), "Parse Error", exc);
			if (!(control instanceof StyledText)) {
				return;
			}
			StyledText text = (StyledText) control;
			text.setFocus();
			// A negative offset means the error has no position, so only focus is moved.
			if (((ParseException2) syntaxError).getOffset() >= 0) {
				text.setSelection(((ParseException2) syntaxError).getOffset());
			}
		};

		// The handlers cover query, projection and sort in that order. If the projection or sort
		// editor does not exist, only the dialog is shown.
		exc.dispatchBySeverity(
				caret -> reporter.accept(caret, "search criteria", queryEditor.getEditor().getViewer().getTextWidget()),
				caret -> {
					if (SwtUtils.isEditorDisposed(projectionEditor.getEditor())) {
						reporter.accept(caret, "projection", null);
					} else {
						reporter.accept(caret, "projection",
								projectionEditor.getEditor().getViewer().getTextWidget());
					}
				},
				caret -> {
					if (SwtUtils.isEditorDisposed(sortEditor.getEditor())) {
						reporter.accept(caret, "sort options", null);
					} else {
						reporter.accept(caret, "sort options",
								sortEditor.getEditor().getViewer().getTextWidget());
					}
				});
	}

	protected String getProjectionText() {
		// The editor, its viewer and its text widget are checked one by one, so the method falls
		// back to pendingProjection if any one of them is missing or disposed.
		if (!SwtUtils.isWidgetDisposedOrNull(projectionEditor.getEditor())
				&& projectionEditor.getEditor().getViewer() != null
				&& !SwtUtils.isWidgetDisposedOrNull(projectionEditor.getEditor().getViewer().getTextWidget())) {
			return projectionEditor.getEditor().getViewer().getTextWidget().getText();
		}
		return pendingProjection;
	}

	public String getSortText() {
		if (!SwtUtils.isWidgetDisposedOrNull(sortEditor.getEditor()) && sortEditor.getEditor().getViewer() != null
				&& !SwtUtils.isWidgetDisposedOrNull(sortEditor.getEditor().getViewer().getTextWidget())) {
			return sortEditor.getEditor().getViewer().getTextWidget().getText();
		}
		return pendingSort;
	}

	public boolean isAllowDiskUse() {
		// An unset allowDiskUse counts as false.
		return findOptions.isAllowDiskUse() != null && findOptions.isAllowDiskUse();
	}

	public void setAllowDiskUse(boolean value) {
		// Sets an explicit value, false included, so after this call the option is never unset.
		findOptions.allowDiskUse(value);
	}

	public Collation getCollation() {
		return findOptions.getCollation();
	}

	public void setCollation(Collation collation) {
		findOptions.collation(collation);
	}

	final void setDefaultQuery() {

		if (!AppInfo.requireFeature(getShell(), AppFeature.COLLECTION_TAB)) return;

		// The default is keyed by connection, database and collection; storing null clears it.
		defaultQueryStore.put(getConnection(), getDbName(), getCollectionName(), createSavedQuery());
		updateView();
		NoticeManager.instance.showNotice(getShell(),
				NoticeType.INFO,
				"Your new default query has been successfully set. "
						+ "It will be loaded every time you open this collection.");
	}

	protected void restoreDefaultQuery() {
		HistoryItem defaultQuery = defaultQueryStore.get(getConnection(), getDbName(), getCollectionName());
		// false means no toolbar removal is requested for default loads.
		loadQuery(defaultQuery, false);
		// Undo is cleared, so the user cannot undo back to the text shown before the default was
		// loaded.
		clearUndoHistory();
		updateView();
	}

	private void clearUndoHistory() {
		// Undo history is cleared for all five inputs or for none, so with the options panel
		// closed nothing is cleared.
		if (SwtUtils.anyEditorDisposed(new ContentAssistHelper[]{queryEditor.getEditor(), projectionEditor.getEditor(), sortEditor.getEditor()})) return;

		if (SwtUtils.anyDisposed(new Widget[]{limitText, skipText})) return;

		UndoManager.get(queryEditor.getEditor().getViewer().getTextWidget()).clearHistory();
		UndoManager.get(projectionEditor.getEditor().getViewer().getTextWidget()).clearHistory();
		UndoManager.get(sortEditor.getEditor().getViewer().getTextWidget()).clearHistory();
		UndoManager.get(limitText).clearHistory();
		UndoManager.get(skipText).clearHistory();
	}

	final void clearDefaultQuery() {
		// null is the cleared state for this collection's key.
		defaultQueryStore.put(getConnection(), getDbName(), getCollectionName(), null);
		NoticeManager.instance.showNotice(getShell(),
				NoticeType.INFO,
				"The default query has been cleared successfully");
	}

	private void updateCompletionSources() {
		// One new source, pointing at the current connection, database and collection, is shared
		// by all three editors.
		MongoCompletionSource completionSource = new MongoCompletionSource(getConnection(), getDbName(), getCollectionName());
		Stream.of(queryEditor, projectionEditor, sortEditor).forEach(queryHolder -> {
			// Editors with no completion session yet are skipped and keep no source.
			if(queryHolder.getSession() != null) queryHolder.getSession().setSource(completionSource);
		});
	}

	public void runFindQuery(int pageSize, int page, boolean recordInHistory) {
		if (!AppInfo.requireFeature(getShell(), AppFeature.COLLECTION_TAB)) return;

		// When busy is set, the method returns before cancelOperation() is reached.
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		cancelOperation();
		try {
			String newFindQueryProjection = getProjectionText();
			String oldFindQueryProjection = lastExecutedQuery.getProjection();
			// This must be computed before lastExecutedQuery is replaced below. Only the
			// projection is compared, because it decides whether columns are reset.
			queryChanged = !oldFindQueryProjection.equals(newFindQueryProjection);
			
			String sort = getSortText();
			int skip = getSkip();
			int limit = getLimit();
			boolean allowDiskUse = isAllowDiskUse();
			Collation collation = getCollation();
			// Set before startQuery() can throw, so even a query that fails to parse becomes
			// lastExecutedQuery.
			lastExecutedQuery = createSavedQuery();
			TelemetryLogger.INSTANCE.logExecutedFindQueryInCollectionView(
					!TextUtils2.isEmptyJson(getQueryText()),
					!TextUtils2.isEmptyJson(newFindQueryProjection),
					!TextUtils2.isEmptyJson(sort),
					skip > 0,
					limit > 0,
					visualBuilderOpen,
					AppProperties.getInstance().getDefaultCollectionView().toString(),
					isVisualQuery(),
					allowDiskUse,
					collation != null
			);

			// Old results are cleared before controls are disabled and the new query starts.
			clearResults();
			// Controls stay disabled until results arrive; both catch blocks re-enable them.
			setNavigationEnabled(false);

			DocsViewEvent e = documentOps.startQuery(
					getConnection(),
					dbName,
					collectionName,
					getQueryText(),
					newFindQueryProjection,
					sort,
					skip,
					limit,
					allowDiskUse,
					collation,
					pageSize,
					page,
					this);
			// busy is set only after startQuery() returns, so a parse error leaves the tab not
			// busy.
			setBusyFlag(true);
			
			// showResult() drops results that do not match this operation, so an older run can no
			// longer replace this one.
			setActiveOperation(e);
			markChanged();
			
			// The timer restarts from zero for this run. Its task is cancelled when the tab is
			// disposed and in both error paths.
			if (!durationLabel.isDisposed()) {
				durationLabel.setDurationWithFormat(Duration.ZERO, false);
				LocalDateTime startTime = LocalDateTime.now();
				durationLabel.setStartTime(startTime);

				refreshTimer = TaskScheduler.schedule(durationLabel, startTime);
				addDisposeListener(e1 -> TaskScheduler.cancel(refreshTimer));
			}
			
			// Tabs without a main toolbar never record history.
			if (recordInHistory && mainToolBar != null) {
				// A new snapshot is stored rather than lastExecutedQuery, so the history entry and
				// the snapshot are separate objects.
				historyStore.add(createSavedQuery());
			}
			updateToolbarState();
		} catch (ParseException2 exc) {
			TaskScheduler.cancel(refreshTimer);
			showQuerySyntaxError(exc);
			setNavigationEnabled(true);
			return;
		} catch (Exception exc) {
			TaskScheduler.cancel(refreshTimer);
			MessageDialogs.showError(getShell(), "Run Query", exc);
			Logger.warn(exc);
			setNavigationEnabled(true);
			return;
		}

		// Reached only when the query was submitted, because both error paths return early.
		showStatus("Running query", false, false);

		// operationPending and resultsShown are reset here so that the base class tracks the new
		// run.
		operationPending = true;
		resultsShown = false;
	}

	/**
	 * Uses the same inputs as a find run. A parse error in the filter, projection or sort is
	 * thrown to the caller.
	 */
	protected FindQuery buildFindCriteria() throws ParseException2 {
		// Returns null once the tab is disposed.
		if(isDisposed()) return null;
		FindQuery query = FindQuery.createWithConnection(getConnection(), dbName, collectionName)
				.findJson(getQueryText(), getProjectionText())
				.sortJson(getSortText())
				.skip2(getSkip())
				.limit2(getLimit());
		query.allowDiskUse(isAllowDiskUse());
		query.collation2(getCollation());
		return query;
	}

	/**
	 * Same inputs as buildFindCriteria(), but the filter and projection go through findJsonStrict
	 * with the partialSkeleton flag.
	 */
	protected FindQuery buildStrictFindCriteria(boolean partialSkeleton) throws ParseException2 {
		if(isDisposed()) return null;
		FindQuery query = FindQuery.createWithConnection(getConnection(), dbName, collectionName)
				.findJsonStrict(getQueryText(), getProjectionText(), partialSkeleton)
				.sortJson(getSortText())
				.skip2(getSkip())
				.limit2(getLimit());
		query.allowDiskUse(isAllowDiskUse());
		query.collation2(getCollation());
		return query;
	}

	/**
	 * Runs explain for the current inputs. A parse error shows the positioned error dialog
	 * instead.
	 */
	public void runCriteriaQuery() {

		FindQuery query = null;

		try {
			query = buildFindCriteria();
		} catch (ParseException2 exc) {
			showQuerySyntaxError(exc);
			return;
		}

		runExplain(query);
	}

	protected abstract void runExplain(CollectionInfo query);

	@Override
	public void requestPage(int skip, int pageSize) {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}
		if (pageBuffer.containsRange(skip, pageSize)) {
			showPage(skip, pageSize);
			return;
		}
		// The order matters. A range starting before the cache, or a last cached index below
		// getTotalCount() - 1, reruns the query. A fully loaded result shows whatever the cache
		// holds. A closed cursor reruns, and only an open cursor is read further.
		if (pageBuffer.getFirstIndex() > skip) {
			runQuery(pageSize, skip);
		} else if (pageBuffer.getLastIndex() + 1 < getTotalCount()) {
			runQuery(pageSize, skip);
		} else if (isFullyLoaded()) {
			showPage(skip, pageSize);
		} else if (!isCursorOpen()) {
			runQuery(pageSize, skip);
		} else {
			// For example, skip 100, page size 50 and 20 missing documents pass 100, 130 and 20 to
			// retrieveNextPage.
			int realPageSize = pageBuffer.missingCount(skip, pageSize);
			setNavigationEnabled(false);
			queryChanged = false;

			DocsViewEvent e = documentOps.retrieveNextPage(
					getConnection(),
					currentResult.getQuery(),
					skip,
					skip + pageSize - realPageSize,
					realPageSize,
					this);

			// With no page event to submit, controls are re-enabled and nothing is read.
			if (e == null) {
				setNavigationEnabled(true);
				return;
			}
			
			setActiveOperation(e);
			showStatus("Reading documents", false, false);

			operationPending = true;
			resultsShown = false;
		}
	}

	public void reloadResults(boolean recordInHistory) {
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		// Reruns at the current page offset. runFindQuery() repeats the busy check itself.
		runFindQuery(pageSize, pageOffset, recordInHistory);
	}

	@Override
	public void refresh() {
		if (isDisposed()) return;

			updateCompletionSources();
			// Only the query text is compared. A changed query reruns from page 0, while changes
			// to projection, sort, skip or limit go through the base refresh.
			if (TextUtils2.compareNullsFirst(getQueryText(), lastExecutedQuery.getQuery()) != 0) {
				Logger.debug("Query JSON has changed, resetting page index");
				runQuery(pageSize, 0);
			} else {
				runQuery(pageSize, pageOffset);
			}

	}

	@Override
	public void onAddFieldDialog() {

		// Columns cannot be added while the shown result has a projection.
		if ((currentResult != null)
				&& (((FindQuery) currentResult.getQuery()).hasProjection())) {
			MessageDialogs.showInformation(getShell(), "Add Column",
					"You're currently viewing a result set with projection.\n\n"
							+ "Adding columns is currently not possible.");
			return;
		}
		super.onAddFieldDialog();
	}

	protected void copyQueryToClipboard() {
		// Builds a shell find script for this collection from every input, allowDiskUse and
		// collation included.
		String formattedQuery = IndexSpecType.buildFindScript(collectionName,
			getFormattedQueryText(),
			getProjectionText(),
			getSortText(),
			getSkip(),
			getLimit(),
			isAllowDiskUse(),
			getCollation());
		Clipboard2.copyTextSafely(formattedQuery);
	}

	protected boolean isVisualQuery() {
		return false;
	}

	public boolean hasResult() {
		return currentResult != null;
	}

	/** DocsChangeListener's name for exporting the shown documents (the views' export items). */
	@Override
	public void onChange() {
		export();
	}

	public void export() {
		ExportFeatures features = ExportFeatureFactory.forQueryResults();
		// features.options gets the whole-collection source, and features.exporter gets the
		// find-query source built from the current inputs.
		features.options = new WholeCollectionSource(getConnection().getInfoUuid(), dbName, collectionName);
		features.exporter = new FindQuerySource(getConnection().getInfoUuid(), dbName, collectionName,
				getFormattedQueryText(), getProjectionText(), getSortText(),
				getSkip(), getLimit(), isAllowDiskUse(),
				MongoUtils.collationToJson(getCollation()));
		// The selected-documents option is offered only when documents are selected. The
		// current-cursor option is offered only when the shown result has documents, and the
		// cursor itself is passed only if the query still holds one.
		if (!resultsView.getSelectedFields().isEmpty()) {
			features.selectedDocumentsAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_SELECTED_DOCUMENTS);
			features.restoreHandler = new SelectedDocumentsSource(
					resultsView.getSelectedFields(), getConnection().getInfoUuid(), dbName, collectionName);
		}
		if ((currentResult != null) && (!currentResult.getResults().getDocuments().isEmpty())) {
			features.currentCursorAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);
			FindQuery query = (FindQuery) currentResult.getQuery();
			MongoCursor bsonDocumentMongoCursor = null;
			if (query.isOpen()) {
				bsonDocumentMongoCursor = query.getCursor();
			}
			// The script comes from the query that produced the shown result, so edits typed since
			// that run do not change it.
			CursorSource cursorSource = new CursorSource(
					IndexSpecType.buildFindScript(collectionName,
							MongoUtils.toShellJson(query.getFilter()),
							MongoUtils.toShellJson(query.getProjection()),
							MongoUtils.toShellJson(query.getSort()),
							query.getSkip(),
							query.getLimit(),
							query.isAllowDiskUse(),
							query.getCollation()),
					currentResult.getResults().getDocuments(),
					bsonDocumentMongoCursor,
					getConnection().getInfoUuid(),
					dbName, collectionName);

			features.resultsView = cursorSource;
		}
		SingleSourceWizard wizard = new SingleSourceWizard(features);
		DialogHelper wizardDialog = new DialogHelper(getShell(), wizard);
		if (wizardDialog.open() == 0) {
			TabContainer container = ExecutionContext.getHost(getShell()).getActiveFolder();
			AppWindow.getInstance().startExport(wizard.getSelectedSources(), wizard.getExportFormat(),
					"CollectionTab", container);
		}
	}

	public void setQueryText(String queryText) {
		// Requires createQueryInputs() to have run, since queryTextBinding is null before that.
		queryTextBinding.setText(queryText);
	}

	/**
	 * A hook for subclasses, returning the text unchanged in this class. Both getQueryText() and
	 * getFormattedQueryText() pass through it.
	 */
	protected String transformQueryText(String query) {
		return query;
	}

	public void setSortText(String sortText) {
		// The editor is written only when it exists and its text differs, which fires its modify
		// listeners. Otherwise the text goes into pendingSort, so setting an equal value fires
		// nothing.
		if (!SwtUtils.isEditorDisposed(sortEditor.getEditor()) && !sortEditor.getEditor().getViewer().getTextWidget().getText().equals(sortText)) {
			sortEditor.getEditor().getViewer().getTextWidget().setText(sortText);
		} else {
			this.pendingSort = sortText;
			updateToolbarState();
		}
	}

	public void setLimit(int i) {

		// Values of 0 or below become an empty field: setLimit(0) gives "", setLimit(20) gives
		// "20", and getLimit() turns "" back into 0.
		String value = i > 0 ? Integer.toString(i) : "";
		if (limitText != null) {
			// Unchanged text is not written again, so no modify event and no dirty mark follow.
			if (!limitText.getText().equals(value)) {
				limitText.setText(value);
			}
		} else {
			pendingLimit = value;
			updateToolbarState();
		}
	}

	public void setSkip(int i) {

		// Same rule as setLimit(): 0 or a negative value gives "", and 7 gives "7".
		String value = i > 0 ? Integer.toString(i) : "";
		if (skipText != null) {
			if (!skipText.getText().equals(value)) {
				skipText.setText(value);
			}
		} else {
			pendingSkip = value;
			updateToolbarState();
		}
	}

	public void setProjectionText(String queryString) {
		// Same rule as setSortText(): the editor is written only when it exists and its text
		// differs; otherwise the value goes to pendingProjection.
		if (!SwtUtils.isEditorDisposed(projectionEditor.getEditor()) && !projectionEditor.getEditor().getViewer().getTextWidget().getText().equals(queryString)) {
			projectionEditor.getEditor().getViewer().getTextWidget().setText(queryString);
		} else {
			this.pendingProjection = queryString;
			updateToolbarState();
		}
	}

	/**
	 * Subclasses show or hide the visual query builder and flip visualBuilderOpen first; the base
	 * syncs the tool bar button with the flag.
	 */
	public void toggleVisualBuilder() {
		updateQueryBuilderToggle();
	}

	/**
	 * Subclasses show or hide the AI helper and flip aiHelperOpen first; the base syncs the tool
	 * bar button with the flag.
	 */
	public void toggleAiHelper() {
		refreshAiHelperToggle();
	}

	/**
	 * Called after every edit of the query, projection or sort text. Subclasses that mirror the
	 * text elsewhere queue their refresh here.
	 */
	protected void markRefreshPending() {
	}

	public void refreshAiHelperToggle() {
		if (!SwtUtils.isWidgetDisposedOrNull(aiHelperItem)) {
			aiHelperItem.setSelection(aiHelperOpen);
			topPanel.layout(true, true);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(queryBuilderPanel)) {
			queryBuilderPanel.layout(true, true);
		}

		updateToolbarState();
	}



	/**
	 * Unlike runFindQuery, this does not record history, start the query timer or disable
	 * controls, and only parse errors are caught.
	 */
	protected void runFindOne() {
		// Runs a findOne with the current query and projection only; sort, skip, limit and the
		// find options are not passed.
		if (!AppInfo.requireFeature(getShell(), AppFeature.COLLECTION_TAB)) return;
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocsViewEvent e;
		try {

			cancelOperation();
			// lastExecutedQuery is replaced here too, so a later refresh() compares against this
			// query.
			lastExecutedQuery = createSavedQuery();
			clearResults();

			e = documentOps.queryFirstDocument(
				getConnection(),
				dbName,
				collectionName,
				getQueryText(),
				getProjectionText(),
				this);
			setBusyFlag(true);
			
			setActiveOperation(e);
			updateToolbarState();
		} catch (ParseException2 exc) {
			showQuerySyntaxError(exc);
			return;
		}

		showStatus("Reading document", true, false);

		operationPending = true;
		resultsShown = false;
	}

	private SavedQuery createSavedQuery() {
		// Snapshot of the inputs, stamped with the current time in epoch milliseconds; the
		// collation is stored as JSON.
		Document queryAsDocument = new Document().append(QueryField.QUERY.getFieldValue(), getQueryText())
				.append(QueryField.PROJECTION.getFieldValue(), getProjectionText())
				.append(QueryField.SORT.getFieldValue(), getSortText())
				.append(QueryField.LIMIT.getFieldValue(), getLimit())
				.append(QueryField.SKIP.getFieldValue(), getSkip())
				.append(QueryField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli())
				.append(QueryField.ALLOW_DISK_USE.getFieldValue(), isAllowDiskUse())
				.append(QueryField.COLLATION.getFieldValue(), MongoUtils.collationToJson(getCollation()));

		return new SavedQuery(queryAsDocument.toJson());
	}

	private ShortcutTable createEditorKeyBindings(WordDoubleClickStrategy strategy) {
		ShortcutTable shortcutTable = new ShortcutTable();

		// On macOS, MOD3 is Option; elsewhere MOD1 is Ctrl. Adding Shift (MOD2) selects instead of
		// moving.
		if (Platform2.isMac()) {
			shortcutTable.forKeyCombination(SWT.MOD2 + SWT.MOD3, SWT.ARROW_RIGHT).runOnMatch(() -> strategy.selectToNextWord());
			shortcutTable.forKeyCombination(SWT.MOD2 + SWT.MOD3, SWT.ARROW_LEFT).runOnMatch(() -> strategy.selectToPreviousWord());
			shortcutTable.forKeyCombination(SWT.MOD3, SWT.ARROW_LEFT).runOnMatch(() -> strategy.moveToPreviousWord());
			shortcutTable.forKeyCombination(SWT.MOD3, SWT.ARROW_RIGHT).runOnMatch(() -> strategy.moveToNextWord());
		} else {
			shortcutTable.forKeyCombination(SWT.MOD1 + SWT.MOD2, SWT.ARROW_RIGHT).runOnMatch(() -> strategy.selectToNextWord());
			shortcutTable.forKeyCombination(SWT.MOD1 + SWT.MOD2, SWT.ARROW_LEFT).runOnMatch(() -> strategy.selectToPreviousWord());
			shortcutTable.forKeyCombination(SWT.MOD1, SWT.ARROW_LEFT).runOnMatch(() -> strategy.moveToPreviousWord());
			shortcutTable.forKeyCombination(SWT.MOD1, SWT.ARROW_RIGHT).runOnMatch(() -> strategy.moveToNextWord());
		}

		return shortcutTable;
	}

	private void setupTextEditor(StyledText text, String initialText) {
		text.setText(initialText);
		// Each text widget gets its own context menu, and with it its own shortcut table.
		text.setMenu(createContextMenu(text));
		UndoManager.register(text);
		// The widget's own double-click selection is turned off, and double-click goes to the word
		// strategy instead.
		text.setDoubleClickEnabled(false);
		var strategy = new WordDoubleClickStrategy(text);
		text.addMouseListener(MouseListener.mouseDoubleClickAdapter(unusedE -> strategy.selectWord()));
		text.addFocusListener(new TextFocusLostListener(this, text));
		text.addMouseListener(new TripleClickSelector(this, text));

		ShortcutTable shortcutTable = createEditorKeyBindings(strategy);
		ShortcutListeners.attachVerifyKeyListeners(text, shortcutTable);
		// Inserted text passes through flattenNewlines before it reaches the widget.
		text.addVerifyListener(e -> e.text = TextUtils2.flattenNewlines(e.text));
	}

	private StyledText createTextField(Composite parent, String initialText) {
		// SWT.MULTI is used even though the field holds one line: the verify listener in
		// setupTextEditor() flattens newlines, and Enter is consumed below.
		StyledText text = new StyledText(parent, SWT.MULTI | SWT.BORDER);
		// Linux adds 5 px above and below. The top margin is 7 on Linux, 0 on Windows and 2 on
		// other platforms; the bottom is 6 on Linux and 1 elsewhere.
		int offsetY = Platform2.isLinux() ? 5 : 0;
		text.setMargins(2, (Platform2.isWindows() ? 0 : 2) + offsetY, 2, 1 + offsetY);
		setupTextEditor(text, initialText);
		text.addTraverseListener(e -> {
			// Down arrow opens the history search, seeded with the field's text.
			if (e.keyCode == SWT.ARROW_DOWN) {
				searchQueryHistory(text.getText());
			}
		});
		text.addVerifyKeyListener(e -> {
			// Enter runs the query from page 0 and is consumed, so no newline is inserted.
			if (e.keyCode == SWT.CR) {
				runQuery(pageSize, 0);
				e.doit = false;
			}
		});
		return text;
	}

	private ContentAssistHelper createEditor(Composite parent, String initialText) {

		ContentAssistHelper editor = ContentAssistHelper.create(parent);
		editor.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		setupTextEditor(editor.getViewer().getTextWidget(), initialText);
		editor.getViewer().getTextWidget().addTraverseListener(e -> {
			// While the completion popup is open, Down and Enter are left to the popup.
			if (e.keyCode == SWT.ARROW_DOWN && !editor.isUpdating()) {
				searchQueryHistory(editor.getText());
			}
		});
		editor.getViewer().getTextWidget().addVerifyKeyListener(e -> {
			if (e.keyCode == SWT.CR && !editor.isUpdating()) {
				runQuery(pageSize, 0);
				e.doit = false;
			}
		});
		return editor;
	}

	private ModifyListener createModifyListener() {
		// Refreshes only the toolbar. It does not mark the document dirty or refresh the view.
		return (ModifyListener) e -> updateToolbarState();
	}
	
	protected void rerunQuery() { 
		// Same as refresh(): a changed query text restarts at page 0.
		refresh();
	}

	// Query Editor Auto Completions
	private final IDocumentListener documentListener = new DocumentChangeListener(this);
	/**
	 * Each holder ties an editor to its query part for completion. Its editor is replaced or set
	 * to null as the options panel opens and closes.
	 */
	private final QueryHolder projectionEditor = new QueryHolder(QueryClause.Projection);
	final QueryHolder sortEditor = new QueryHolder(QueryClause.Sort);
	private final QueryHolder queryEditor = new QueryHolder(QueryClause.Find);

	public void setupAutoCompletions() {
		Stream.of(queryEditor, projectionEditor, sortEditor)
				.forEach(this::setupAutoCompletion);
	}

	/**
	 * Only the first successful setup per editor takes effect. A disposed editor or missing
	 * connection skips the setup with a log entry, so setupAutoCompletions() can try again later.
	 */
	private void setupAutoCompletion(QueryHolder queryHolder) {
		if (SwtUtils.isWidgetDisposedOrNull(queryHolder.getEditor())) {
			Logger.error("Could not setup the editor auto completions because the editor is disposed or null.");
			return;
		}

		if (queryHolder.getEditor().getContentAssistProcessor() != null) {
			Logger.debug("Content assist processor is already configured!");
			return;
		}

		if (getConnection() == null) {
			Logger.error("Could not setup the editor auto completions because connection to the database is not ready yet.");
			return;
		}

		// The session takes the auto-suggest flag and tab width current at setup time. Later
		// toggles reach it through setAutoActivation().
		queryHolder.openQuery(
				new MongoCompletionSource(getConnection(), getDbName(), getCollectionName()),
				autoSuggestEnabled,
				EditorTextSettings.getInstance().getEditorTabWidth()
		);
	}

	protected void saveQueryState(AppState node) {
		// The keys written here must match restoreQueryState(). Skip and limit are stored as ints
		// and read back as Integer.
		node.put2("showQuery", queryBuilderShown);
		node.put2("queryBase", getQueryText());
		node.put2("projection", getProjectionText());
		node.put2("sort", getSortText());
		node.put2("skip", getSkip());
		node.put2("limit", getLimit());
		node.put2("allowDiskUse", isAllowDiskUse());
		// A null collation is stored as "", and readCollation() turns "" back into null.
		node.put2("collation", Strings.nullToEmpty(MongoUtils.collationToJson(getCollation())));
	}

	
	private boolean readBoolean(AppState node, String name) {
		// A missing key reads as false.
		Boolean value = (Boolean) node.get(name);
		if (value == null) {
			return false;
		}

		return value;
	}
	
	private Collation readCollation(AppState node, String name) {
		// Both "" and a missing key become null before parsing.
		return MongoUtils.parseCollation(Strings.emptyToNull((String) node.get(name)));
	}
	
	protected void restoreQueryState(AppState node) {
		// The casts here unbox directly, so these keys must be present.
		setQueryBuilderVisible((Boolean) node.get("showQuery"));
		setQueryText((String) node.get("queryBase"));
		setProjectionText((String) node.get("projection"));
		setSortText((String) node.get("sort"));
		setSkip((Integer) node.get("skip"));
		setLimit((Integer) node.get("limit"));
		setAllowDiskUse(readBoolean(node, "allowDiskUse"));
		setCollation(readCollation(node, "collation"));
		clearUndoHistory();
	}

	protected void saveLastQueryState(AppState node) {

		// Stores the last executed run, not the current inputs, under separate last* keys.
		node.put2("lastQueryBase", lastExecutedQuery.getQuery());
		node.put2("lastProjection", lastExecutedQuery.getProjection());
		node.put2("lastSort", lastExecutedQuery.getSort());
		node.put2("lastSkip", lastExecutedQuery.getSkip());
		node.put2("lastLimit", lastExecutedQuery.getLimit());
		node.put2("lastAllowDiskUse", lastExecutedQuery.isAllowDiskUse());
		node.put2("lastCollation", Strings.nullToEmpty(lastExecutedQuery.getCollation()));
	}

	protected void restoreLastQueryState(AppState node) {

		// State saved without the last-run keys falls back to the current query state.
		if (node.get("lastQueryBase") == null) {
			restoreQueryState(node);
			return;
		}

		setQueryText((String) node.get("lastQueryBase"));
		setProjectionText((String) node.get("lastProjection"));
		setSortText((String) node.get("lastSort"));
		setSkip((Integer) node.get("lastSkip"));
		setLimit((Integer) node.get("lastLimit"));
		setAllowDiskUse(readBoolean(node, "lastAllowDiskUse"));
		setCollation(readCollation(node, "lastCollation"));
		clearUndoHistory();
	}

	protected void saveQueryBuilderState(AppState node) {
		// The flag is stored inverted: collapsed is true when the visual builder is closed.
		node.put2("queryBuilder.collapsed", !visualBuilderOpen);
	}

	protected void restoreQueryBuilderState(AppState node) {
		Boolean queryBuilderCollapsed = (Boolean) node.get("queryBuilder.collapsed");
		if (queryBuilderCollapsed != null && queryBuilderCollapsed == false) {
			visualBuilderOpen = false;
			// The toggle is synced later on the UI thread, and only if the tab still exists by
			// then.
			SwtUtils.asyncExecIfAlive(this, this::updateQueryBuilderToggle);
		}
	}

	protected void saveAutoSuggestState(AppState node) {
		node.put2("showAutomaticProposals", autoSuggestEnabled);
	}

	protected void restoreAutoSuggestState(AppState node) {
		// The stored flag replaces the current one only if it is present; the button is synced
		// either way.
		if (node.get("showAutomaticProposals") != null) {
			// This is an unboxing cast, so a stored value that is not a Boolean throws here.
			autoSuggestEnabled = (boolean) node.get("showAutomaticProposals");

			setAutoActivation(autoSuggestEnabled);
		}
		autoSuggestToggle.run();
	}

	protected boolean visualBuilderOpen;
	protected boolean aiHelperOpen;
	protected ToolBar queryBuilderToolBar;
	

	protected void refreshQueryOptions() {
		updateQueryOptionsEnabled();
	}

	protected void savePageSize(AppState node) {
		node.put2("pageSize", pageSize);
	}

	protected void restorePageSize(AppState node) {
		// Page size is stored only from state version 2 onward.
		if (node.getVersion() >= 2) {
			// Older state keeps the current page size.
			setPageSize((Integer) node.get("pageSize"));
		}
	}
	
	@Override
	public boolean shouldShareQuery(HistoryItem query) {
		// Only queries found in the bookmark registry are shared. A HistoryItem that is not a
		// SavedQuery fails the cast.
		return isBookmarked((SavedQuery) query);
	}
	
	@Override
	public void saveQuery(HistoryItem query, boolean fromHistoryDialog) {

		// fromHistoryDialog becomes editBookmark. From the history dialog the bookmark is updated
		// in place; otherwise the save dialog opens.
		saveBookmark((SavedQuery) query, fromHistoryDialog);
	}
}
