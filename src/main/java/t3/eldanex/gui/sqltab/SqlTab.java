/*
 * Provides an SWT editor tab where the user writes SQL against a MongoDB database and collection,
 * runs or explains the selected statement or the one at the caret, and browses the results. The
 * constructor builds the collection bar, toolbar, editor and results folder in that order, because
 * the completion engine reads its target from the collection bar. A run parses the statement,
 * records it in the shared history store and keeps the mapped query in currentQuery. renderResults
 * then shows it either in the find view or in an aggregate view that is filled from a background
 * thread. Saved-query and script-file state lives in contentState and the scriptPath, fileBacked
 * and unsavedChanges fields. createSettings and the restoring constructor round-trip that state
 * through string keys.
 */
package t3.eldanex.gui.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.BreadcrumbHeader;
import app.eldanex.gui.LoadFileItem;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.actions.DocumentState;
import t3.eldanex.gui.actions.QueryEditorHost;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.database.ConnectionEventListener;
import t3.eldanex.gui.intellishell.EditorToolbar;
import t3.eldanex.gui.util.ToolItemToggleBinder;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.RecentFiles;
import eldanex.gui.recent.ResourceRegistry;
import eldanex.gui.recent.TabKind;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.tour.SqlQueryTour;
import t3.eldanex.mongodb.completion.SyncCompletionProcessor;
import t3.eldanex.mongodb.completion.ProposalComputer;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.CursorResult;
import app.utils.DbObjectType;
import app.utils.DocLinks;
import app.utils.ExportPageSupport;
import app.utils.FileOpenHandler;
import app.utils.NamedThread;
import app.utils.Refreshable;
import app.utils.ScriptType;
import app.utils.StartupSettings;
import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.docsview.DocumentViewBase;
import app.utils.docsview.DocsChangeListener;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryKind;
import t3.utils.docsview.livecursor.AbstractLiveCursorView;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.explain.ActionMode;
import t3.utils.explain.model.ExplainTab;
import app.utils.export.ExportScope;
import t3.utils.tabs.TabFileActions;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.CloseableTabs;
import app.utils.gui.InnerTabNavigation;
import app.utils.gui.FocusArea;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.parsing.SqlParseException;
import t3.utils.history.ActionLocation;
import t3.utils.history.BookmarkState;
import t3.utils.queries.saved.history.HistoryDialogs;
import t3.utils.history.QueryController;
import t3.utils.history.TabType;
import t3.utils.history.ToolbarMode;
import t3.utils.query.tree.IdentifierValidator;
import t3.utils.query.tree.SqlStatement;
import t3.utils.query.tree.SqlStatements;
import t3.utils.antlr.error.GrammarException;
import t3.utils.query.autocomplete.SqlCompletionEngine;
import t3.utils.query.autocomplete.CollectionMetadata;
import app.utils.settings.AppProperties;
import app.utils.settings.SettingsSavedListener;
import t3.utils.ad.enums.Experiment;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ProgressComposite;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.TabItem2;

public final class SqlTab extends AbstractTab implements QueryEditorHost, ConnectionEventListener, Validatable, ExportPageSupport, DocsChangeListener, Refreshable, InnerTabNavigation, CloseableTabs, FileOpenHandler {
  /**
   * Passed to setTitlePrefix and placed before the database name in updateFileTitle, giving titles
   * such as "SQL: shop.users".
   */
  private final String sqlPrefix = "SQL: ";
  protected TabFolder2 resultsTabFolder;
  /** The widget used to select the database and collection to query */
  private DatabaseInfoBar collectionBar;
  /**
   * Shared by every SqlTab: runCurrentStatement adds each statement it runs, and the history
   * dialog built in buildQueryDialog reads from the same store.
   */
  private static SqlHistoryStore queryStore = SqlHistoryStore.getInstance();
  /**
   * Shared saved-query registry: isSavedQuery checks membership by id, and saveQueryChanges writes
   * edits through applyEdit.
   */
  private static final ResourceRegistry resourceRegistry = ResourceRegistry.tertiary;
  private ToolItem newItem;
  ToolItem saveItem;
  private ToolItem historyItem;
  final AppWindow appWindow;
  QueryCodeWidget queryCodeView;
  /** The auto-completing SQL text editor */
  private ContentAssistHelper sqlEditor;
  /**
   * Holds the same folder as resultsTabFolder, because buildResultsArea assigns that field and
   * also returns it for this one.
   */
  private final TabFolder2 resultsFolder;
  CTabItem resultTab;
  /**
   * Parent of the "Result" tab; its StackLayout shows one child at a time: docsView for find
   * queries, a progress composite while an aggregation runs, then aggregateHolder.
   */
  private Composite resultsHolder;
  private StackLayout resultsLayout;
  /** The aggregation results view - available after running an aggregation */
  private AbstractLiveCursorView aggregateView;
  /** The find results view - available after running an plain find query. */
  private LiveCollectionView docsView;
  /**
   * Parent of aggregateView, which showAggregateResults disposes and rebuilds on every aggregate
   * run.
   */
  private Composite aggregateHolder;
  
  /**
   * Shown under the "SQL Query" results tab; executeStatement puts the text of the last run
   * statement here.
   */
  private ContentAssistHelper sqlTextView;
  private CTabItem explainTab;
  ExplainTab explainView;
  /**
   * The mapped query of the last run; its runtime type, FindQuery or AggregateQuery, decides which
   * result view renderResults and getActiveResults use.
   */
  private CollectionInfo currentQuery = null;
  /**
   * False after executeStatement stores a new query and true once renderResults has run for it, so
   * later renderResults calls (tab switches, export) do not execute the query again.
   */
  private boolean resultsStale;
  /**
   * Start of the latest aggregate run, shown in the progress composite and copied to the duration
   * label when results arrive.
   */
  private LocalDateTime startTime;
  private String scriptPath = null;
  private boolean fileBacked = false;
  /**
   * Set by setModified; isModified also reports true when a file-backed tab's file is gone from
   * disk.
   */
  private boolean unsavedChanges = false;
  /**
   * Set to false by runCurrentStatement and to true by explainCurrentStatement, so it reflects the
   * last action taken.
   */
  boolean explainMode = false;
  /**
   * Decides whether next/previous-tab navigation and getCTabFolder act on the results folder; the
   * folder's Activate/Deactivate listeners switch it, and file actions reset it to the top level.
   */
  FocusArea tabLocation = FocusArea.TOP_LEVEL_TAB;
  private StyledText editorText;
  private ToolItem runItem;
  private ToolItem explainItem;
  /**
   * Re-syncs the auto-suggest toolbar toggle with autoSuggest; it exists only when
   * addAutoSuggestToggle found a live hint toolbar.
   */
  private Runnable hintRefresher;
  private SyncCompletionProcessor queryAssist;
  /**
   * Starts from the application-wide default and may be overridden by restored tab settings.
   */
  private boolean autoSuggest;
  /**
   * Completion engine whose CollectionMetadata reloadQueryProvider replaces, so completion follows
   * the tab's current target.
   */
  private SqlCompletionEngine queryConnector;
  private EditorToolbar hintDecorator;
  /**
   * Tracks the saved query loaded into this tab and its text, and receives markDirty when the
   * editor has unsaved changes.
   */
  private final DocumentState contentState;
  ToolBar toolBar;
  private Composite editorHolder;
  private Composite resultsArea;

  private static final String tabId = "SqlTab";

  /**
   * Builds a tab with visited false, so the first-use feature tour may appear, and activates it.
   */
  public static SqlTab createTab(final Composite parent, final int style, final Connection3 client, final String dbName, final String collName,
      final AppWindow client2, final TabItem2 item) {
    SqlTab sqlTab = new SqlTab(parent, style, client, dbName, collName, client2, item, false);
    sqlTab.activate();
    return sqlTab;
  }

