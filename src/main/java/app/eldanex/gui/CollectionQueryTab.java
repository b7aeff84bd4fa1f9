package app.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.client.model.Collation;

import java.util.Optional;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.Clipboard2;
import app.utils.CursorResult;
import app.utils.FutureUtils;
import app.utils.IndexSpecType;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocumentViewBase;
import app.utils.docsview.ViewSwitcher;
import app.utils.docsview.QueryKind;
import app.utils.docsview.ViewType;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectMode;
import app.utils.connman.ConnectionManager2;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.FocusArea;
import app.utils.gui.InnerTabNavigation;
import app.utils.settings.AppProperties;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import app.utils.settings.SettingsSavedListener;
import t3.utils.ad.enums.ViewMode;
import app.utils.state.AppState;
import app.utils.state.StatefulObject;
import t3.utils.querycode.QueryCodeRegistry;
import t3.eldanex.gui.database.ConnectionEventListener;
import t3.eldanex.gui.aihelper2.AiHelpComposite;
import t3.eldanex.gui.aihelper2.SourceKind;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabType;
import eldanex.gui.recent.HistoryItem;
import t3.eldanex.mongodb.filter.VisualQueryBuilder;
import t3.utils.findquery.QueryTabBase;
import t3.utils.findquery.ScriptParser;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolder2;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.explain.ActionMode;
import t3.utils.explain.model.ExplainTab;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.schema.SchemaScanner;
import t3.utils.scan.docs.SchemaScannerMongoDB;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.datefilter.ParseException2;
import t3.utils.features.PolicyReader;
import t3.utils.settings.AiConfigStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.extjson.ExtendedJsonParser;

/**
 * Collection tab with a find query editor, a results folder and
 * optional visual query builder and AI helper panels.
 */
public abstract class CollectionQueryTab extends QueryTabBase implements ConnectionEventListener, ColorProvider, InnerTabNavigation
{
	private static final String RESULT_TAB_KEY = "result_tab";
	private static final String EXPLAIN_TAB_KEY = "explain_tab";
	private static final String collWeightKey = "collWeight";
	private static final String visQueryWeightKey = "visQueryWeight";

	// -------------------- instance variables --------------------


	protected final ResizableSashForm sashPanel;
	private final AppWindow appWindow;
	private final Object stateLock = new Object();
	private final Timer updateTimer = new Timer("VQBUpdateTimer", true);

	/** the container of the stacked visual query builder and AI helper panels */
	private final Composite builderContainer;
	private final Composite stackHost;
	private final StackLayout stackLayout;


	/** marks if this is the first execution of a new tab */
	protected boolean firstRun = true;

	// ---- result tab items ----
	// The results side of the sash form is a tab folder containing the
	// standard results view ("Result" tab), a "Query Code" tab that
	// shows the query as source code in various languages and an "Explain" tab.
	protected TabFolder2 resultsTabFolder;
	protected QueryCodeWidget collectionPanel;
	protected ExplainTab explainPanel;

	protected KeyValueStore logCategory = PreferenceManager.getInstance().subStore("CollTabQB");

	protected String shellText = "";
	protected ActionMode queryMode;

	//  ---- private swt controls ----
	/** content of the results tab */
	protected Composite resultsComposite;

	protected AiHelpComposite aiHelperPanel;

	private volatile boolean refreshPending;

	private Composite explainComposite;
	boolean explainShown = false;

	/** Which part had the focus last: the top-level tabs or the results folder (for page traversal). */
	FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;

	private DocumentField2 sampleDocuments;
	private VisualQueryBuilder visualQueryBuilder;

	// -------------------- constructors --------------------

	/**
	 * Creates a find query window connected to the given collection.
	 *
	 * @param parentComposite The parent composite
	 * @param appWindow The windows that owns this one
	 * @param connection The connection
	 * @param tabItem the top-level tab item
	 * @param databaseName The name of the database containing the collection.
	 * @param collectionName The name of the collection.
	 */
	protected CollectionQueryTab(Composite parentComposite, AppWindow appWindow, Connection3 connection,
	                             TabItem2 tabItem, String databaseName, String collectionName)
	{
		super(parentComposite, 0, appWindow.getConnectionManager(), connection, tabItem);
		queryMode = ActionMode.QUERY_PLANNER;
		AppWindow.getInstance().getResultsView().register(this);
		addDisposeListener(e-> AppWindow.getInstance().getResultsView().unregister(this));

		this.appWindow = appWindow;

		tabItem.setControl(this);
		setDbName(databaseName);
		setCollectionName(collectionName);
		setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 0, 0, 8).build());

		buildResultsView(this, Optional.empty());
		SwtUtils.createSeparator(this);

		createQueryArea(this);
		SwtUtils.createSeparator(this);

		// the query, projection, sort, skip and limit inputs
		createQueryBuilderPanel(this);

		this.setQueryBuilderVisible(AppProperties.getInstance().isShowProjectionSort());

		// sash panel holds the results folder and the query builder panels
		sashPanel = new ResizableSashForm(this, SWT.HORIZONTAL);
		sashPanel.setLayoutData(LayoutDataBuilder.create().indent(4,4).grab(true,true).size(0, 10).build());

		createResultsFolder(sashPanel);

		builderContainer = new Composite(sashPanel, SWT.NONE);
		builderContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		builderContainer.setLayoutData(LayoutDataBuilder.createDefault().indent(4,4).grab(true,true).build());

		stackHost = new Composite(builderContainer, SWT.NONE);
		stackHost.setLayoutData(LayoutDataBuilder.createDefault().indent(4,4).grab(true,true).build());

		stackLayout = new StackLayout();
		stackHost.setLayout(stackLayout);

		createAiHelper();
		setAiHelperContext(connection, databaseName, collectionName);

		AppState state = StatefulObject.currentState();

		// The visual query builder is created eagerly only when restored state holds builder data,
		// so its fields can be restored; otherwise it is created lazily by ensureVisualBuilder.
		if( state!=null && state.getData().get("queryBuilder")!=null)
			this.createVisualQueryBuilder();

		// Neither stacked panel is shown at start; the toggle below picks the top control only if
		// the builder ends up open.
		stackLayout.topControl = null;
		builderContainer.setVisible(false);

		String sashKey="CollectionTab.query_builder_sash.";
		Shell shell = getShell();
		SwtUtils.restoreSashWeights(shell, sashKey, sashPanel, e -> {
			// The sash weights are saved per shell fingerprint, and this callback skips saving
			// once the shell is disposed.
			if( SwtUtils.isWidgetDisposedOrNull(shell))
				return;
			AppProperties.getInstance().getHistory().saveWeights(sashKey + SwtUtils.shellFingerprint(shell), sashPanel.getWeights());
		});

		// initialize sash weights and panel state from saved values, defaulting to equal weights
		sashPanel.setWeights(VisualQueryBuilder.readWeights(logCategory, 50, 50));
		// Inverts the flag only so the toggle call below flips it back to its restored value. This
		// runs the feature check, creates the builder if needed and syncs the panels and tool bar
		// to that state. It assumes the base class has already set visualBuilderOpen during
		// construction.
		this.visualBuilderOpen = !this.visualBuilderOpen;
		this.toggleVisualBuilder();
		startUpdateTimer();

		if( StringUtils.isBlank(getTabItem().getText()) )
			this.updateTitle();

		SettingsSavedListener chSettings = updates -> {
			if( updates.contains("showDbInCollectionTabs") )
				this.updateTitle();

		};
		AppProperties appProps = AppProperties.getInstance();
		appProps.addSettingsSavedListener(chSettings);
		addDisposeListener(e -> appProps.removeSettingsSavedListener(chSettings));
	}

	protected boolean allowsEmptyQuery() {
		return true;
	}

	/**
	 * Loads the collection's default query and runs it once the tab is built. A query the opener
	 * loads in the meantime is the one that runs; an opener that runs a query itself wins.
	 */
	protected void completeInitialization()
	{
		restoreDefaultQuery();
		getDisplay().asyncExec(() -> {
			if( !isDisposed() && getActiveOperation() == null && !hasResult() )
				runQuery(pageSize, 0);
		});
	}

	/** Keeps the visual query builder in line with the query text after it changed. */
	@Override
	protected void updateView()
	{
		markRefreshPending();
	}


	/**
	 * Parses the specified query script and, if valid, applies it to the query fields.
	 *
	 * @param script the script.
	 */
	private void applyScript(String script)
	{
		try {
			FindQuery findQuery = ScriptParser.parse(script);
			// A null parse result is treated the same as a parse error, so one dialog covers both.
			if(findQuery == null)
				throw new Exception();

			this.queryTextBinding.setText(findQuery.getQueryString());
			if( findQuery.getProjection() != null )
				this.setProjectionText(findQuery.getProjection().toJson());
			if( findQuery.getSort() != null )
				this.setSortText(findQuery.getSort().toJson());
			this.setSkip(findQuery.getSkip());
			this.setLimit(findQuery.getLimit());
		} catch(Exception e) {
			MessageDialogs.showError(getShell(), "Query Error", "Script does not contain a valid find query");
		}
	}

	/** runs a find query with execution stats*/
	public void refreshWithExecutionStats()
	{
		// The mode is set only around refresh, so this one run uses execution stats and later
		// explain commands fall back to the query planner. If refresh throws, the mode stays at
		// execution stats.
		setQueryMode(ActionMode.EXECUTION_STATS);
		refresh();
		setQueryMode(ActionMode.QUERY_PLANNER);
	}

	/** updates the query mode used for future explain commands*/
	public void setQueryMode(ActionMode mode)
	{
		this.queryMode = mode;
	}

	//-----------------------------visual query builder -------------------
	private void createVisualQueryBuilder()
	{
		this.visualQueryBuilder = VisualQueryBuilder.create(stackHost, q -> setQueryText((String) q), p -> setProjectionText((String) p),
				s -> setSortText((String) s),
				() -> {
					TelemetryLogger.INSTANCE.logExecutedVisualQueryBuilder("CollectionTab");
					// Running from the builder starts at the first page, so a changed filter does
					// not keep the old page offset.
					runQuery(pageSize, 0);
				});
		this.visualQueryBuilder.setVisible(false);
		this.visualQueryBuilder.addControlListener( new VisualBuilderResizeListener(this));
	}

	//-----------------------------AI Help panel -------------------
	private void createAiHelper()
	{
		if( AppInfo.hasFeature(AppFeature.AI_HELPER) )
		{
			aiHelperPanel = AiHelpComposite.obtain(stackHost, script -> applyScript((String) script), this::toggleAiHelper, this);
			aiHelperPanel.setVisible(false);
			aiHelperPanel.addControlListener(new SplitResizeListener(this));
		}
		else
		{
			aiHelperPanel = null;
		}
	}

	/** Updates the AI helper with a new source */
	protected void setAiHelperContext(Connection3 connection, String database, String collectionName)
	{
		if(aiHelperPanel!=null && connection!=null)
			aiHelperPanel.updateSource(connection, database, collectionName);
	}

	/** @return the window this one belongs to */
	protected AppWindow	getAppWindow()
	{
		return appWindow;
	}

	//-----------------------------results folder -------------------
	private void createResultsFolder(Composite parentComposite)
	{
		Composite resultsPanel = new Composite(parentComposite, SWT.NONE);
		resultsPanel.setLayoutData(LayoutDataBuilder.createDefault().indent(4,4).span(1,1).grab(true,true).build());
		resultsPanel.setLayout(GridLayoutBuilder.create().marginSize(0,0).margins(8,8,0,0).columns(1).build());

		this.resultsTabFolder = new TabFolder2(resultsPanel, true);
		resultsTabFolder.setLayoutData(LayoutDataBuilder.createDefault().indent(4,4).span(1,1).grab(true,true).build());


		// the first panel is the main result view with all its tools
		resultsComposite = createResultsTab(resultsTabFolder);
		resultsTabFolder.addKeyedTab("Result", resultsComposite, RESULT_TAB_KEY );

		// the second panel shows source code samples for the current query
		resultsTabFolder.addTab("Query Code", createCollectionTab(resultsTabFolder));

		// the third tab shows explain plan
		explainComposite =createExplainTab(resultsTabFolder);
		resultsTabFolder.addKeyedTab("Explain", explainComposite, EXPLAIN_TAB_KEY );


		resultsTabFolder.selectControl(resultsComposite);

		// listen to tab changes for results and selecting the code tab created
		resultsTabFolder.addSelectionListener(new ResultsSelectionListener(this));

		// keep track whether the results folder is active
		resultsTabFolder.addListener(SWT.Activate, e -> {
			// Tracks focus for page traversal: an active results folder takes page-next and
			// page-previous, and otherwise they go to the top-level tabs.
			if(e.type == SWT.Activate)
				focusArea = FocusArea.RESULTS_TAB;
		});

		resultsTabFolder.addListener(SWT.Deactivate, e -> {
			if(e.type == SWT.Deactivate)
				focusArea = FocusArea.TOP_LEVEL_TAB;
		});

		bindResultsListeners();
	}

	/** Creates the main result view */
	private Composite createResultsTab(CTabFolder tabFolder)
	{
		Composite resultsComposite = new Composite(tabFolder, SWT.V_SCROLL);
		resultsComposite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0,0).marginSize(0,0).margins(0,0,0,0).build());
		resultsComposite.setLayoutData(LayoutDataBuilder.create().indent(4,4).span(1,1).grab(true,true).build());
		// The documents view supplies its own scroll bars, so the composite's bar is hidden.
		resultsComposite.getVerticalBar().setVisible(false); // scroll bars always from documents view

		createResultsArea(resultsComposite);

		resultsView = new ViewSwitcher(resultsComposite, QueryKind.DEFAULT, this, valueHandler);
		resultsView.initWithFormat(true,true,false, AppProperties.getInstance().getDefaultCollectionView(), AppProperties.getInstance().getJsonExportFormat());
		resultsView.setFocusListener(ownerFocusListener);
		resultsView.setLayoutData(LayoutDataBuilder.create().indent(4,4).grab(true,true).build());

		bindViewTypeListener(resultsComposite);

		// the separator above the results is added unless the tree view is the default view
		if( AppProperties.getInstance().getDefaultCollectionView() != ViewMode.TREE_VIEW)
			createHeaderPane(resultsComposite);
		selectViewType(AppProperties.getInstance().getDefaultCollectionView());

		createFooter(resultsComposite);

		return resultsComposite;
	}

	private Composite createCollectionTab(CTabFolder tabFolder)
	{
		collectionPanel = new ResultsTabSelector(this, tabFolder, 0, new QueryCodeProvider(this), TabType.COLLECTION_TAB);
		collectionPanel.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0,0).marginSize(0,0).margins(0,0,0,0).build());
		collectionPanel.setLayoutData(LayoutDataBuilder.create().indent(4,4).span(1,1).grab(true,true).build());
		collectionPanel.setEditorLayoutData(LayoutDataBuilder.create().indent(4,4).span(1,1).grab(true,true).build());

		return collectionPanel;
	}

	private Composite createExplainTab(CTabFolder tabFolder)
	{
		this.explainPanel = new ExplainTab(tabFolder, t3.utils.explain.model.TabType.COLLECTION_TAB_BASE);

		tabFolder.addSelectionListener(new ExplainSelectionListener(this, tabFolder));
		return explainPanel;
	}

	/** Called externally to enable or disable visual query builder controls. */
	public void setVisualBuilderEnabled(boolean t)
	{
		if( this.visualQueryBuilder != null ) visualQueryBuilder.setEnabled(t);
	}

	/** The query tab base enables or disables the query controls while a query runs. */
	public void setQueryControlsEnabled(boolean enabled)
	{
		setVisualBuilderEnabled(enabled);
	}

	// -------------------- local helper methods --------------------

	/**
	 * Wait for the connection to connect and the run the runnable.
	 *
	 * @param runnable the runnable
	 */
	private void runWhenConnected(Runnable runnable)
	{
		Connection3 connection = this.getConnection();

		// Runs synchronously when already connected. Otherwise the runnable is posted to the UI
		// thread after connecting, and it is dropped if the connection comes back null.
		// onConnectionReady is called either way.
		if( connection.isConnected())
			runnable.run();
		else {
			SettableFuture<Connection3> future = connectAsync(connection);

			FutureUtils.addSuccessCallback(future, connection1 -> {
				refreshQueryOptions();
				if (connection1 != null )  {
					this.getDisplay().asyncExec(runnable);
				}
			});
		}
	}

	/**
	 * Connects the selected connection asynchronously.
	 *
	 * @param conn The connection to be connected.
	 * @return A future that returns the connection.
	 */
	public SettableFuture connectAsync(Connection3 conn)
	{
		ConnectionManager2 conMan = ConnectionManager2.getInstance();
		SettableFuture<Connection3> future = SettableFuture.create();

		// Start connecting the asynchronously
		ListenableFuture connecting = conMan.createConnectionAsync(conn.getId(), getShell(), ConnectMode.CONNECT);

		// Completes the future with the outcome of the connect, so its success or failure passes
		// straight through to listeners.
		FutureUtils.addCallbackDirect(connecting, c -> future.set((Connection3) c), e -> future.setException((Throwable) e));

		return future;
	}

	/**
	 * Empties the sample documents, removing all current field values
	 * from the visual query builder.
	 */
	private void clearSamples()
	{
		if(visualQueryBuilder != null) {
			// Sync is off during clearing so emptying the builder does not erase the query text
			// fields.
			visualQueryBuilder.setSyncEnabled(false);
			visualQueryBuilder.clear();
			visualQueryBuilder.setSyncEnabled(true);
		}
	}

	/** Changes the namespace */
	public void setNamespace(String database, String collectionName)
	{
		this.dbName = database;
		this.collectionName = collectionName;
		// The shown result refers to the old namespace and must not be reused.
		currentResult = null;

		ContainerNode docs = resultsView.getDocuments();
		if(docs != null) {
			docs.setName(collectionName);
			docs.setPath(Connection3.buildNamespace(getConnection(), database, collectionName));
		}

		updateTitle();
		dataGrid.setDatabaseText(database);
		dataGrid.setCollectionText(collectionName);
		dataGrid.layout(true, true);
		resultsView.setFilter(collectionName);
		// State is saved last so it records the new database and collection names.
		saveOwnState();
	}

	@Override
	public String getDatabaseName()
	{
		return dbName;
	}

	@Override
	protected void populateContextMenu(Menu menu, ColumnFlags flags)
	{
		flags.setExportDocs(true);
		if (isReadOnly())
			flags.setImport(false);

		super.populateContextMenu(menu, flags);
		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem exportItem = new ActionMenuItem(menu, SWT.PUSH);
		exportItem.setText("E&xport...");
		exportItem.setImage(blankImage);
		exportItem.setEnabled(flags.hasExportDocs());
		exportItem.addSelectionListener(new ReleaseSelectionListener(this));

		if( flags.hasImport() )
		{
			MenuItem importItem = new ActionMenuItem(menu, SWT.PUSH);
			importItem.setText("&Import...");
			importItem.setImage(blankImage);
			importItem.addSelectionListener(new RunImportListener(this));
		}
	}

	public boolean isVisualBuilderOpen()
	{
		return this.visualBuilderOpen;
	}

	public boolean isAiHelperExpanded()
	{
		return this.aiHelperOpen;
	}

	private void ensureVisualBuilder()
	{
		if(this.visualQueryBuilder != null) return;
		createVisualQueryBuilder();
		if(this.sampleDocuments != null)
			showSampleDocuments(this.sampleDocuments);
	}

	private void startUpdateTimer()
	{
		// Polls every 500 ms after an initial 500 ms delay on a daemon thread. The task must
		// marshal UI work to the display thread itself. The timer is cancelled on dispose so no
		// task runs against disposed widgets.
		updateTimer.schedule(new DelayedHideTask(this), 500, 500);
		addDisposeListener(e -> updateTimer.cancel());
	}

	@Override
	protected void markRefreshPending()
	{
		// A refresh is queued only while an undisposed builder is open; edits made while it is
		// closed are picked up by the forced refresh when it opens.
		if(visualBuilderOpen && !SwtUtils.isWidgetDisposedOrNull(visualQueryBuilder)){
			synchronized(stateLock) {
				this.refreshPending = true;
			}
		}
	}

	@Override
	public void loadQuery(HistoryItem item, boolean force)
	{
		super.loadQuery(item, force);
		if( this.visualBuilderOpen )
			markRefreshPending(); // keep visual builder in sync with history state
	}

	/**
	 * Parses the current fields and opens a new aggregation editor tab
	 * configured with them.
	 */
	@Override
	protected void runQuery()
	{
		String queryText = getQueryText();
		String projectionText = getProjectionText();
		String sortText = getSortText();

		try
		{
			ExtendedJsonParser p = new ExtendedJsonParser();
			// All three texts are parsed only to validate them. Any parse error shows a dialog and
			// no editor is opened.
			p.parseWithOptions(queryText, true, false);
			p.parseWithOptions(projectionText, true, false);
			p.parseWithOptions(sortText, true, false);
		}
		catch (ParseException2 e)
		{
			MessageDialogs.showError(getShell(), "Query Error", e);
			return;
		}

		AggregationComposite query = appWindow.openAggregationEditorImpl(ExecutionContext.getHost(getShell()).getActiveFolder(), getConnection(), getDatabaseName(), getCollectionName(),
				false, "CollectionTab");
		// Passes a copy of the collation so the aggregation editor cannot change this tab's
		// collation object.
		Collation clone = this.getCollation() != null ? Collation.builder( this.getCollation()).build() : null;
		query.openQueryAsAggregation(queryText, projectionText, sortText, getSkip(), getLimit(), isAllowDiskUse(), clone);
	}

	/**
	 * Opens the current query in a new IntelliShell tab ("Open query in..." menu), once connected.
	 */
	@Override
	protected void openInIntelliShell()
	{
		try
		{
			FindQuery savedQuery = buildFindCriteria();

			runWhenConnected(() -> AppWindow.getInstance().openInIntelliShell(ExecutionContext.getHost(getShell()), getConnection(), savedQuery));
		}
		catch (ParseException2 e)
		{
			MessageDialogs.showError(getShell(), "Query Error", e);
		}
	}

	/**
	 * Hides or shows the visual query builder and updates the tool bar buttons correspondingly.
	 */
	@Override
	public void toggleVisualBuilder()
	{
		// Opening the builder always closes the AI helper, because both share one stacked area.
		if(aiHelperItem != null) {
			aiHelperItem.setSelection(false);
			aiHelperOpen = false;
		}

		if(aiHelperPanel != null)
			aiHelperPanel.setVisible(false);

		if(!visualBuilderOpen) {
			// The feature check applies only when opening, so closing always works.
			if(!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_QUERY_BUILDER))
				return;
		}
		// The builder is shown with a forced refresh so it reflects the current text fields.
		visualBuilderOpen = !visualBuilderOpen;
		if( visualBuilderOpen )
		{
			ensureVisualBuilder();
			TelemetryLogger.INSTANCE.logOpenedVisualQueryBuilder("CollectionTab");
		}

		if(visualQueryBuilder != null) {
			builderContainer.setVisible(visualBuilderOpen);
			visualQueryBuilder.setVisible(visualBuilderOpen);
			if(visualBuilderOpen) {
				stackLayout.topControl = visualQueryBuilder;
				refreshVisualBuilder(true);
			}
			sashPanel.layout(true, true);
		}
		super.toggleVisualBuilder();
	}

	/** Brings the window's menus in line with this tab and the selected results tab. */
	public void refreshActions()
	{
		AppWindow.getInstance().updateActions(getShell());

		if(!SwtUtils.isWidgetDisposedOrNull(resultsTabFolder))
		{
			CTabItem selection = resultsTabFolder.getSelection();
			if( !SwtUtils.isWidgetDisposedOrNull(selection) ) {
				// Both flags are true only while the keyed Result tab is selected; Query Code has
				// no key and so reads as inactive.
				AppWindow.getInstance().getViewFor(getShell()).setResultsActive(RESULT_TAB_KEY.equals(selection.getData()));
				AppWindow.getInstance().getViewFor(getShell()).setResultsSelected(RESULT_TAB_KEY.equals(selection.getData()));
			}
		}
	}

	@Override
	public void showResult(CursorResult result, boolean resetSkipLimit)
	{
		if( this.isDisposed()) return;

		super.showResult(result, resetSkipLimit);

		// Samples are rebuilt on the first result, or whenever the current samples were not
		// modified by the user. A null result never replaces them.
		boolean showSamples = (result != null && firstRun) || (sampleDocuments == null || !sampleDocuments.isModified());
		if(showSamples && result != null) {
			firstRun = false;
			// Field info is merged from at most 100 result items so large pages do not slow the
			// builder.
			this.sampleDocuments = SchemaScanner.mergeLimited(result.getResultTree().getDocuments(), false, 100);
			showSampleDocuments(sampleDocuments);
		}
	}

	/** Runs the query once the connection is established and updates the shell view. */
	@Override
	public void runFindQuery(int pageSize, int page, boolean recordInHistory)
	{
		if(!AppInfo.checkFeature(getShell(), AppFeature.COLLECTION_TAB))
			return;

		runWhenConnected(() -> {
			super.runFindQuery(pageSize, page, recordInHistory);
			refreshShellView();
		});
	}

	@Override
	protected void runExplain(CollectionInfo info)
	{
		if(!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_EXPLAIN))
			return;

		this.explainPanel.explain(info, queryMode);
		resultsTabFolder.selectControl(explainComposite);
		explainShown = true;
	}

	/** Copies the query to the clipboard, taken from the visual query builder while it is open. */
	@Override
	protected void copyQueryToClipboard()
	{
		if(!visualBuilderOpen)
			super.copyQueryToClipboard();
		else
			Clipboard2.copyText(IndexSpecType.buildFindScript(collectionName, visualQueryBuilder.getQuery(), visualQueryBuilder.getProjection(),
					visualQueryBuilder.getSort(), getSkip(), getLimit(), isAllowDiskUse(), getCollation()));
	}

	/**
	 * Hides or shows the AI helper panel and updates the tool bar button correspondingly.
	 */
	@Override
	public void toggleAiHelper()
	{
		if(isAiHelperUnavailable())
			return;

		aiHelperOpen = !aiHelperOpen;
		// The icon is refreshed on every toggle because AI configuration may have changed since
		// the last one.
		aiHelperItem.setImage(AiConfigStore.getInstance().isAiHelperEnabled() ? IconRegistry2.getIcon(GuiIcon.AiHelper)
				: IconRegistry2.getIcon(GuiIcon.AiHelperDisabled));
		hideVisualBuilder();

		if(aiHelperPanel != null) {
			// a detached helper stays visible outside of the builder container
			boolean detached = aiHelperPanel.isPoppedOut();
			// A detached helper stays visible even when toggled closed. The builder container is
			// shown only for an attached, open helper.
			boolean showPanel = detached || aiHelperOpen;
			aiHelperPanel.setVisible(showPanel);
			builderContainer.setVisible(!detached && aiHelperOpen);
			if(aiHelperOpen) {
				stackLayout.topControl = aiHelperPanel;
				TelemetryLogger.INSTANCE.logAiHelperOpened(SourceKind.COLLECTION.toString());
				refreshVisualBuilder(true);
				if(detached)
					aiHelperPanel.refreshHeader();
			}
			sashPanel.layout(true, true);
		}
		super.toggleAiHelper();
	}

	private boolean isAiHelperUnavailable()
	{
		return !AppInfo.checkFeature(getShell(), AppFeature.AI_HELPER) || aiHelperPanel==null || PolicyReader.isAiHelperConfigurationDisabled();
	}

	private void hideVisualBuilder()
	{
		if(visualBuilderItem != null) {
			visualBuilderItem.setSelection(false);
			visualBuilderOpen = false;
		}

		if(visualQueryBuilder != null)
			visualQueryBuilder.setVisible(false);
	}

	protected void refreshExplain()
	{
		// make sure the connection is established before running
		if(AppInfo.checkFeature(getShell(), AppFeature.COLLECTION_TAB)) {
			runWhenConnected(() -> {
				runCriteriaQuery();
				refreshShellView();
			});
		}
	}

	@Override
	protected void saveQueryBuilderState(AppState state) {
		if(visualQueryBuilder != null) {
			// The base state is saved only when the builder exists, so without a builder no extra
			// state is written at all.
			super.saveQueryBuilderState(state);
			state.accept(visualQueryBuilder);
		}
	}

	@Override
	protected void savePageSize(AppState state)
	{
		state.put2("resultsTabFolderIndex", resultsTabFolder.getSelectionIndex());
		ViewType v = resultsView.getActiveType();
		// Falls back to TABLE when no view is active, so restore always finds a valid name.
		if( v == null ) v = ViewType.TABLE;
		state.put2("resultsTabFolderViewType", v.name());
		super.savePageSize(state);
	}

	@Override
	protected void restorePageSize(AppState state)
	{
		super.restorePageSize(state);

		// Assumes the index was saved; a missing key fails on unboxing.
		final int index = (int) state.get("resultsTabFolderIndex");
		this.resultsTabFolder.setSelection(index);

		final String viewTypeName = (String) state.get("resultsTabFolderViewType");
		if(viewTypeName != null) {
			// The switch leaves the view unchanged for any view type besides TABLE, TREE and JSON.
			ViewType v = ViewType.valueOf(viewTypeName);
			switch(v) {
				case TABLE -> resultsView.showTable();
				case TREE -> resultsView.showTree();
				case JSON -> resultsView.showJson();
			}
		}
	}