  private SqlTab(final Composite parent, final int style, final Connection3 client, final String dbName, final String collName,
      final AppWindow client2, final TabItem2 item, final boolean visited) {
    super(parent, style, client);
    // The database name is required, while collName may be null or blank, in which case
    // buildEditor leaves the editor empty.
    Preconditions.checkNotNull(dbName, "database");
    Preconditions.checkNotNull(client2, "app window");
    item.setControl(this);
    this.contentState = new DocumentState(this, item);

    {
      this.setTitlePrefix(sqlPrefix);
    }

    this.appWindow = client2;
    this.autoSuggest = AppProperties.getInstance().isAutoActivationStatusOnSqlTab();
    this.setLayout(GridLayoutBuilder.swtDefaults().build());

    // Registered with the window's results view for the tab's lifetime; the dispose listener
    // removes it so the view holds no disposed tab.
    AppWindow.getInstance().getResultsView().register(this);
    this.addDisposeListener(evt -> AppWindow.getInstance().getResultsView().unregister(this));

    this.buildCollectionBar(this, dbName, collName);
    SwtUtils.createSeparator(this);
    this.buildToolbar(this);
    // Editor above, results below; weights 2:3 give the editor 40% of the height.
    final ResizableSashForm sashForm = new ResizableSashForm(this, SWT.VERTICAL);
    sashForm.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
    // Created before buildEditor, which hands this processor to the ContentAssistHelper.
    this.queryAssist = new SyncCompletionProcessor(this.createQueryProvider(), this.autoSuggest);
    this.buildEditor(sashForm, collName);

    this.resultsArea = new Composite(sashForm, SWT.NONE);
    this.resultsArea.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8, 0, 8).build());

    this.resultsFolder = this.buildResultsArea(this.resultsArea);
    this.resultsFolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
    this.resultsFolder.addSelectionListener(new ToolbarActionSelectionAdapter(this));
    sashForm.setWeights(new int[] { 2, 3 });
    sashForm.setSashWidth(SwtUtils.scaleX(8));
    // Focus is requested after the constructor returns, through the event queue, and skipped if
    // the editor was disposed meanwhile.
    SwtUtils.asyncExecIfAlive(this.sqlEditor, (Runnable) this.sqlEditor::setFocus);
    // buildEditor may have inserted the "select *" template, which fired the modify listener and
    // marked the tab dirty; this clears that flag for a freshly opened tab.
    this.setModified(false);
    this.updateToolbarIcons();
    // Refreshes tooltips only when the saved settings include shortcut changes, so the shortcut
    // shown next to Run and Explain stays current; the listener is removed when the tab is
    // disposed.
    final SettingsSavedListener settingsListener = list -> {
      SwtUtils.asyncExecIfAlive(this, (Runnable) () -> {
        if (list.contains("shortcutManager")) {
          this.updateToolbarIcons();
        }
      });
    };
    AppProperties.getInstance().addSettingsSavedListener(settingsListener);
    this.addDisposeListener(evt -> AppProperties.getInstance().removeSettingsSavedListener(settingsListener));
    {
      item.setShowClose(true);
    }
    item.setControl(this);
    this.captureControls();
    this.initHints();
    // Only the restoring constructor passes true, so restored tabs never start the tour.
    if (!visited) {
      this.showFeatureTour();
    }
  }

  private void showFeatureTour() {
    // Users in experiment group "A" never see the tour.
    if (AppProperties.getInstance().getToolbarGroup(Experiment.FeatureTour).equals("A")) {
      return;
    }
    if (AppProperties.getInstance().getBookmarks().getInt("feature_tour_sql_tab") == 1) {
      // don't show a second time
      return;
    }
    // The flag is set before the tour starts, so it is shown at most once even if the user
    // abandons it midway.
    AppProperties.getInstance().getBookmarks().setInt("feature_tour_sql_tab", 1);
    SqlQueryTour.init(this.getShell());
    SqlQueryTour.getInstance().showWelcome();
    // Listens for moves and resizes of the shell while the tour is active.
    this.getShell().addControlListener(new WindowMoveResizeListener(this));
    // Steps 0 to 4 are registered with the widget each one points at; the welcome and finish steps
    // have no anchor widget.
    SqlQueryTour.getInstance().registerStepAction(0, () -> {
      SqlQueryTour.getInstance().showWelcome();
    }, null);
    SqlQueryTour.getInstance().registerStepAction(1, () -> {
      SqlQueryTour.getInstance().showWriteStatements(this.editorHolder);
    }, this.editorHolder);
    SqlQueryTour.getInstance().registerStepAction(2, () -> {
      SqlQueryTour.getInstance().showRunAndSave(this.toolBar);
    }, this.toolBar);
    SqlQueryTour.getInstance().registerStepAction(3, () -> {
      SqlQueryTour.getInstance().showExploreResults(this.resultsArea);
    }, this.resultsArea);
    SqlQueryTour.getInstance().registerStepAction(4, () -> {
      SqlQueryTour.getInstance().showFinish();
    }, null);
  }

  private void buildEditor(final Composite parent, final String collName) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutBuilder.swtDefaults().spacing(8, 0).build());

    this.editorHolder = new Composite(composite, SWT.NONE);
    this.editorHolder.setLayout(GridLayoutBuilder.swtDefaults().spacing(1, 1).build());
    this.editorHolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
    // The holder paints its own border around the editor and the hint toolbar.
    this.editorHolder.addPaintListener(evt -> {
      SwtUtils.drawBorder(evt.gc, this.editorHolder);
    });

    this.sqlEditor = new ContentAssistHelper(this.editorHolder, SWT.NONE, LogLanguage.SQL, 6, this.queryAssist);
    this.sqlEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
    this.sqlEditor.addEditorFocusListener(new TopLevelFocusListener(this));
    this.bindControl(this.sqlEditor, "sqlEditor");
    this.hintDecorator = new EditorToolbar(this.editorHolder, this.sqlEditor, 10);
    this.editorText = this.sqlEditor.getViewer().getTextWidget();
    // Every text change marks the tab modified and refreshes the toolbar tooltips.
    this.editorText.addModifyListener(evt -> {
      this.setModified(true);
      this.updateToolbarIcons();
    });
    final ShortcutTable actions = this.createEditorActions();
    // Attaches key handlers to the text widget for the run, explain and new-script shortcuts from
    // createEditorActions.
    ShortcutListeners.attachVerifyKeyListeners(this.editorText, actions);
    this.editorText.addSelectionListener(new UpdateIconsSelectionAdapter(this));

    // Prefills a query for the opened collection; a name that is not a plain identifier is
    // bracketed, for example "my coll" gives "select *\nfrom [my coll];\n".
    if (!StringUtils.isBlank(collName)) {
      final String s = IdentifierValidator.isValidIdentifier(collName) ? collName : ("[" + collName + "]");
      final String text = "select *\n" + "from " + s + ";\n";
      this.editorText.setText(text);
      // "select *" is 8 characters long, so the caret lands right after the star, ready to edit
      // the column list.
      final int ofs = "select *".length();
      this.editorText.setCaretOffset(ofs);
    }

    Menu menu = this.sqlEditor.getContextMenu();
    // Adds a listener that runs each time the editor's context menu is shown.
    menu.addMenuListener(new EditorMenuListener(this, menu));
  }

  /**
   * The session is created with a null argument and fed its connection, database and collection
   * through its CollectionMetadata, so a later reloadQueryProvider can retarget completion without rebuilding
   * the assistant.
   */
  private ProposalComputer createQueryProvider() {
    this.queryConnector = new SqlCompletionEngine(null);
    this.queryConnector.setMetadata(new CollectionMetadata(this.getConnection(), this.getDatabaseName(), this.collectionBar.getBucketName()));
    return new ProposalComputer(this.queryConnector);
  }

  public DatabaseInfoBar getCollectionView() {
    return this.collectionBar;
  }

  /**
   * With an engine already present only its metadata is swapped, so the installed assistant keeps
   * working; otherwise a new processor is built with the current autoSuggest value and installed
   * in the editor.
   */
  public void reloadQueryProvider() {
    if (this.queryConnector != null) {
      this.queryConnector.setMetadata(new CollectionMetadata(this.getConnection(), this.getDatabaseName(), this.collectionBar.getBucketName()));
    } else {
      this.queryAssist = new SyncCompletionProcessor(this.createQueryProvider(), this.autoSuggest);
      this.sqlEditor.setContentAssistant(this.queryAssist);
    }
  }

  /**
   * Restores the SqlTab from settings.
   */
  SqlTab(final SqlTabDescriptor settings, final KeyValues keyValues) {
    // Passes no connection and visited true; the connection is attached later through
    // withConnection, and restored tabs skip the tour.
    this(
        (Composite) keyValues.get("parent"),
        ((Integer) settings.get("style")),
        null,
        (String) settings.get("connectionInfo.database"), (String) settings.get("connectionInfo.collection"), (AppWindow) keyValues.get("appWindow"),
        (TabItem2) keyValues.get("tabItem"), true);

    // Child state and the selected results tab are restored first, then file and saved-query
    // state, in the same order restoreState uses.
    this.restoreChildren(settings);
    this.restoreResultsTab(settings);
    FileOpenHandler.super.restoreState(settings);
    QueryEditorHost.super.restoreState(settings);
    // Settings without this key keep the application default read in the constructor.
    if (settings.get("showAutomaticProposals") != null) {
      this.autoSuggest = ((Boolean) settings.get("showAutomaticProposals"));
      this.queryAssist.setAutoActivate(this.autoSuggest);
    }
    // Updates the toggle button to match the restored autoSuggest value.
    this.hintRefresher.run();
    // When the saved connection becomes available, the collection bar receives it and completion
    // is retargeted to it.
    this.withConnection(settings, (Consumer<Connection3>) server2 -> {
      this.collectionBar.setConnection(server2);
      this.getParent().redraw();
      this.reloadQueryProvider();
    });
  }

  @Override
  public void updateFileTitle(final String filename) {
    // Returns early if the tab item is already gone, for example while the tab is closing.
    final TabItem2 tabItem = this.getTabItem();
    if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
      return;
    }
    final StyledString str = new StyledString();
    str.append(this.getTitlePrefix());
    str.append(Connection3.formatDatabaseName(this.getConnection(), this.getDatabaseName()));
    // With showDbInCollectionsTab on and a non-empty name, the title becomes prefix + database +
    // "." + name, for example "SQL: shop.users"; otherwise it stops at the database name.
    if (AppProperties.getInstance().isShowDbInCollectionsTab() && !Strings.isNullOrEmpty(filename)) {
      str.append(".");
      str.append(Connection3.getStyledFieldLabel(this.getConnection(), this.getDatabaseName(), filename));
    }
    tabItem.setStyledText(str);
    tabItem.setStyledToolTipText(str);
    // Also saves the tab state and reapplies the "*" dirty marker for file tabs.
    this.refreshTabState();
  }

  private void buildCollectionBar(final Composite parent, final String dbName, final String collName) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8, 5, 5).build());
    composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    this.collectionBar = DatabaseInfoBar.create(composite, this.getConnection(), dbName, collName, NodeKind.COLLECTION, Optional.empty());
    this.collectionBar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
  }

  private void buildToolbar(final Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    // Six columns leave room next to the toolbar in the row.
    composite.setLayout(GridLayoutBuilder.fillDefaults().columns(6).marginSize(0, 0).spacing(8, 5).build());
    this.toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
    this.toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(1, SWT.CENTER).build());
    this.runItem = new ToolItem(this.toolBar, SWT.PUSH);
    this.runItem.setText("Run statement");
    this.runItem.addSelectionListener(new RunSelectionAdapter(this));
    SwtUtils.createSpacerToolItem(this.toolBar, 4);
    this.explainItem = new ToolItem(this.toolBar, SWT.PUSH);
    this.explainItem.setText("Explain statement");
    this.explainItem.addSelectionListener(new ExplainSelectionAdapter(this));
    SwtUtils.addSeparator(this.toolBar);
    this.newItem = new ToolItem(this.toolBar, SWT.PUSH);
    this.newItem.setText("New");
    this.newItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentAdd));
    ShortcutBinder.setToolTipShortcutDefault(this.newItem, "New query", ShortcutAction2.SQL_NEW_SCRIPT);
    this.newItem.addSelectionListener(new NewQuerySelectionAdapter(this));
    SwtUtils.createSpacerToolItem(this.toolBar, 4);
    // The popup menu has the shell as its parent rather than this tab, so it is disposed
    // explicitly with the tab.
    final Menu menu = new Menu(this.getShell(), SWT.POP_UP);
    this.addDisposeListener(evt -> menu.dispose());
    SwtUtils.attachMenuToComposite(this.toolBar, menu);
    menu.addMenuListener(new MenuShownListener(this, menu));
    // Toolbar item that can open the saved-query dialog, the file dialog, or load a chosen
    // bookmark directly.
    new LoadFileItem(this.toolBar, SqlTab.resourceRegistry, this::notifyChanged, this::openFileDialog, (Consumer<SqlBookmark>) this::loadBookmarkAndFocus);

    final boolean isFeatureAvailable = AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY);
    this.saveItem = new ToolItem(this.toolBar, SWT.DROP_DOWN);
    // Without the saved-queries feature the button only saves to a file, and its label says so.
    this.saveItem.setText(isFeatureAvailable ? "Save query" : "Save file");
    this.saveItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
    this.saveItem.addSelectionListener(new SavedQueriesMenuListener(this, menu));
    ShortcutBinder.setToolTipShortcutDefault(this.saveItem, "Save the current query", ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY);

    // The history button exists only when saved queries and history are available.
    if (AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      SwtUtils.createSpacerToolItem(this.toolBar, 4);
      this.historyItem = new ToolItem(this.toolBar, SWT.NONE);
      this.historyItem.setImage(IconRegistry2.getIcon(GuiIcon.History));
      this.historyItem.setText("Query history");
      this.historyItem.setToolTipText("Search query history");
      this.historyItem.addSelectionListener(new QueryHistorySelectionAdapter(this));
    }
  }

  private void loadBookmarkAndFocus(final SqlBookmark item) {
    // The editor gets focus before the query is loaded, and the loaded query is marked as one the
    // user may discard.
    this.editorText.setFocus();
    this.loadHistoryItem(item, true);
  }

  final void addLoadQueryMenuItem(final Menu menu) {
    if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return;
    }
    final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
    menuItem.setText("&Load query");
    menuItem.setImage(IconRegistry2.getIcon(GuiIcon.Open));
    // Opens the saved-query dialog, through notifyChanged.
    menuItem.addListener(SWT.Selection, evt -> {
      this.notifyChanged();
    });
    ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_QUERY_LOAD_QUERY);
  }

  @Override
  public void notifyChanged() {
    // Opens the saved-query dialog rather than reporting a change.
    this.openBookmarkDialog();
  }

  final void addLoadFileMenuItem(final Menu menu) {
    final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
    menuItem.setText("&Load file");
    menuItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenFile));
    menuItem.addListener(SWT.Selection, evt -> this.openFileDialog());
    ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_FILE_OPEN_FILE);
  }

  private void openFileDialog() {
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.SQL_QUERY)) {
      return;
    }
    // Resets navigation to the top level so the file action applies to this tab rather than a
    // results sub-tab.
    tabLocation = FocusArea.TOP_LEVEL_TAB;
    TabFileActions.openFromDialog(this);
  }

  final void addSaveQueryMenuItem(final Menu menu) {
    if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return;
    }
    final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
    menuItem.setText("&Save query");
    menuItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
    menuItem.addListener(SWT.Selection, evt -> {
      this.saveQuery();
    });
    ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY);
  }

  @Override
  public boolean saveQuery() {
    if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return false;
    }
    return this.saveQuery(ActionLocation.QUERY_SAVE_BUTTON);
  }

  public boolean saveQuery(final ActionLocation location) {
    // Null only when the editor text widget is gone, in which case nothing is saved.
    final SqlBookmark item = this.createQueryItemFromEditor();
    if (item == null) {
      return false;
    }
    final SqlBookmark item2 = (SqlBookmark) this.contentState.getItem();
    // Applies only when the tracked item is still in the registry: Cancel returns false, SAVE
    // overwrites the existing bookmark, and any other choice saves a new one through the dialog.
    if (this.isSavedQuery(item2)) {
      switch (HistoryDialogs.confirm(this.getShell(), item2.getDisplayName(), SqlBookmark.queryTypeNames())) {
        case CANCEL: {
          return false;
        }
        case SAVE: {
          return this.saveQueryChanges(item2, item, location);
        }
        default: {
          return this.openSaveDialog(item, false, location);
        }
      }
    }
    return this.openSaveDialog(item, false, location);
  }

  final void addSaveQueryAsMenuItem(final Menu menu) {
    if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return;
    }
    final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
    menuItem.setText("&Save query as");
    menuItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAs));
    menuItem.addListener(SWT.Selection, evt -> {
      this.saveQueryAs();
    });
    ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY_AS);
  }

  @Override
  public boolean saveQueryAs() {
    if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return false;
    }
    final SqlBookmark item = this.createQueryItemFromEditor();
    if (item == null) {
      return false;
    }
    final SqlBookmark item2 = (SqlBookmark) this.contentState.getItem();
    if (this.isSavedQuery(item2)) {
      // Prefills the dialog with the existing name and folder.
      item.setFolderId(item2.getFolderId());
      item.setName(item2.getName());
    }
    // In save-as the name and folder of an existing saved query are prefilled, and the dialog
    // is told to offer discarding.
    return this.openSaveDialog(item, this.isSavedQuery(item2), ActionLocation.QUERY_SAVE_AS_BUTTON);
  }

  public boolean isSavedQuery(final SqlBookmark item) {
    // A null item, or a tracked item whose id is no longer in the registry, counts as unsaved, so
    // saving goes through the dialog.
    return item != null && SqlTab.resourceRegistry.contains(item.getId());
  }

  final void addSaveFileMenuItem(final Menu menu) {
    final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
    menuItem.setText("&Save file");
    menuItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsFile));
    menuItem.addListener(SWT.Selection, evt -> this.saveFile());
    ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE);
  }

  final void saveFile() {
    tabLocation = FocusArea.TOP_LEVEL_TAB;
    TabFileActions.save(this);
  }

  final void addSaveFileAsMenuItem(final Menu menu) {
    final ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.NONE);
    menuItem.setText("&Save file as");
    menuItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsFile));
    menuItem.addListener(SWT.Selection, evt -> this.saveFileAs());
    ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE_AS);
  }

  private void saveFileAs() {
    tabLocation = FocusArea.TOP_LEVEL_TAB;
    TabFileActions.saveAs(this);
  }

  private void initHints() {
    // Both hints need hintDecorator, which buildEditor creates, so this runs at the end of the
    // constructor.
    this.addAutoSuggestToggle();
    this.addTutorialLink();
  }

  final void newQuery() {
    // Does nothing until the tab is initialized.
    if (this.isInitialized()) {
      // Clearing the text fires the modify listener and marks the tab dirty, which
      // setModified(false) two lines below undoes.
      this.sqlEditor.setText("");
      // Done before setScriptPath(null), so setScriptPath skips its file-backed branch and does
      // not write a path into the document state.
      this.setPersisted(false);
      this.setModified(false);
      this.setScriptPath(null);
      // Drops the tracked saved query and its text, so the next save counts as a new query.
      getController().clearItem();
      getController().clearText();
      updateTitle();
      this.saveOwnState();
    }
  }

  private void addTutorialLink() {
    if (SwtUtils.isWidgetAlive(this.hintDecorator)) {
      this.hintDecorator.setHelpTooltip("3T SQL Tutorial");
      this.hintDecorator.addHelpListener(SWT.Selection, evt -> {
        // Opens the tutorial address with the operating system's default handler.
        Program.launch(DocLinks.sqlTutorial.asString());
      });
    }
  }

  void addAutoSuggestToggle() {
    if (SwtUtils.isWidgetAlive(this.hintDecorator)) {
      this.hintDecorator.setAutoSuggestTooltip("Use SQL Query to auto-suggest hints as you type");
      // The binder returns a Runnable that sets the toggle from the supplier; it is run once here
      // for the initial state.
      this.hintRefresher = ToolItemToggleBinder.bind(this.hintDecorator.getAutoSuggestItem(), () -> {
        return this.autoSuggest;
      });
      this.hintRefresher.run();
      this.hintDecorator.addAutoSuggestListener(SWT.Selection, evt -> {
        this.toggleAutoSuggest();
      });
    }
  }

  private void toggleAutoSuggest() {
    this.autoSuggest = !this.autoSuggest;
    AppProperties.getInstance().setAutoActivationStatusOnSqlTab(this.autoSuggest);
    this.queryAssist.setAutoActivate(this.autoSuggest);
    this.hintRefresher.run();
    this.saveOwnState();
  }

  private RecentFiles createLayoutStore() {
    // A new store object per call, keyed for SQL tabs; setScriptPath uses it to record recently
    // used files.
    return new RecentFiles(TabKind.SQLTAB.getStoreKey());
  }

  public void openQueryHistoryDialog() {
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return;
    }
    this.buildQueryDialog(true).open();
  }

  public void openBookmarkDialog() {
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.SQL_QUERY)) {
      return;
    }
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
      return;
    }
    this.buildQueryDialog(false).open();
  }

  private QueryController buildQueryDialog(final boolean isQueryHistory) {
    // One controller serves both modes; choosing an entry calls loadHistoryItem, and the save
    // callback opens the save dialog only for SqlBookmark items.
    final QueryController dialog = new QueryController(this.getShell(), TabType.SQL_TAB,
        isQueryHistory ? ToolbarMode.HISTORY : ToolbarMode.BOOKMARK, Optional.empty(), SqlTab.queryStore, SqlTab.resourceRegistry,
        (BiConsumer<HistoryItem, Boolean>) this::loadHistoryItem, null, (BiConsumer<ActionLocation, HistoryItem>) (location, item) -> {
          if (!(item instanceof SqlBookmark)) {
            return;
          }
          this.openSaveDialog((SqlBookmark) item, false, location);
        });
    return dialog;
  }

  public void logBookmarkExecution() {
    final SqlBookmark item = (SqlBookmark) this.contentState.getItem();
    if (item != null) {
      // Only when a saved query is tracked; the flag tells whether the editor text now differs
      // from the saved text.
      TelemetryLogger.INSTANCE.logBookmarkExecuted(TabType.SQL_TAB.getTabName(), !item.sameTextAs(this.createQueryItemFromEditor()));
    }
  }

  public void loadHistoryItem(final HistoryItem item, final boolean showDiscard) {
    // Ignored while the editor is missing or disposed, when there is no item, or before the tab is
    // initialized.
    if (SwtUtils.isWidgetDisposedOrNull(this.sqlEditor) || item == null) {
      return;
    }
    if (!this.isInitialized()) {
      return;
    }
    // The item's toString is taken as its query text; the caret then goes to the end with nothing
    // selected.
    this.sqlEditor.setText(item.toString());
    final int length = this.sqlEditor.getText().length();
    this.sqlEditor.selectRange(length, length);
    // Callers must pass a SqlBookmark, since the cast fails for other history items.
    this.loadQueryIntoEditor((SqlBookmark) item, showDiscard);
    this.saveOwnState();
  }

  /**
   * The new text takes over the identity, name and folder of the existing bookmark, gets the
   * current target and a new timestamp, and the editor then tracks the updated item.
   */
  private boolean saveQueryChanges(final SqlBookmark existing, final SqlBookmark update, final ActionLocation location) {
    update.setId(existing.getId());
    update.setFolderId(existing.getFolderId());
    update.setName(existing.getName());
    update.setTarget(new CollectionRef(this.getConnectionId(), this.getDatabaseName(), this.getCollectionName()));
    update.setTimestamp(Instant.now());
    // The registry applies the edit and returns the state that drives both telemetry and this
    // method's return value.
    final BookmarkState state = SqlTab.resourceRegistry.applyEdit(existing, update);
    TelemetryLogger.INSTANCE.logBookmarkEdited(TabType.SQL_TAB, location, state);
    this.loadQueryIntoEditor(update, true);
    NoticeManager.instance.showNotice(this.getShell(), NoticeType.INFO, update.getDisplayName() + " has been successfully updated.");
    return state.isSaved();
  }

  private boolean openSaveDialog(final SqlBookmark item, final boolean showDiscard, final ActionLocation location) {
    // The dialog works on a new item rebuilt from the caller's map; on save, loadQueryIntoEditor
    // is called with the result.
    final SqlBookmark item2 = SqlBookmark.fromMap(item.buildMap(), new AtomicBoolean());
    return SaveQueryDialog.showSaveDialog(this.getShell(), item2, showDiscard, location, TabType.SQL_TAB,
        (BiConsumer<SqlBookmark, Boolean>) this::loadQueryIntoEditor,
        new CollectionRef(getConnectionId(), getDatabaseName(), getCollectionName()));
  }

  private void loadQueryIntoEditor(final SqlBookmark item, final boolean showDiscard) {
    // Loading a saved query detaches the tab from any script file; fileBacked is cleared before
    // setScriptPath(null) so that call skips its file-backed branch.
    this.setPersisted(false);
    this.setModified(false);
    this.setScriptPath(null);
    this.applyQuery(item, showDiscard);
    this.updateTitle();
  }

  private SqlBookmark createQueryItemFromEditor() {
    if (SwtUtils.isWidgetDisposedOrNull(this.editorText)) {
      Logger.warn("Text edit is null or disposed, cannot create SQLItem");
      return null;
    }
    // Each call stamps the current time.
    return new SqlBookmark(this.editorText.getText(), Instant.now());
  }

  @Override
  public CTabFolder getCTabFolder() {
    // The results folder is returned only while focus is in the results area and the folder has
    // tabs; otherwise null.
    if (tabLocation == FocusArea.RESULTS_TAB) {
      if (resultsFolder.getItemCount() == 0) {
        return null;
      }
      return resultsFolder;
    }
    return null;
  }

  private TabFolder2 buildResultsArea(final Composite parent) {
    // Tabs are added in the order Result, SQL Query, Query Code, Explain; selectedResultsTabIndex
    // in the saved settings refers to these positions.
    this.resultsTabFolder = new TabFolder2(parent, true);

    this.resultsHolder = new Composite(this.resultsTabFolder, SWT.NONE);
    this.resultsLayout = new StackLayout();
    this.resultsHolder.setLayout(this.resultsLayout);
    this.docsView = new RefreshableListTab(this, this.resultsHolder, QueryKind.SQL_QUERY, this.appWindow.getConnectionManager(), this.getConnection(),
        AppProperties.getInstance().getDefaultCollectionView(), AppFeature.SQL_QUERY);
    this.docsView.setExportEnabled(true);
    this.docsView.setTabItem(this.getTabItem());
    this.aggregateHolder = new Composite(this.resultsHolder, SWT.NONE);
    this.aggregateHolder.setLayout(GridLayoutBuilder.fillDefaults().build());
    // The find view is on top until an aggregate query runs.
    this.resultsLayout.topControl = this.docsView;

    this.resultTab = this.resultsTabFolder.addTab("Result", this.resultsHolder);

    this.sqlTextView = new ContentAssistHelper(this.resultsTabFolder, SWT.NONE, LogLanguage.JAVA_JSON, 5);
    this.resultsTabFolder.addTab("SQL Query", "The SQL query that was run.", this.sqlTextView);

    this.queryCodeView = new QueryCodeWidget(this.resultsTabFolder, SWT.NONE, t3.eldanex.gui.querycode.TabType.SQL_TAB);
    this.queryCodeView.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(0, 0).spacing(0, 0).margins(0, 0, 0, 0).build());
    this.queryCodeView.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 4).span(1, 1).grab(true, true).build());
    this.queryCodeView.setEditorLayoutData(LayoutDataBuilder.swtDefaults().align(4, 4).span(1, 1).grab(true, true).build());
    this.resultsTabFolder.addTab("Query Code", "The equivalent query code in the selected language.", this.queryCodeView);

    this.explainView = new GatedSelectionPanel(this, this.resultsTabFolder, t3.utils.explain.model.TabType.SQL_TAB);
    this.explainTab = this.resultsTabFolder.addTab("Explain", this.explainView);
    // Registered in addition to the run/explain toolbar listener that the constructor adds to this
    // same folder.
    this.resultsTabFolder.addSelectionListener(new QueryTabSelectionListener(this));
    this.resultsTabFolder.setSelection(this.resultTab);
    SwtUtils.applyTheme(this.resultsTabFolder);
    this.resultsTabFolder.addFocusListener(new ResultsTabFocusListener(this));
    this.resultsTabFolder.addSelectionListener(new ItemSelectionListener(this));
    // Focus entering the results folder switches tab navigation to the results tabs, and leaving
    // it switches back to the top-level tab.
    this.resultsTabFolder.addListener(SWT.Activate, evt -> {
      if (evt.type == SWT.Activate) {
        this.tabLocation = FocusArea.RESULTS_TAB;
      }
    });
    this.resultsTabFolder.addListener(SWT.Deactivate, evt -> {
      if (evt.type == SWT.Deactivate) {
        this.tabLocation = FocusArea.TOP_LEVEL_TAB;
      }
    });
    return this.resultsTabFolder;
  }

  private ShortcutTable createEditorActions() {
    final ShortcutTable actions = new ShortcutTable();
    // The editor shortcuts map to run, explain and new-script; createEditorActions is called once
    // per editor in buildEditor.
    actions.bind(ShortcutAction2.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).to(this::runCurrentStatement);
    actions.bind(ShortcutAction2.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR).to(this::explainCurrentStatement);
    actions.bind(ShortcutAction2.SQL_NEW_SCRIPT).to(this::newQuery);
    return actions;
  }

  final void runCurrentStatement() {
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.SQL_QUERY)) {
      return;
    }
    // Null when parsing failed, in which case the parse method has already shown the error.
    final NamedBinding sql = this.getCurrentStatement();
    if (sql == null) {
      Logger.warn("Selected SQL query is null! Not performing sql operation.");
      return;
    }
    // Recorded in history before it executes, so statements that fail at runtime are still kept.
    SqlTab.queryStore.add(new SqlBookmark(sql.name, Instant.now()));
    this.executeStatement(sql);
    this.explainMode = false;
    // If the Explain tab is showing, the plan is refreshed too; that call sets explainMode back to
    // true.
    if (this.resultsFolder.getSelection() != null && this.resultsFolder.getSelection().getControl() == this.explainView) {
      this.explainCurrentStatement();
    }
    this.logBookmarkExecution();
  }

  final void explainCurrentStatement() {
    // Requires the visual explain feature, which is checked separately from SQL query.
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.VISUAL_EXPLAIN)) {
      return;
    }
    final NamedBinding sql = this.getCurrentStatement();
    if (sql != null) {
      this.explainStatement(sql);
      // Switches the results folder to the Explain tab so the new plan is visible.
      this.resultsFolder.setSelection(this.explainTab);
      this.explainMode = true;
    }
  }

  private NamedBinding getCurrentStatement() {
    // A non-empty selection takes priority over the statement under the caret.
    final SqlStatement stmt = this.hasSelection() ? this.parseSelectedStatement() : this.parseStatementAtCursor();
    return (stmt != null) ? new NamedBinding(this, stmt) : null;
  }

  private SqlStatement parseSelectedStatement() {
    try {
      final SqlStatements queries = SqlStatements.parse(this.editorText.getSelectionText());
      // The selection must contain exactly one statement; none or several raise an error that the
      // catch blocks below turn into a dialog.
      if (queries.size() != 1) {
        throw new GrammarException("Selected text must contain a single SQL query.");
      }
      return queries.getAtOffset(0);
    } catch (final SqlParseException e) {
      Logger.warn(e);
      MessageDialogs.showError(this.getShell(), "Unable to run SQL query", "Failed to parse selected text as SQL query", e);
      // The parse offset is relative to the selection, so the selection start is added; a
      // selection starting at 100 with an error at 7 puts the caret at 107.
      this.editorText.setSelection(this.editorText.getSelection().x + e.getOffset());
      this.updateToolbarIcons();
      return null;
    } catch (final Exception e2) {
      Logger.warn(e2);
      MessageDialogs.showError(this.getShell(), "Unable to run SQL statement", "Failed to parse selected text as SQL query", e2);
      return null;
    }
  }

  private SqlStatement parseStatementAtCursor() {
    try {
      // Parses the whole text and picks the statement that contains the caret offset.
      return SqlStatements.parse(this.editorText.getText()).getAtOffset(this.editorText.getCaretOffset());
    } catch (final SqlParseException e) {
      Logger.warn(e);
      MessageDialogs.showError(this.getShell(), "Unable to run SQL query", "Failed to parse SQL query at cursor", e);
      // Here the error offset is already relative to the whole text, so it is used as is.
      this.editorText.setSelection(e.getOffset());
      return null;
    } catch (final Exception e2) {
      Logger.warn(e2);
      MessageDialogs.showError(this.getShell(), "Unable to run SQL query", "Failed to parse SQL query at cursor", e2);
      return null;
    }
  }

  private void executeStatement(final NamedBinding q) {
    // Reads the selected results tab's title; buildResultsArea selects the Result tab, so a
    // selection exists from the start.
    TelemetryLogger.INSTANCE.logExecutedQueryInSqlTab(this.resultsFolder.getSelection().getText(),
        AppProperties.getInstance().getDefaultCollectionView().toString(), this.hasSelection() ? "selection" : "cursor");
    final String sql = q.getName();
    this.sqlTextView.setText(sql);
    Logger.debug("Running Query: {0}", new Object[] { sql });
    this.currentQuery = q.getBinding();
    // Allows renderResults to run again for the new query.
    this.resultsStale = false;
    // Renders right away only when the Result tab is showing; otherwise the find view is cleared,
    // and rendering waits for a later renderResults call.
    if (this.resultsFolder.getSelection() == this.resultTab) {
      this.renderResults();
    } else {
      this.docsView.resetDocuments();
    }
    this.queryCodeView.setTarget(this.currentQuery);
    // When the statement names a collection, the collection bar, tab title and tooltip switch to
    // it, and the tab is marked changed.
    if (!StringUtils.isBlank(this.currentQuery.getCollectionName())) {
      this.queryConnector.getMetadata().setDatabase(this.currentQuery.getCollectionName());
      this.collectionBar.setCollectionText(this.currentQuery.getCollectionName());
      this.updateFileTitle(this.currentQuery.getCollectionName());
      TabCloseUtils.setTabTooltip(this.getTabItem(), DbObjectType.SQL, Connection3.formatDatabaseName(this.getConnection(), this.getDatabaseName()),
          Connection3.getStyledFieldLabel(this.getConnection(), this.getDatabaseName(), this.currentQuery.getCollectionName()));
      this.collectionBar.refreshDisplay();
      this.markChanged();
    }
  }

  private void explainStatement(final NamedBinding q) {
    final String sql = q.getName();
    Logger.debug("Explaining Query: {0}", new Object[] { sql });
    this.explainPlan(q.getBinding());
  }

  /**
   * Guards, in order: the SQL feature must be available, the current query must not have been
   * rendered already, and a query and find view must exist.
   */
  final void renderResults() {
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.SQL_QUERY)) {
      return;
    }
    if (this.resultsStale) {
      return;
    }
    if (this.currentQuery == null || this.docsView == null) {
      return;
    }
    // Find queries go straight into the find view, which receives the connection and query;
    // failures are logged and shown in a dialog.
    if (this.currentQuery instanceof FindQuery) {
      this.resultsLayout.topControl = this.docsView;
      this.resultsHolder.layout(true, true);
      try {
        this.docsView.setSource(this.getConnection(), this.currentQuery);
      } catch (final Exception e) {
        Logger.warn(e);
        MessageDialogs.showError(this.getShell(), "Unable to run query", "Unable to run query", e);
      }
    } else if (this.currentQuery instanceof AggregateQuery) {
      // Cancelling only sets this flag; the worker thread checks it once getCursor returns, so the
      // query itself is not interrupted.
      final AtomicBoolean isCanceled = new AtomicBoolean(false);
      final ProgressComposite pc = new ProgressComposite(this.resultsHolder, SWT.NONE, true, true, () -> {
        isCanceled.set(true);
      });
      this.resultsLayout.topControl = pc;
      this.resultsHolder.layout(true, true);

      // Empties the previous aggregate view while the new run is in progress.
      if (this.aggregateView != null) {
        this.aggregateView.showResult(new CursorResult(), true);
      }
      this.startTime = LocalDateTime.now();
      pc.setStartTime(this.startTime);

      // Captured locally so a newer run that replaces currentQuery cannot change what this thread
      // shows.
      final CollectionInfo query = this.currentQuery;
      new NamedThread(() -> {
        final Instant startInstant = Instant.now();
        try {
          // Blocks the worker thread until the server returns a cursor; the time measured below
          // covers only this step.
          final MongoCursor cursor = query.getCursor();
          if (isCanceled.get()) {
            // canceled before the results were displayed
            return;
          }
          final Duration duration = Duration.between(startInstant, Instant.now());
          // Widgets may only be touched on the UI thread, so results are posted there and dropped
          // if the tab has been disposed.
          SwtUtils.asyncExecIfAlive(this, (Runnable) () -> {
            this.showAggregateResults((AggregateQuery) query, cursor);
            this.aggregateView.setDuration(duration);
            this.aggregateView.getDurationLabel().setStartTime(this.startTime);
            this.aggregateView.getDurationLabel().setDuration(duration);
            this.aggregateView.getDurationLabel().setEndTime(LocalDateTime.now());
          });
        } catch (final Exception e2) {
          Logger.warn(e2);
          SwtUtils.asyncExecIfAlive(this, (Runnable) () -> MessageDialogs.showError(this.getShell(), "Aggregate Query Failed", e2));
        } finally {
          // Runs on success, failure and cancel alike, so the progress composite is always
          // replaced by the aggregate holder.
          SwtUtils.asyncExecIfAlive(this, (Runnable) () -> {
            this.resultsLayout.topControl = this.aggregateHolder;
            this.resultsHolder.layout(true, true);
          });
        }
      }, "SQL - Run Aggregate Query").start();
    }
    // Also set when the query is neither a find nor an aggregation, so such a query is not
    // attempted again.
    this.resultsStale = true;
  }

  private void showAggregateResults(final AggregateQuery query, final MongoCursor cursor) {
    // The old view is disposed first so that aggregateHolder holds only the new view.
    if (this.aggregateView != null) {
      this.aggregateView.dispose();
    }

    // Builds the view over the open cursor, first loading the configured initial number of
    // documents.
    this.aggregateView = new RefreshableDocsTab(this, this.aggregateHolder, QueryKind.SQL_QUERY, query, null,
        cursor, this.appWindow.getConnectionManager(), AppProperties.getInstance().getDefaultCollectionView(), null, AppProperties.getInstance().getInitNumDocsInDocsView(),
        AppFeature.SQL_QUERY);
    final Connection3 server = this.getConnection();
    this.aggregateView.setConnection(server);
    this.aggregateView.setDbName(query.getDatabaseName());
    this.aggregateView.setExportEnabled(true);
    this.aggregateView.setShowCollectionActions(false);
    this.aggregateView.setTabItem(this.getTabItem());

    this.aggregateView.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
  }

  private void explainPlan(final CollectionInfo query) {
    // Runs the explain in query-planner mode and shows the plan in the Explain tab.
    explainView.explain(query, ActionMode.QUERY_PLANNER);
  }

  @Override
  public String getDatabaseName() {
    // Both names come from the collection bar, so whatever the bar shows is the target for
    // completion, saving and titles.
    return collectionBar.getDatabaseName();
  }

  @Override
  public String getCollectionName() {
    return collectionBar.getBucketName();
  }

  public DocumentViewBase getActiveResults() {
    // Renders first, which does nothing if the current query was already rendered.
    if (AppInfo.hasFeature(AppFeature.SQL_QUERY)) {
      this.renderResults();
    }
    // For find queries the find view is returned; otherwise aggregateView, which is null until an
    // aggregate run has completed.
    if (this.currentQuery instanceof FindQuery) {
      return this.docsView;
    }
    return this.aggregateView;
  }

  @Override
  public void onChange() {
    final DocumentViewBase view = this.getActiveResults();
    // Shows an information message when there is no view able to handle the action or it holds no
    // documents.
    if (!(view instanceof DocsChangeListener) || view.getDocuments() == null) {
      MessageDialogs.showInformation(this.getShell(), "Export", "No exportable results");
      return;
    }
    ((DocsChangeListener) view).onChange();
  }

  @Override
  public void onExport(final ExportScope options) {
    final DocumentViewBase view = this.getActiveResults();
    if (view instanceof DocsChangeListener) {
      ((DocsChangeListener) view).onExport(options);
    }
    // Refreshes the tree after the export.
    this.appWindow.refreshTree();
  }

  private void setTitleFor(final String title) {
    // A given title is reduced to its file name; with no title, the collection name is used only
    // when no script file is attached.
    if (title != null) {
      this.setTitleFromFile(title);
    } else if (this.scriptPath == null) {
      this.setTabText(Strings.nullToEmpty(this.getCollectionName()));
    }
  }

  private void setTitleFromFile(final String title) {
    this.setTabText(new File(title).getName());
  }

  private void setTabText(final String text) {
    // Does nothing when the tab item cannot be found or is disposed.
    final CTabItem item = SwtUtils.findTabItem(this);
    if (item == null) {
      return;
    }
    if (!item.isDisposed()) {
      item.setText(text);
    }
  }

  private void setTabTextWithDirty(final boolean isDirty) {
    // Only tabs with a script path show a dirty marker, for example "report.sql*".
    if (this.scriptPath == null) {
      return;
    }
    String name = this.getDefaultName();
    if (isDirty) {
      name += "*";
    }
    this.setTabText(name);
  }

  @Override
  public void refresh() {
    // Re-runs the selected statement or the one at the caret.
    this.runCurrentStatement();
  }

  @Override
  public void validate(final StartupSettings settings) {
    // Closing goes through the file actions, which may prompt about unsaved work.
    TabFileActions.promptCloseTab(this, settings);
  }

  @Override
  public void onActivate() {
    // Selects this tab's database and collection in the tree, but only when a connection and a
    // database name exist.
    if (this.hasConnection() && this.getDatabaseName() != null) {
      this.appWindow.selectNestedNode(this.getConnection(), this.getDatabaseName(), this.getCollectionName());
    }
  }

  @Override
  public ScriptType getDocument() {
    return ScriptType.SQL;
  }

  @Override
  public String getScriptPath() {
    return this.scriptPath;
  }

  @Override
  public void setScriptPath(final String scriptPath) {
    this.scriptPath = scriptPath;
    // For a file-backed tab, the document state drops any saved query and takes the path as its
    // text; syncExec keeps this on the UI thread when called from elsewhere.
    if (this.fileBacked) {
      this.getDisplay().syncExec(() -> {
        this.contentState.clearItem();
        this.contentState.applyText(this.scriptPath);
      });
    }
    this.getDisplay().syncExec(this::saveOwnState);
    final RecentFiles store = this.createLayoutStore();
    // Each path set here is also added to the recent-files list.
    store.addRecentFile(scriptPath);
  }

  @Override
  public String getDefaultName() {
    if (this.scriptPath != null) {
      return new File(this.scriptPath).getName();
    }
    // Without a script path the interface's default name is used.
    return FileOpenHandler.super.getDefaultName();
  }

  @Override
  public boolean isPersisted() {
    return this.fileBacked;
  }

  @Override
  public void setPersisted(final boolean isBacked) {
    this.fileBacked = isBacked;
    this.getDisplay().syncExec(this::saveOwnState);
  }

  @Override
  public boolean isModified() {
    // Also true for a file-backed tab whose file has been deleted from disk, so closing it still
    // prompts.
    return this.unsavedChanges || this.fileBacked && !new File(this.scriptPath).exists();
  }

  @Override
  public void setModified(final boolean hasUnsavedChanges) {
    this.unsavedChanges = hasUnsavedChanges;
    this.refreshTabState();
  }

  private void refreshTabState() {
    // Only a true value reaches markDirty; clearing the flag never marks the document state.
    if (this.unsavedChanges) {
      this.getDisplay().syncExec(this.contentState::markDirty);
    }
    this.getDisplay().syncExec(() -> {
      // Saves tab state and redraws the tab text with or without "*" on the UI thread.
      this.saveOwnState();
      this.setTabTextWithDirty(this.unsavedChanges);
    });
  }

  @Override
  public void reportError(final String title, final Exception e) {
    // Errors are logged even after disposal; a dialog is shown, asynchronously, only while the tab
    // is alive.
    Logger.error(e, title);
    if (this.isDisposed()) {
      return;
    }
    this.getDisplay().asyncExec(() -> MessageDialogs.showError(this.getShell(), "SQL Query Script Error", title, e));
  }

  @Override
  public boolean canCopy() {
    return !this.isDisposed();
  }

  @Override
  public boolean writeFile(final String filePath, final String scriptContent) throws Exception {
    if (this.isDisposed()) {
      return false;
    }
    // Loads the given content into the editor after normalizing its line endings, and attaches the
    // tab to filePath.
    final String displayedText = TextUtils2.normalizeNewlines(scriptContent);
    this.setScriptPath(filePath);
    this.getDisplay().syncExec(() -> {
      if (this.isDisposed()) {
        return;
      }
      // Setting the text fires the modify listener, so setModified(false) right after clears the
      // dirty flag again.
      this.sqlEditor.setText(displayedText);
      this.setModified(false);
      this.setTitleFromFile(this.scriptPath);
      ((TabItem2) SwtUtils.findTabItem(this)).refreshTitle();
    });
    return true;
  }

  @Override
  public String getScriptText() throws Exception {
    if (this.isDisposed()) {
      // Returns null once the tab is disposed.
      return null;
    }
    return this.sqlEditor.getText();
  }

  @Override
  public boolean writeFileAs(final String path, final String title) throws Exception {
    if (this.isDisposed()) {
      return false;
    }
    // Writes the text passed as title to path, then renames the tab to that file's name.
    TextUtils2.writeFile(path, title);
    this.getDisplay().syncExec(() -> {
      this.setTitleFromFile(path);
    });
    return true;
  }

  @Override
  public AppFeature getAppFeature() {
    return AppFeature.SQL_QUERY;
  }

  @Override
  public void resetFocusArea() {
    tabLocation = FocusArea.TOP_LEVEL_TAB;
  }

  @Override
  public boolean selectNextTab() {
    if (this.isDisposed()) {
      return false;
    }

    // At the top level the move is left unhandled (false); in the results area the folder pages to
    // its next tab, and true reports the move as handled.
    if (tabLocation == FocusArea.TOP_LEVEL_TAB) {
      return false;
    } else if (tabLocation == FocusArea.RESULTS_TAB) {
      if (resultsFolder.getItemCount() == 0) {
        return false;
      }
      resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
    }
    return true;
  }

  @Override
  public boolean selectPreviousTab() {
    if (this.isDisposed()) {
      return false;
    }
    // Same rules as selectNextTab, moving backwards.
    if (tabLocation == FocusArea.TOP_LEVEL_TAB) {
      return false;
    } else if (tabLocation == FocusArea.RESULTS_TAB) {
      if (resultsFolder.getItemCount() == 0) {
        return false;
      }

      resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
    }
    return true;
  }

  @Override
  public void onFileOpened(final String filePath) {
    TelemetryLogger.INSTANCE.logOpenedFileInSqlTab(filePath);
  }

  @Override
  public void onIndexCreated(final Connection3 server, final DatabaseNode database, final DatabaseObjectNode index, final String indexName) {
    final TabItem2 tabItem = this.getTabItem();
    if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
      return;
    }
    // Applies only when the event names this tab's connection id, database name and current
    // collection name; anything else is ignored.
    if (server == null || database == null || index == null || this.getCollectionName() == null) {
      return;
    }
    if (!this.getConnection().getId().equals(server.getId())) {
      return;
    }
    if (!this.getDatabaseName().equals(database.getName())) {
      return;
    }
    if (!this.getCollectionName().equals(index.getName())) {
      return;
    }
    // The bar switches to the new name; a tab on "users" with an event naming node "users" and new
    // name "customers" then shows "customers".
    this.getCollectionView().setCollectionName(indexName);
    this.getCollectionView().layout(true, true);

    TabCloseUtils.setTabTooltip(tabItem, DbObjectType.SQL, TextUtils2.styledLabel(database.getName(), database.getAlias()), TextUtils2.styledLabel(indexName, index.getAlias()));
    this.collectionBar.refreshDisplay();
  }

  @Override
  public void onCollectionChanged(final Connection3 connection, final String databaseName, final String collectionName) {
    // Only events for this tab's connection and database apply.
    if (connection == null || this.getConnectionId() == null || !this.getConnectionId().equals(connection.getConnectionId())) {
      return;
    }
    if (this.getDatabaseName() == null || !this.getDatabaseName().equals(databaseName)) {
      return;
    }
    // A null collection name matches any collection in the database; a non-null one must equal the
    // tab's collection.
    if (collectionName != null && (this.getCollectionName() == null || !this.getCollectionName().equals(collectionName))) {
      return;
    }

    this.updateTitle();
    this.collectionBar.setDatabaseName(this.getDatabaseName());
    this.collectionBar.setCollectionText(this.getCollectionName());
    this.collectionBar.layout(true, true);
    this.collectionBar.redraw();
  }

  final boolean hasSelection() {
    return this.editorText.getSelectionCount() > 0;
  }

  /**
   * The editor or a results tab came to the front: the window's menus follow the SQL tab.
   */
  final void onTabFocused() {
    this.appWindow.updateActions(this.getShell());
  }

  final void updateToolbarIcons() {
    // Re-applies images and tooltips so that the shortcut text shown reflects the current key
    // bindings.
    this.runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
    ShortcutBinder.setToolTipWithShortcut(this.runItem, "Run SQL statement at cursor", ShortcutAction2.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
    this.explainItem.setImage(IconRegistry2.getIcon(GuiIcon.Explain));
    ShortcutBinder.setToolTipWithShortcut(this.explainItem, "Explain SQL statement at cursor",
        ShortcutAction2.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
  }

  @Override
  public DocumentState getController() {
    return this.contentState;
  }

  @Override
  public BreadcrumbHeader getEditorHost() {
    return this.collectionBar;
  }

  @Override
  public void saveQuery(final HistoryItem item, final boolean isNew) {
    // When isNew is true, the given bookmark is overwritten with the editor text; otherwise the
    // save dialog stores the text as a new query.
    if (isNew) {
      saveQueryChanges((SqlBookmark) item, createQueryItemFromEditor(), ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
    } else {
      openSaveDialog(createQueryItemFromEditor(), false, ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
    }
  }

  /**
   * Collects the settings of this tab so that it can be restored later.
   */
  public final SqlTabDescriptor createSettings() {
    final SqlTabDescriptor settings = new SqlTabDescriptor();
    settings.put2("showAutomaticProposals", this.autoSuggest);
    // Empty database or collection names are stored as "", which passes the restoring
    // constructor's null check and leaves the editor without a template.
    settings.put2("style", SWT.NONE);

    // Connection, query-editor, child and file state are added before the collection bar writes
    // its own part.
    this.addConnectionInfo(settings);
    QueryEditorHost.super.saveState(settings);
    this.saveChildren(settings);
    FileOpenHandler.super.saveState(settings);

    settings.accept(this.collectionBar);

    this.saveConnectionSettings(settings);
    this.saveResultsTabSettings(settings);

    return settings;
  }

  private void saveConnectionSettings(final SqlTabDescriptor settings) {
    settings.put2("connectionInfo.database", Strings.nullToEmpty(this.getDatabaseName()));
    settings.put2("connectionInfo.collection", Strings.nullToEmpty(this.getCollectionName()));
  }

  private void saveResultsTabSettings(final SqlTabDescriptor settings) {
    // Stores the position of the selected results tab, which restoreResultsTab selects again.
    settings.put2("selectedResultsTabIndex", this.resultsFolder.getSelectionIndex());
  }

  private void restoreResultsTab(final SqlTabDescriptor settings) {
    final int selectedIndex = (Integer) settings.get("selectedResultsTabIndex");
    // The saved index must be present and must refer to one of the four results tabs.
    this.resultsFolder.setSelection(selectedIndex);
  }

  @Override
  public AppState captureState() {
    // Returns the same settings that createSettings builds.
    return this.createSettings();
  }

  /**
   * Both interfaces keep a part of this tab's state under their own keys: the loaded saved query
   * and the script file.
   */
  @Override
  public void saveState(final AppState state) {
    QueryEditorHost.super.saveState(state);
    FileOpenHandler.super.saveState(state);
  }

  @Override
  public void restoreState(final AppState state) {
    // Restores file state first and then query state, the reverse of saveState's order.
    FileOpenHandler.super.restoreState(state);
    QueryEditorHost.super.restoreState(state);
  }

  @Override
  public boolean shouldShareQuery(final HistoryItem item) {
    // Only items still present in the saved-query registry are shared; callers must pass a
    // SqlBookmark.
    return this.isSavedQuery((SqlBookmark) item);
  }
}