// ---------- visual query builder ----------

	final void refreshVisualBuilder(boolean forceRefresh)
	{
		synchronized(stateLock) {
			// Under stateLock so a pending flag set by markRefreshPending is not lost between the
			// check and the reset below. The flag is cleared even when no refresh is scheduled,
			// such as when the builder is closed or disposed.
			boolean doRefresh = (refreshPending || forceRefresh) && visualBuilderOpen && !SwtUtils.isWidgetDisposedOrNull(visualQueryBuilder);
			// update the visual query builder asynchronously with sync disabled,
			// so changes are not looped back to the text fields
			if(doRefresh) {
				visualQueryBuilder.getDisplay().asyncExec(() -> {
					try {
						FindQuery findQuery = buildStrictFindCriteria(false);
						if(findQuery == null) return;

						// The builder is skipped when it already shows this query, so user edits
						// in progress are not reset by a timer tick.
						if(visualQueryBuilder.differsFrom(findQuery, dbName, collectionName)) {
							// Sync is off while the query is pushed in, so the builder's change
							// callbacks do not write back into the text fields and start a loop.
							// Redraw is suspended only to avoid flicker. Both are restored only if
							// setQuery returns normally.
							visualQueryBuilder.setSyncEnabled(false);
							visualQueryBuilder.setRedraw(false);
							visualQueryBuilder.setQuery(findQuery);
							visualQueryBuilder.setSyncEnabled(true);
							visualQueryBuilder.setRedraw(true);
						}
					} catch(ParseException2 ignored) {}
				});
			}
			refreshPending = false;
		}
	}

	@Override
	public Color getColor()
	{
		if(getConnection() == null) return null;
		return getConnection()
				.getColorSettings()
				.colorFor(getDatabaseName(), Connection3.isSystemCollection(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections", getCollectionName());
	}

	/**
	 * Updates the tab title.
	 */
	public void updateTitle()
	{
		TabItem2 t = getTabItem();
		if (SwtUtils.isWidgetDisposedOrNull(t))
			return;

		StyledString styledText = new StyledString();
		if(AppProperties.getInstance().isShowDbInCollectionsTab()) {
			styledText.append(Connection3.formatDatabaseName(getConnection(), getDatabaseName()));
			styledText.append(".");
		}

		// The title shows the database prefix only when the setting is on, and listeners update it
		// when that setting changes.
		styledText.append(this.collectionName);

		t.setStyledText(styledText);

		this.refreshTitle();
	}

	/** Update the text for the MongoDB Shell tab.*/
	private void refreshShellView()
	{
		CollectionInfo info = getCollectionInfo();
		this.shellText = QueryCodeRegistry.getByName("MongoDB Shell").generate(info);
		collectionPanel.setTarget(info);
		collectionPanel.refresh(false);
		explainShown = false;

		// The explain view is refreshed only while it is the selected tab, so explain commands are
		// not run in the background.
		if( ( resultsTabFolder.getSelection() != null) && (resultsTabFolder.getSelection().getControl() == explainPanel) )
		{
			runCriteriaQuery();
		}
	}

	/**
	 * Activates the tab and selects its collection in the tree.
	 */
	@Override
	public void onActivate()
	{
		if( ! this.isInitialized()) return;
		super.onActivate();
		AppWindow.getInstance().selectTreePath(getConnection(), getDatabaseName(), getCollectionName());
	}

	/**
	 * Samples documents of the collection to provide field information
	 * to the visual query builder.
	 */
	void loadSampleDocuments()
	{
		// Sampling happens only when tracking of opened collections is enabled and the connection
		// is already up. It never triggers a connect.
		if( AppProperties.getInstance().isTrackOpenedCollectionOn()==false) return;

		SchemaScanner scanner = new SchemaScannerMongoDB();

		Connection3 connection = this.getConnection();
		if( !connection.isConnected()) return;

		// Samples 50 documents. The callback ignores a null result and stores any other result
		// even if the builder does not exist yet; ensureVisualBuilder shows it later.
		scanner.scan(connection, getDatabaseName(), getCollectionName(), 50, true, (result, tabId)->{
			if(result == null) return;

			this.sampleDocuments = result;
			SwtUtils.runIfNotPending(this.visualQueryBuilder, () -> showSampleDocuments(result));
		});
	}

	/**
	 * Displays the given sample documents in the query, projection and sort groups.
	 */
	private void showSampleDocuments(DocumentField2 sampleDocuments)
	{
		if(SwtUtils.isWidgetDisposedOrNull(visualQueryBuilder)) return;

		visualQueryBuilder.setRedraw(false);
		try {
			visualQueryBuilder.setFieldInfo(sampleDocuments);
			visualQueryBuilder.getQueryGroup().refresh();
			visualQueryBuilder.getProjectionGroup().refresh();
			visualQueryBuilder.getSortGroup().refresh();
		}
		finally {
			visualQueryBuilder.setRedraw(true);
		}
	}

// -------------------- implementation of the InnerTabNavigation interface --------------------

	@Override
	public void resetFocusArea()
	{
		focusArea = FocusArea.TOP_LEVEL_TAB;
	}

	public boolean selectNextTab()
	{
		if( isDisposed()) return false;

		// Returns false at the top-level tab so the caller handles traversal there.
		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		} else if (focusArea == FocusArea.RESULTS_TAB) {
			resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}

		return true;
	}


	public boolean selectPreviousTab()
	{
		if( this.isDisposed()) return false;

		if(focusArea==FocusArea.TOP_LEVEL_TAB)
		{
			return false;
		}
		else if(focusArea==FocusArea.RESULTS_TAB)
		{
			resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}

		return true;
	}

// ---------- state persistence helpers ----------

	protected void saveAiHelperState(AppState state) {
		if(aiHelperPanel != null)
			state.put2("aiHelperExpanded", aiHelperOpen);
	}

	protected void saveSashWeights(AppState state) {
		int[] w = sashPanel.getWeights();
		// Weights are stored only for the two-pane layout. Any other count saves equal 50/50
		// weights.
		if(w.length==2) {
			state.put2(collWeightKey, w[0]);
			state.put2(visQueryWeightKey, w[1]);
		} else {
			state.put2(collWeightKey, 50);
			state.put2(visQueryWeightKey, 50);
		}
	}

	protected void restoreSashWeights(AppState state) {
		// Missing or mistyped values leave the current weights unchanged.
		try {
			int[] w = new int[2];
			w[0] = (int) state.get(collWeightKey);
			w[1] = (int) state.get(visQueryWeightKey);

			sashPanel.setWeights(w);
		} catch(Exception ignored) {}
	}

	protected void restoreBuilderState(AppState state) {
		Boolean v = (Boolean) state.get("queryBuilder.collapsed");
		// The stored flag means collapsed, so it is inverted into the open state.
		if(v != null)
			this.visualBuilderOpen = !v;
	}


	/** The view that shows the documents the query returned: the tab itself. */
	public DocumentViewBase getDocumentView() {
		return this;
	}

}
