/*
 * Provides the editor tab for building a MongoDB aggregation pipeline one stage at a time, with a
 * per-stage editor and a results view for every stage. The layout constructor builds the widget
 * tree: source selector, two toolbars, a stage table beside stacked stage editors and an optional
 * AI helper, and a results folder with pipeline output, stage input/output, query code and explain
 * tabs. Every stage edit ends in refreshStage, which marks results stale, rebuilds the table and
 * regenerates query code. Runs turn the entries into an AggregateQuery through buildPipeline and
 * execute it on a NamedThread; executionCounter and pendingRuns track each run. Pipelines arrive
 * from files, the clipboard, saved queries, the AI helper and view definitions through writeFile,
 * applyPipeline and loadFromAggregateQuery, and saveState writes the keys that the NodeState
 * constructor reads back.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Collation;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.Nullable;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.BreadcrumbHeader;
import app.eldanex.gui.CollationOptionsComposite;
import app.eldanex.gui.IndexHintComposite;
import app.eldanex.gui.LoadFileItem;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.MenuUtil;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.aihelper2.AiHelpComposite;
import t3.eldanex.gui.aihelper2.SourceKind;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.RecentFiles;
import eldanex.gui.recent.ResourceRegistry;
import eldanex.gui.recent.TabKind;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.actions.DocumentState;
import t3.eldanex.gui.actions.QueryEditorHost;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.database.ConnectionEventListener;
import t3.eldanex.gui.database.DatabaseInfoPanel;
import app.utils.AppFeature;
import app.utils.Clipboard2;
import app.utils.AppInfo;
import app.utils.ConversionException;
import app.utils.DbObjectType;
import app.utils.ExceptionMessages;
import app.utils.ExportPageSupport;
import app.utils.FileOpenHandler;
import app.utils.MongoUtils;
import app.utils.NamedThread;
import app.utils.OutputMode;
import app.utils.Platform2;
import app.utils.QueryScriptException;
import app.utils.QueryToAggregation;
import app.utils.Refreshable;
import app.utils.TabCloseUtils;
import app.utils.ScriptType;
import app.utils.StartupSettings;
import app.utils.TextUtils;
import app.utils.TextUtils2;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.ViewOptionConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.DocsChangeListener;
import app.utils.docsview.DocumentViewBase;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.document.DocumentField2;
import t3.utils.explain.ActionMode;
import t3.utils.explain.model.ExplainTab;
import app.utils.export.ExportScope;
import t3.utils.tabs.TabFileActions;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.CloseableTabs;
import app.utils.gui.FocusArea;
import app.utils.gui.InnerTabNavigation;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.extjson.writers.ExtJsonEncoder;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.extjson.writers.WriterFactory;
import t3.utils.mongo.MongoResult;
import t3.utils.datefilter.ParseException2;
import t3.utils.datefilter.JsonKeyUnquoter;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.features.PolicyReader;
import t3.utils.history.ActionLocation;
import t3.utils.history.BookmarkState;
import t3.utils.history.QueryController;
import t3.utils.queries.saved.history.HistoryDialogs;
import t3.utils.history.TabType;
import t3.utils.history.ToolbarMode;
import app.utils.settings.AppProperties;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.settings.AiConfigStore;
import t3.utils.ad.enums.Experiment;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.nps.NpsSurveyManager;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LogTabFolder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.dbops.TutorialType;

/**
 * Editor tab for a MongoDB aggregation pipeline. It keeps three parallel lists, stageEntries,
 * stageEditors and stageResults, where position i in each belongs to the same stage. Every insert,
 * move, remove and clear below updates all three together. StageEntry.stageNumber is the 1-based
 * position shown to the user and is renumbered whenever the order changes.
 */
public final class AggregationComposite 
extends AbstractTab 
implements QueryEditorHost, ConnectionEventListener, Validatable, ExportPageSupport, 
	DocsChangeListener, Refreshable, InnerTabNavigation, CloseableTabs, FileOpenHandler {

	/**
	 * Keys of the KeyValues bag handed to StatefulObject.instantiateFromMap when stage editors and
	 * views are restored; the NodeState constructor also reads its parent composite and tab item
	 * under PARENT_KEY and TAB_ITEM_KEY.
	 */
	static final String PARENT_KEY = "parent";
	static final String AGGREGATION_BUILDER_KEY = "aggregationBuilder";
	static final String STAGE_ENTRY_KEY = "stageEntry";
	static final String TAB_ITEM_KEY = "tabItem";
	
	/**
	 * Results tabs are identified by comparing their text with these titles. The stage tab is
	 * matched with startsWith because updateStageIoLabel can append spaces to its text.
	 */
	private static final String PIPELINE_OUTPUT_TITLE = "Pipeline output";
	private static final String STAGE_IO_TITLE = "Stage input/output";
	/**
	 * Tag passed as generatedBy by applyAiHelperQuery. applyGeneratedPipeline checks the source
	 * collection for it, and updateFileTitleFromSource treats it as "no file name".
	 */
	private static final String AI_HELPER_NAME = "AI_Helper";
	
	/**
	 * Shows one AggregationStageEditor at a time; its topControl is the editor of the selected
	 * stage, and getActiveStageEditor reads it back.
	 */
	protected final StackLayout
		stageEditorLayout;
	
	protected final Composite
		stageEditorHost;
	
	/**
	 * Stack inside the stage input/output tab. Its topControl is either the AggregationStageView
	 * of the selected stage or emptyStagePanel when the pipeline has no stages.
	 */
	protected final StackLayout
		resultsLayout;
	
	protected final Composite 
		resultsHost;
	
	/**
	 * Switches the whole tab between mainPanel and loadingPanel; ensureIndexNames puts
	 * loadingPanel on top while index names are still being fetched.
	 */
	protected final StackLayout
		rootLayout;
	
	protected final Composite 
		rootHost;
	
	/**
	 * Title prefix for tabs that edit a plain aggregation rather than a view.
	 */
	private final String aggregationPrefix = "Aggregation: ";

	/**
	 * Shared store of saved queries. isValidBookmark checks a loaded entry's id against it, and
	 * LoadFileItem and QueryController receive it as their source.
	 */
	private static final ResourceRegistry resourceRegistry = ResourceRegistry.quaternary;
	
	private final CTabItem
		stageIoTab;
	
	final CTabItem
		explainTab;
	
	final CTabItem
		queryCodeTab;
	
	/**
	 * Together with creatingView this picks the title prefix, whether the toolbar gets the
	 * save-view button and which branch createView takes.
	 */
	private final boolean
		isViewEditor;
	
	/**
	 * Tab order is fixed by the layout constructor: pipeline output at index 0, then stage
	 * input/output, query code and explain. runFullPipeline depends on index 0.
	 */
	final LogTabFolder
		resultsFolder;

	private static final String
		COMPOSITE_NAME = "AggregationComposite";

	final KeyValueStore	
		settings = PreferenceManager.getInstance().subStore("AggregationQB");
	
	protected PipelineEditor
		stageTable;
	
	protected PipelineOutputComposite  
		pipelineResults;
	
	/**
	 * Read by selectNextTab and selectPreviousTab. Activating the results folder sets RESULTS_TAB,
	 * and selectStage and the file actions set it back to TOP_LEVEL_TAB.
	 */
	FocusArea
		focusArea = FocusArea.TOP_LEVEL_TAB;

	List stageEntries = new ArrayList<>();
	List stageEditors = new ArrayList<>();
	List
		stageResults = new ArrayList<>();
	
	AppWindow
		appWindow;
	
	/**
	 * Index names of the current source, filled by ensureIndexNames. isValidIndexHint accepts a
	 * string hint only when it appears in this list.
	 */
	List indexNames = new ArrayList<>();
	
	DatabaseInfoPanel
		sourceSelector;
	
	private String
		viewName;
	
	ToolItem
		saveItem;
	
	private ToolItem
		historyItem;
	
	/**
	 * True while the view being edited does not exist on the server yet; saveView clears it after
	 * a successful create.
	 */
	private boolean
		creatingView;
	
	/**
	 * Controls whether buildSaveAndLoadMenu adds the create-view item to the Save cascade.
	 */
	boolean
		showViewMenu;
	
	private ToolItem
		saveViewItem;

	/**
	 * Static, so every aggregation tab feeds the same history. runFullPipeline adds the current
	 * script on each run, and createQueryController passes it to QueryController.
	 */
	private static MaskingRule 
		recentQueries = MaskingRule.getInstance();
	
	/**
	 * Path of the script file behind this tab. It is null until setScriptPath stores one, and
	 * getDefaultName and isModified read it.
	 */
	private String 
		filePath = null;
	
	/**
	 * Backing field of isPersisted and setPersisted.
	 */
	private boolean
		bookmarkLoaded = false;

	/**
	 * Backing field of isModified and setModified.
	 */
	private boolean 
		unsavedChanges = false;

	private ToolItem 
		runItem;
	
	/**
	 * lastExecutedQuery is built with dynamic specifications and feeds the query code tab.
	 * lastDisplayedQuery is built with useDynSpec false. The source listeners move
	 * lastExecutedQuery to the new namespace when the source changes.
	 */
	private AggregateQuery
		lastExecutedQuery,
		lastDisplayedQuery;

	/**
	 * Set by the explain and query-code paths and cleared by setModified(true). Volatile
	 * because worker threads may read them.
	 */
	volatile 
	boolean
		explainPending,
		queryCodeStale;

	private ExplainTab
		explainPanel;

	private QueryCodeTab queryCodeTabItem;
	private Boolean showAutomaticProposals = true;

	/**
	 * Starts at -1 so that the first pre-increment yields 0. Pipeline runs and view saves both
	 * draw their index from it.
	 */
	private volatile int
		executionCounter = -1;
	
	/**
	 * Maps a run index to whether that run is still pending. runPipeline and saveView put true,
	 * the result callback in prepareRunHandler puts false, and the saveView worker removes its own
	 * entry. It is concurrent because worker threads and the UI thread both touch it.
	 */
	Map<Integer, Boolean>
		pendingRuns = new ConcurrentHashMap<>();

	/**
	 * Parsed in the layout constructor from a system property; a value that does not parse as an
	 * int leaves it at 0.
	 */
	int 
		executionDelay;
	
	/**
	 * Tracks the loaded saved query and its dirty state. The layout constructor creates one
	 * without a tab item, and the public nine-argument constructor replaces it with one bound to
	 * the tab item.
	 */
	private DocumentState 
		documentState;

	private Composite
		loadingPanel;
	
	Composite
		mainPanel;
	
	private ResizableSashForm
		mainSash,
		upperSash;
	
	ResizableSashForm 
		upperRightSash;

	ToolBar
		toolBar;
	
	private ToolBar
		optionsBar;
	private ToolItem
		aiHelperItem, optionsItem;

	private Composite
		upperRow;

	private Composite 
		emptyStagePanel;
	
	/**
	 * allowDiskUse, collationDocument and indexHintValue are the aggregation options.
	 * serializeQuery writes them into the script, buildPipeline and buildAggregationOptions put
	 * them on the query, and saveState persists them.
	 */
	private boolean
		allowDiskUse;
	
	private Document
		collationDocument;
	
	private BsonValue
		indexHintValue;

	AiHelpComposite
		aiHelpPanel;

	/**
	 * Flipped by toggleAiHelper. saveState does not read this flag; it stores whether
	 * upperRightSash has no maximized control.
	 */
	private boolean 
		aiHelperExpanded;
	
	
	/**
	 * Opens an existing view. It delegates with isViewEditor true and creatingView false, then
	 * rebuilds the view's definition as a shell script and parses it back, so views go through the
	 * same parser as script files.
	 */
	private AggregationComposite (
		Composite parent, 
		int style, 
		Connection3 connection,
		String databaseName,
		ViewOptionConnection view, 
		TabItem2 tabItem) {
	
		this(
			parent, 
			style, 
			true,
			connection,
			databaseName, 
			view.viewOn, 
			false,
			tabItem, 
			false);

		// viewName must be set before updateTitle, because the title of an existing view editor is
		// the view name.
		viewName = view.name;
		updateTitle();
		
		var aggregateScript = buildScriptText(view);

		// If the script does not parse, the error is only logged and the tab opens with no stages.
		try {
			applyPipeline(new AggregationQueryContext(aggregateScript).parseAggregation(), false);
		} catch (Exception e) {
			Logger.error(e, "Unable to parse default aggregate script.");
		}

		// applyPipeline calls setModified(true); resetting it keeps a freshly opened view from
		// showing as changed.
		setModified(false);
		
		if (! stageEntries.isEmpty())
			selectStage(0);
	}
	

	/**
	 * Builds the layout through the eight-argument constructor, then binds DocumentState to the
	 * tab item, sets the title prefix and installs listeners. showSaveOptions starts the tab with
	 * one default stage and the stage input/output tab selected.
	 */
	public AggregationComposite(
		Composite parent,
		int style,
		boolean isViewEditor,
		Connection3 connection,
		String databaseName,
		String collectionOrView,
		boolean creatingView,
		TabItem2 tabItem,
		boolean showSaveOptions
	) {
		this(tabItem, parent, style, isViewEditor, connection, databaseName, collectionOrView, creatingView);
		
		documentState = new DocumentState(this, tabItem);
		
		tabItem.setControl(this);
		
		// Prefix choice: "View on: " while a new view is being created, "View: " for an existing
		// view, and the aggregation prefix otherwise.
		if (isViewEditor && creatingView)
			setTitlePrefix("View on: ");
		else if (isViewEditor)
			setTitlePrefix("View: "); 
		else
			setTitlePrefix(aggregationPrefix);
		tabItem.setShowClose(true);
		tabItem.setControl(this);
		
		initListeners();
		
		if (showSaveOptions) {
			// focusEditor is false, so insertStageEntry skips setModified(true) and the new tab
			// with its default stage does not start out dirty.
			addStage(false, false);
			resultsFolder.setSelection(stageIoTab);
		}
	}
	
	/**
	 * Builds the widget tree. Order matters: upperRightSash and stageEditorHost must exist before
	 * createAiHelperPanel maximizes the editor host, and pipelineResults is added first so that it
	 * is results tab 0.
	 */
	public AggregationComposite(
			TabItem2 tabItem,
			Composite parent,
			int style,
			boolean
				isViewEditor,
			Connection3 connection,
			String databaseName,
			String collection,
			boolean creatingView) {

		super(parent, style, connection);
		
		this.isViewEditor = isViewEditor;
		this.creatingView = creatingView;
		showViewMenu = true;

		appWindow = AppWindow.getInstance();
		// Registration with the results view is undone on dispose, so the results view does not
		// keep a reference to a closed tab.
		appWindow.getResultsView().register(this);
		addDisposeListener(e ->
			AppWindow.getInstance().getResultsView().unregister(this));
		appWindow.getResultsView().registerCollectionListener(this);
		addDisposeListener(e ->
			AppWindow.getInstance().getResultsView().unregisterCollectionListener(this));
		
		setLayout(GridLayoutBuilder.withoutSpacing().build());

		rootHost = 
			new Composite(this, SWT.NONE);
		rootHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		rootLayout = new StackLayout();
		rootHost.setLayout(rootLayout);
		
		loadingPanel = createLoadingPanel(rootHost);
		
		mainPanel =
			new Composite(rootHost, SWT.NONE);
		mainPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		mainPanel.setLayout(GridLayoutBuilder.withoutSpacing().build());
		// The main panel is shown first; ensureIndexNames swaps in loadingPanel when index names
		// have to be fetched.
		rootLayout.topControl = mainPanel;
		
		buildSourceSelector(mainPanel, connection, databaseName, collection);
		SwtUtils.createSeparator(mainPanel);
		buildToolBars(mainPanel);
		
		upperRow = 
			new Composite(mainPanel, SWT.NONE);
		upperRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		upperRow.setLayout(GridLayoutBuilder.
			withPlatformSpacing().
			spacing(0, 0). 
			margins(8, 8, 0, 8).
			build());
		
		mainSash = 
			new ResizableSashForm(upperRow, SWT.VERTICAL);
		mainSash.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		mainSash.setSashWidth(SwtUtils.scaleX(5));
		
		upperSash = 
			new ResizableSashForm(mainSash, SWT.HORIZONTAL);
		upperSash.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		// Resizing the sash saves the tab state, so the divider positions survive a restart
		// through the sash weight keys.
		upperSash.addListener(SWT.Resize, e -> 
			saveOwnState());
				
		stageTable = 
			new PipelineEditor(upperSash, this);
		
		upperRightSash =
			new ResizableSashForm(upperSash, SWT.HORIZONTAL);
		upperRightSash.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		stageEditorHost = 
			new Composite(upperRightSash, SWT.BORDER);
		stageEditorHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		stageEditorLayout = new StackLayout();
		stageEditorHost.setLayout(stageEditorLayout);
		
		stageEditorHost.addListener(SWT.Resize, e -> 
			saveOwnState());
		
		createAiHelperPanel();
		
		Composite 
			resultsArea = 
				new Composite(mainSash, SWT.NONE);
		resultsArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		resultsArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		resultsFolder =
			new LogTabFolder(resultsArea, true);
		resultsFolder.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		pipelineResults = new PipelineOutputComposite(resultsFolder, this, tabItem);
		resultsFolder.addTab(PIPELINE_OUTPUT_TITLE, pipelineResults);
		resultsHost =
			new Composite(resultsFolder, SWT.NONE);
		resultsHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		resultsLayout = new StackLayout();
		resultsHost.setLayout(resultsLayout);
		emptyStagePanel = createEmptyStagePanel(resultsHost);
		stageIoTab = resultsFolder.addTab(STAGE_IO_TITLE, resultsHost);
		
		queryCodeTab = resultsFolder.addTab("Query Code", "The equivalent query code in the selected language.", attachQueryCode(resultsFolder));
		explainTab = 
			resultsFolder.addTab(
				"Explain", 
				"See query explanation",
				attachExplain(resultsFolder));
		
		// The results folder selection listener is added before the first refreshStageResults, and the
		// results tab listener after it.
		resultsFolder.addSelectionListener(
			new ResultsFolderSelectionListener(this));
		// The pipeline has no stages at this point. refreshStageResults builds with isPartial
		// true, so an empty collection name yields null without the "Invalid collection" dialog.
		refreshStageResults(0, true);  
		
		resultsFolder.addSelectionListener(
			new ResultsTabListener(this));

		// Records that keyboard focus is in the results area, so the next/previous tab shortcuts
		// page through the results folder instead of the top-level tabs.
		resultsFolder.addListener(SWT.Activate, e -> {
			if (e.type == SWT.Activate)
				focusArea = FocusArea.RESULTS_TAB;
		});
		
		// Brings the stage table buttons in line with the still-empty stage list.
		refreshStageLayout();

		// optional delay for pipeline execution, read from a system property
		if (System.getProperties().containsKey("3t.aggExecDelay")) {
			// Strings.nullToEmpty turns a missing value into "", which fails parseInt and leaves
			// the delay at 0.
			String prop = Strings.nullToEmpty(System.getProperty("3t.aggExecDelay"));
			try {
				executionDelay = Integer.parseInt(prop);
			} catch (NumberFormatException nfe) {
				executionDelay = 0;
			}
		}
		
		// The public nine-argument constructor replaces this DocumentState with one bound to the
		// tab item.
		documentState = new DocumentState(this, null);
		
		addMouseListenersToResults();
		
		// The restore constructor passes a null connection; ensureIndexNames dereferences the
		// connection, so it is skipped here and called from the restore callback instead.
		if (aiHelpPanel != null && connection != null) {
			aiHelpPanel.updateSource(connection, databaseName, collection);
		}
		
		if (connection != null)
			ensureIndexNames(null);
	}

	/**
	 * Rebuilds a tab from saved NodeState. The connection is null at first and is attached
	 * asynchronously through restoreConnection.
	 */
	AggregationComposite (NodeState shellState, KeyValues data) {
		// Restores a tab from the keys written by saveState. restoreStages has to run before
		// restoreStageEditors and restoreStageResults, because both pair their saved states with
		// stageEntries by position.
		this (
			(Composite) data.get(PARENT_KEY), 
			((Integer) shellState.get("style")).intValue(), 
			((Boolean) shellState.get("isViewEditor")).booleanValue(),
			null,
			(String) shellState.get("database"),
			(String) shellState.get("collectionOrView"),
			((Boolean) shellState.get("creatingView")).booleanValue(),
			(TabItem2) data.get(TAB_ITEM_KEY),
			false);
		
	    if (shellState.get("viewName") != null) 
	    	viewName = (String) shellState.get("viewName");	    	

	    if (shellState.get("showAutomaticProposals") != null) 
	    	setShowAutomaticProposals((Boolean) shellState.get("showAutomaticProposals"));	    	

	    // A state saved without the key defaults to false.
	    allowDiskUse = (Boolean) shellState.getOrDefault("allowDiskUse", false);

		// states older than version 3 kept the index hint and collation in their own widgets
		if (shellState.getVersion() < 3) {
			// The legacy composites are created in upperRow only to read back the hint and
			// collation of the restored state, then disposed. An explicit hint value wins over a
			// selected index name.
			var oldIndexHintComp = IndexHintComposite.getOrCreate(upperRow, SWT.NONE, this::getSortedIndexNames, this::refreshQueryCodeIfShown);
			if (oldIndexHintComp.getHintValue().isPresent())
				indexHintValue = (BsonValue) oldIndexHintComp.getHintValue().get();
			else if (oldIndexHintComp.useIndexHintButton.getSelection() && oldIndexHintComp.indexNameButton.getSelection() && oldIndexHintComp.indexName != null)
				indexHintValue = new BsonString(oldIndexHintComp.indexName);
			else
				indexHintValue = null;
			oldIndexHintComp.dispose();

			var oldCollationOptionsComp = CollationOptionsComposite.create(upperRow, SWT.NONE, null);
			if (oldCollationOptionsComp.getCollationDocument().isPresent())
				collationDocument = oldCollationOptionsComp.getCollationDocument().get();
			else
				collationDocument = null;
			oldCollationOptionsComp.dispose();
		}
		else {
			collationDocument = (Document) shellState.getOrDefault("collationDocument", null);
			indexHintValue = (BsonValue) shellState.getOrDefault("indexHintValue", null);
		}
		
		restoreState(shellState);
		restoreChildren(shellState);
		restoreStages(shellState);
		restoreStageEditors(shellState);
		restoreStageResults(shellState);		
		
		// Runs once the connection is attached. Editors then repopulate operators and completions,
		// explain is rerun if its tab is selected, and index names are loaded.
		withConnection(shellState, (Consumer<Connection3>) conn -> {
			sourceSelector.updateConnection(conn);
			for (AggregationStageEditor stageEditor : (List<AggregationStageEditor>) stageEditors) {
				stageEditor.populateOperators();
				stageEditor.sendCompletionRequest();
			}
			getParent().redraw();

			if (resultsFolder.getSelection() == explainTab)
				showVisualExplain();
			
			ensureIndexNames(null);
		});
		
		// Layout values are applied last. If any step throws, the remaining steps are skipped and
		// the widget defaults stay in place.
		try {
			mainSash.setWeights((int []) shellState.getOrDefault("mainSashWeights", new int[] { 50, 50 }));
			upperSash.setWeights((int []) shellState.getOrDefault("upperSashWeights", Platform2.isLinux() ? new int[] { 25, 75 } : new int [] { 22, 78 }));
			
			if (aiHelpPanel != null)
				upperRightSash.setWeights((int []) shellState.getOrDefault("upperRightSashWeights", new int[] { 60, 40 }));
			
			// The range check is needed because selectStage calls Table.getItem, which SWT rejects
			// for an out-of-range index. saveState writes -1 when no stage was selected.
			int selectedStage = (Integer) shellState.getOrDefault("selStageIndex", 0);
			if (selectedStage >=0 && selectedStage < stageEntries.size()) 
				selectStage(selectedStage);
				
			resultsFolder.setSelection(((Integer) shellState.getOrDefault("selResultsTab", Integer.valueOf(0))).intValue());
			
			// aiHelperExpanded is still false here, so one toggle opens the helper.
			if ((Boolean) shellState.getOrDefault("aiHelperExpanded", false))
				toggleAiHelper();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Factory used to open an aggregation tab. It activates the tab and starts the in-app tutorial
	 * when the feature-tour experiment group is "A".
	 */
	public static AggregationComposite create (
			Composite parent, 
			int style,
			boolean
				isViewEditor,
			Connection3 connection,
			String databaseName,
			String collection,
			boolean creatingView,
			TabItem2 tabItem,
			boolean showSaveOptions) {
		
		AggregationComposite instance = 
			new AggregationComposite(
				parent, 
				style, 
				isViewEditor, 
				connection, 
				databaseName, 
				collection, 
				creatingView, 
				tabItem, 
				showSaveOptions);
		
		instance.activate();
		
		if (AppProperties.getInstance().getToolbarGroup(Experiment.FeatureTour).equals("A")) 
			TutorialType.AGGREGATION.getInAppTutorial(tabItem.getFolder());
		
		return instance;
	}
	
	/**
	 * Same as the other factory, but for an existing view, through the private view constructor.
	 */
	public static AggregationComposite create (
			Composite parent, 
			int style,
			Connection3 connection,
			String databaseName,
			ViewOptionConnection view, 
			TabItem2 tabItem) {
		
		AggregationComposite instance = 
			new AggregationComposite(parent, style, connection, databaseName, view, tabItem);
		
		instance.activate();
			
		if (AppProperties.getInstance().getToolbarGroup(Experiment.FeatureTour).equals("A")) 
			TutorialType.AGGREGATION.getInAppTutorial(tabItem.getFolder());
		
		return instance;
	}
	
	/**
	 * Example: quoteBody orders gives db.getCollection("orders"); quotes inside the name are
	 * escaped by TextUtils.escapeQuotes.
	 */
	private static String quotedCollectionCall (String quoteBody) {
		return "db.getCollection(\"" + 
			TextUtils.escapeQuotes(quoteBody) +
			"\")";
	}
	

	/**
	 * A click on the stage tab toggles its layout, and hovering updates its tooltip.
	 */
	private void addMouseListenersToResults() {
		resultsFolder.addMouseListener(new StageIoToggleListener(this));
		resultsFolder.addMouseTrackListener(new StageIoTooltipListener(this));
	}
	

	/**
	 * True only when the stage tab is selected and at least one stage exists; the empty-stage
	 * panel has no layout to toggle.
	 */
	boolean isStageIoSelected(CTabItem ti) {
		return  
			ti != null &&
			ti == stageIoTab &&
			! stageEntries.isEmpty();
	}

	/**
	 * Flips the orientation of the selected stage's view and updates the tab data that tells the
	 * drawing code which toggle to paint.
	 */
	final void toggleStageIoLayout() {
		AggregationStageView asv = getActiveResults();
		if (asv != null) {
			boolean makeHorizontal = asv.isHorizontal();
			asv.setHorizontal(!makeHorizontal);
			updateStageIoLabel(!makeHorizontal);
		}
	}	
	
	/**
	 * The tooltip names the orientation a click would switch to, the opposite of the current one.
	 */
	void updateResultsTooltip(CTabItem ti) {
		AggregationStageView asv = getActiveResults();
		if (asv != null) {
			if (asv.isHorizontal())
				ti.setToolTipText("Show stage input and output vertically");
			else
				ti.setToolTipText("Show stage input and output horizontally");
		}
	}
	

	/**
	 * Hit box for the layout toggle drawn on the tab: a band 15 pixels wide (scaled) ending 6
	 * pixels from the tab's right edge, inset 6 pixels from top and bottom. Example at scale 1
	 * with x=100 and width=120: the band is 199 < x < 214.
	 */
	boolean 
	isOverCloseArea(MouseEvent me, CTabItem ti) {
		Rectangle itemBounds = ti.getBounds();
		int right = itemBounds.x + itemBounds.width - SwtUtils.scaleX(15) - SwtUtils.scaleX(6),
			left = itemBounds.x + itemBounds.width - SwtUtils.scaleX(6),
			top = SwtUtils.scaleY(6),
			bottom = itemBounds.height - SwtUtils.scaleY(6);
		
		return 
			me.x > right && me.x < left &&
			me.y > top && me.y < bottom;
	}

	/**
	 * Creates the AI helper only when the feature is present. It starts collapsed: maximizing
	 * stageEditorHost hides the helper until toggleAiHelper clears the maximized control.
	 */
	private void createAiHelperPanel() {
		if (AppInfo.hasFeature(AppFeature.AI_HELPER))
			aiHelpPanel = AiHelpComposite.obtain(upperRightSash, (Consumer<String>) this::applyAiHelperQuery, this::toggleAiHelper, this);
		else
			aiHelpPanel = null;
		updateSashWeights();

		if (null != aiHelpPanel && ! SwtUtils.isWidgetDisposedOrNull(upperRightSash)) {
			upperRightSash.setWeights(new int[] { 60, 40 });
			upperRightSash.setMaximizedControl(stageEditorHost);
			aiHelpPanel.addControlListener(new WeightsResizeListener(this));
		}
	}
	
	/**
	 * Platform default split between the stage table and the editor area; the restore constructor
	 * falls back to the same pairs.
	 */
	private void updateSashWeights() {
		if (Platform2.isLinux())
			upperSash.setWeights(new int[] { 25, 75 }); 
		else
			upperSash.setWeights(new int[] { 22, 78 });
	}

	/**
	 * stageIndex must be a valid position in stageEditors.
	 */
	private void showStageEditor(int stageIndex) {
		stageEditorLayout.topControl = (Control) stageEditors.get(stageIndex);
		stageEditorHost.layout(true);
	}
	
	/**
	 * Also refreshes the stage tab label, because each stage view keeps its own orientation.
	 */
	private void showStageResults(int stageIndex) {
		AggregationStageView asv = (AggregationStageView) stageResults.get(stageIndex);
		resultsLayout.topControl = asv;
		updateStageIoLabel(asv.isHorizontal());
		resultsHost.layout(true);
	}	

	/**
	 * Passing null marks the state with no stage view. The orientation is stored on the tab under
	 * "isHorizontalResultsSplit" and the folder is redrawn to repaint the toggle.
	 */
	private void updateStageIoLabel(Boolean isHorizontal) {
		if (isHorizontal == null) {
			stageIoTab.setText(STAGE_IO_TITLE);
		} else {
			// trailing spaces leave room for the layout toggle drawn on the tab
			stageIoTab.setText(STAGE_IO_TITLE + "      ");
		}
		
		stageIoTab.setData("isHorizontalResultsSplit", isHorizontal);
		
		resultsFolder.redraw();
	}


	/**
	 * Pushes the setting to every editor that currently exists.
	 */
	public void setShowAutomaticProposals(boolean automaticProposals) {
		this.showAutomaticProposals = automaticProposals;
		
		for (AggregationStageEditor i : (List<AggregationStageEditor>) stageEditors)
			i.setHintsEnabled(automaticProposals);
	}


	/**
	 * Returns early if called before buildSourceSelector has assigned the selector. Otherwise it
	 * adopts whatever connection the selector ends up holding.
	 */
	@Override
	public void onOpenConnectionsChanged(List connectionList) {
		
		if (sourceSelector == null) return;
		
		sourceSelector.updateOpenConnections(connectionList);
	
		setConnection(sourceSelector.getConnection());
	}
	
	
	/**
	 * When the selector reports 1, only the last executed query's namespace is updated. Any other
	 * result is handled as a source change, which marks the tab modified and resets results. The
	 * result is passed back to the caller.
	 */
	@Override
	public int onDatabaseRemoved(Connection3 conn, String db) {
		if (sourceSelector == null)
			return 0;
		
		int result = sourceSelector.checkDatabaseRemoved(conn, "Aggregation Editor");
		if (result == 1 && lastExecutedQuery != null)
			lastExecutedQuery.setNamespace(sourceSelector.getDatabaseName(), sourceSelector.getObjectName());
		else 
			onSourceChanged();
		return result;
	}

	
	/**
	 * Acts only for this tab's connection and database. If the node's name matches the view name
	 * of an existing view editor, newCollection becomes the view name. Otherwise, if it matches
	 * the collection, the selector, tooltip and last executed namespace switch to newCollection.
	 * Query code and explain are refreshed in every case unless the tab item is gone.
	 */
	@Override
	public void onIndexCreated(
			Connection3 connection, 
			DatabaseNode database, 
			DatabaseObjectNode index, 
			String newCollection) {
		
		TabItem2 tabItem = getTabItem();
		if (SwtUtils.isWidgetDisposedOrNull(tabItem))
			return;
		
		if (
			connection != null &&
			database != null &&
			index != null && 
			getConnection().getId().equals(connection.getId()) && 
			getDatabaseName().equals(database.getName())) {

			if (isViewEditor && !creatingView && getViewName().equals(index.getName())) {
				setViewName(newCollection);
				updateTitle();
				
			} else if (getCollectionName().equals(index.getName())) {
				sourceSelector.selectCollection(newCollection);
				updateTitle();
				TabCloseUtils.setTabTooltip(
					tabItem, 
					DbObjectType.COLLECTION, 
					TextUtils2.styledLabel(database.getName(), database.getAlias()),
					TextUtils2.styledLabel(newCollection, index.getAlias()));
				
				if (isViewEditor && !creatingView)
					setModified(true);

				if (lastExecutedQuery != null)
					lastExecutedQuery.setNamespace(lastExecutedQuery.getDatabaseName(), newCollection);
			}
		}

		refreshQueryCode();
		refreshResults();
	}
	
	
	/**
	 * Updates the title only when connection id and database match and collectionOld is null or
	 * equals the view or collection name. Example: same connection and database with collectionOld
	 * "orders" while the collection is "orders" updates the title; "users" returns early.
	 */
	@Override
 	public void onCollectionChanged(
 			Connection3 collectionConn, 
 			String db, 
 			String collectionOld) {
		
		if (collectionConn == null)
			return;
		
		if (
			getConnectionId() == null || 
			!getConnectionId().equals(collectionConn.getId()) ||

			getDatabaseName() == null || 
			!getDatabaseName().equals(db) ||

			! (collectionOld == null || 
					(getViewName() != null && getViewName().equals(collectionOld)) ||
					(getCollectionName() != null && getCollectionName().equals(collectionOld)))
			)
			
			return;
		
		updateTitle();
	}

	public boolean
	isViewEditor() {
		return isViewEditor;
	}
	
	
	public boolean isCreatingView () {
		return creatingView;
	}
	
	
	/**
	 * Drops directories: "/tmp/q.js" becomes "q.js".
	 */
	public void setFileName (String fileName) {
		var strippedFileName = new File(fileName).getName();
		setTitleFromFile(strippedFileName);
	}

	/**
	 * Skipped when the control is not yet, or no longer, in a tab item.
	 */
	private void setTitleFromFile(String strippedFileName) {
		if (SwtUtils.findTabItem(this) != null)
			updateFileTitle(strippedFileName);
	}
	

	@Override
	public String getDatabaseName () {
		return sourceSelector.getDatabaseName();
	}
	

	@Override
	public String getCollectionName () {
		return sourceSelector.getObjectName();
	}
	

	@Override
	public boolean supportsServerVersion (ServerVersion newVersion) {
		return super.supportsServerVersion(newVersion);
	}
	

	/**
	 * An existing view editor is titled by its view name, and a blank name leaves the title
	 * unchanged; other tabs use the inherited title.
	 */
	@Override
	public void updateTitle() {
		if (isViewEditor && !creatingView) {
			if (!StringUtils.isBlank(viewName))
				updateFileTitle(viewName);
		} else {
			super.updateTitle ();
		}
	}
	
	
	public String
	getViewName() {
		return viewName;
	}

	
	public void
	setViewName(String viewName) {
		this.viewName = viewName;
	}
	

	/**
	 * Returns null when emptyStagePanel is on top.
	 */
	private AggregationStageView 
	getActiveResults() {
		Control topControl = resultsLayout.topControl;
		return 
			(topControl instanceof AggregationStageView) ? 
			(AggregationStageView) topControl : 
			null;
	}

	
	public AggregationStageEditor 
	getActiveStageEditor() {
		Control topControl = stageEditorLayout.topControl;
		return 
			(topControl instanceof AggregationStageEditor) ? 
				(AggregationStageEditor) topControl : 
				null;
	}
	

	/**
	 * Picks the documents view by tab text. Query code, explain and an empty stage tab return
	 * null, which onChange and onExport treat as "nothing to export".
	 */
	public DocumentViewBase getActiveDocsView() {
		CTabItem ti = resultsFolder.getSelection();
		if (ti == null)
			return null;
		String tabText = ti.getText();
		if (tabText.equals(PIPELINE_OUTPUT_TITLE)) {
			return pipelineResults.getDocsView();
			
		} else if (tabText.startsWith(STAGE_IO_TITLE)) {
			AggregationStageView asv = getActiveResults();
			if (asv != null) {
				return asv.getDocumentView();
			}
		}
		return null;
	}
	

 	public void refreshActions () {
		updateActionState();
		updateToolbarState();
	}

	/**
	 * Syncs the tree selection with this tab's source once the tab is initialized.
	 */
	@Override
	public void onActivate() {
		if (!isInitialized())
			return;

		AppWindow.getInstance().selectTreePath(getConnection(), getDatabaseName(), getCollectionName());
	}


	/**
	 * Refreshes whatever the selected results tab shows. Explain clears explainPending before
	 * running again.
	 */
	@Override
	public void refresh () {
		
		CTabItem ti = resultsFolder.getSelection();
		if (ti == null)
			return;
		
		String tabText = ti.getText();
		if (tabText.equals(PIPELINE_OUTPUT_TITLE)) {
			pipelineResults.refresh();
			
		} else if (tabText.startsWith(STAGE_IO_TITLE)) {
			AggregationStageView asv = getActiveResults();
			if (asv != null) {
				asv.refresh();
			}
		} else if (ti.getControl() == queryCodeTabItem) { 
				refreshQueryCode();
		} else if (ti.getControl() == explainPanel) {
			explainPending = false;	
			showVisualExplain();
		}
	}

	/**
	 * Reruns explain without checking which tab is selected.
	 */
	private void refreshResults() {
		explainPending = false;
		showVisualExplain();
	}

	/**
	 * Computes whether Refresh and Clear apply to the selected results tab. Example: on the stage
	 * tab, Refresh is enabled only after that stage has been run. A disposed selected tab returns
	 * before the flags are pushed.
	 */
	public void updateActionState () {
		if (isDisposed())
			return;
		
		CTabItem ti = resultsFolder.getSelection();

		boolean 
			canRefresh,
			canClear;
		if (ti == null) {
			canRefresh = false;
			canClear = false;
		} else {	
			if (ti.isDisposed())
				return;
			
			String tabText = ti.getText();
			if (tabText.equals(PIPELINE_OUTPUT_TITLE)) {
				canRefresh = pipelineResults.hasOutput();
				canClear = pipelineResults.hasResults();
				
			} else if (tabText.startsWith(STAGE_IO_TITLE)) {
				AggregationStageView asv = getActiveResults();
				if (asv != null) {
					boolean isStageRun = asv.isStageRun();
					canRefresh = isStageRun;
					canClear = asv.hasResults();
				} else {
					canRefresh = false;
					canClear = false;
				}
				
			} else if (ti.getControl() == queryCodeTabItem) { 
				canRefresh = true;
				canClear = false;
			} else if (ti.getControl() == explainPanel) {
				canRefresh = true;
				canClear = false;
			} else {
				canRefresh = false;
				canClear = false;
			}
		}
		appWindow.applyCustomFlags(getShell(), canRefresh, canClear);
	}
		

	/**
	 * Hands the change to the active documents view. A view that has no connection first receives
	 * this tab's connection.
	 */
	@Override
 	public void onChange () {
		var activeView = getActiveDocsView();
		if (activeView instanceof DocsChangeListener) {
			DocumentViewBase docsView2 = activeView;
			
			if (docsView2.getConnection() == null)
				docsView2.setConnection(getConnection());
			
			((DocsChangeListener) activeView).onChange();
				
		} else {
			MessageDialogs.
				showInformation(
					getShell(), 
					"Export", 
					"No exportable results");
		}
	}
	

	/**
	 * Export applies only to a view that implements DocsChangeListener; the status label is
	 * updated either way.
	 */
	@Override
 	public void onExport (ExportScope confirmViewSelectionHandler) {
		var activeView = getActiveDocsView();
		if (activeView instanceof DocsChangeListener) { 
			((DocsChangeListener) activeView).onExport(confirmViewSelectionHandler);			
		}
		appWindow.getStatusLabel().update();
	}

	
	public void setSourceSelectorEnabled (boolean enabled) {
		SwtUtils.setControlEnabled(sourceSelector, enabled);
	}

	
	public void setShowViewMenu (boolean showViewMenu) {
		this.showViewMenu =  showViewMenu;
	}


	/**
	 * Builds the source selector and wires its connection, database and collection listeners. Each
	 * listener marks the tab changed, repoints the last executed query, reloads index names and
	 * refreshes all stages from the first one.
	 */
	private void buildSourceSelector(
			Composite parent, 
			Connection3 connection,
			String database, 
			String collection) {	
		Composite host = 
			new Composite(parent, SWT.NONE);
		host.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		host.setLayout(GridLayoutBuilder.
			withPlatformSpacing().
			marginSize(8, 5).
			columns(2).
			build());

		sourceSelector =
			DatabaseInfoPanel.getOrCreate(
				host, 
				connection, 
				database, 
				collection, 
				NodeKind.COLLECTION, 
				true);
		
		sourceSelector.addConnectionListener(() -> {
			Connection3 conn = sourceSelector.getConnection();
			String db = sourceSelector.getDatabaseName();
			String col = sourceSelector.getObjectName();

			setConnection(conn);
			onSourceChanged();
			
			// Like the database and collection listeners, this one null-checks
			// lastExecutedQuery.
			if (lastExecutedQuery != null)
				lastExecutedQuery.setNamespace(db, col);
			
			if (null != aiHelpPanel)
				aiHelpPanel.updateSource(conn, db, col);
			
			// A string hint names an index of the previous source, so it is reset to "_id_".
			// Document hints are kept as they are.
			if (indexHintValue != null) {
				if (indexHintValue instanceof BsonString)
					indexHintValue = new BsonString("_id_");
			}
			
			ensureIndexNames(null);
			
			// Source changes affect every stage's input, so the refresh starts at stage 0.
			refreshStage(0);
			refreshOperatorCompatibility();

			refreshActions();
			layout(true, true);
			saveOwnState();
		});	
		
		sourceSelector.addDatabaseListener(() -> {
			onSourceChanged();
		
			if (lastExecutedQuery != null)
				lastExecutedQuery.setNamespace(sourceSelector.getDatabaseName(), sourceSelector.getObjectName());
			
			if (indexHintValue != null) {
				if (indexHintValue instanceof BsonString)
					indexHintValue = new BsonString("_id_");
			}
			
			ensureIndexNames(null);
			refreshStage(0);
			refreshOperatorCompatibility();

			refreshActions();
			layout(true, true);
			saveOwnState();
		});
		// Unlike the connection and database listeners, this one does not recheck operator
		// compatibility, and unlike the connection listener it does not update the AI helper
		// source.
		sourceSelector.addCollectionListener(() -> {
			onSourceChanged();

			if (lastExecutedQuery != null)
				lastExecutedQuery.setNamespace(sourceSelector.getDatabaseName(), sourceSelector.getObjectName());
			
			if (indexHintValue != null) {
				if (indexHintValue instanceof BsonString)
					indexHintValue = new BsonString("_id_");
			}
			
			ensureIndexNames(null);
			refreshStage(0);

			refreshActions();
			layout(true, true);
			saveOwnState();
		});
	}
	
	/**
	 * Fetches the operators supported by the current server version and namespace, refills every
	 * stage editor with them, then warns about stages that use other operators.
	 */
	private void refreshOperatorCompatibility() {
		List compatAggOps = AggregationStage.getCompatibleOperators(getConnection().getServerVersion(), getDatabaseName(), getCollectionName());
		
		stageEditors.forEach((Consumer<AggregationStageEditor>) bc -> {
			bc.populateOperators();
			bc.setOperators(compatAggOps);
		});
		
		warnUnsupportedStages();
	}
	

	/**
	 * Collects the 1-based numbers of stages whose operator is unknown or unsupported; the list
	 * prints in List.toString form, such as [2, 4]. It fetches the compatible operators itself so
	 * that applyGeneratedPipeline can call it alone.
	 */
	private void warnUnsupportedStages() {
		List compatAggOps = AggregationStage.getCompatibleOperators(getConnection().getServerVersion(), getDatabaseName(), getCollectionName());
		
		List unsuppStages = new ArrayList<>();
	
		stageEntries.forEach((Consumer<StageEntry>) r -> {
			AggregationStage operator = AggregationStage.fromOperatorName(r.getOperator());
			if (operator == null || !compatAggOps.contains(operator)) {
				unsuppStages.add(Integer.valueOf(r.stageNumber));
			}
		});
		
		if (unsuppStages.isEmpty())
			return;

		String warnMessg = TextUtils2.pluralize("Stage", unsuppStages.size()) + ": " + unsuppStages + " cannot be run in this server due to version. Please revise your pipeline.\n" 
			+ "For more details, https://docs.mongodb.com/manual/reference/operator/aggregation-pipeline/";

		MessageDialogs.showWarning(getShell(), "Unsupported Stages", warnMessg);
	}

	/**
	 * Marks the tab modified. A tab that is not tied to a file also takes the collection name as
	 * its title and resets every stage's results.
	 */
	private void onSourceChanged() {
		setModified(true);
		if (isPersisted())
			return;
		
		updateFileTitle(sourceSelector.getObjectName());

		refreshStageResults(0, true);
	}
	

	/**
	 * Inserted at index 0 so that it is the leftmost item. For a new view it reads "Save view";
	 * for an existing one, "Update View".
	 */
	private void addSaveViewItem(ToolBar toolBar) {
		saveViewItem = new ToolItem (toolBar, SWT.PUSH, 0);
		saveViewItem.addSelectionListener(new BuilderSelectionListener(this));  
		
		SwtUtils.createSpacerToolItem(toolBar, 4);		
		saveViewItem.setText(isViewEditor ?  (isCreatingView() ? "Save view" : "Update View") : "");
		saveViewItem.setToolTipText(isViewEditor ? (isCreatingView() ? "Save view to use the current aggregate query" : "Updates the read-only view to use the current aggregate query") : "");
		saveViewItem.setImage(isViewEditor ? (isCreatingView() ? IconRegistry2.getIcon(GuiIcon.ViewAdd) : IconRegistry2.getIcon(GuiIcon.ViewEdit)) : null);		
	}
	

	/**
	 * Two toolbars side by side: actions on the left and options on the right, in a two-column
	 * grid.
	 */
	private void buildToolBars (Composite host) {
		Composite parent = 
			new Composite (host, SWT.NONE);
		parent.setLayout(GridLayoutBuilder.create().
			columns(2).
			marginSize(8, 5).
			build());
		parent.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
		
		toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
		toolBar.setLayoutData(LayoutDataBuilder.createDefault().alignment(1, 16777216).grab(true, false).build());
		
		if (isViewEditor())
			addSaveViewItem(toolBar);

		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
		runItem.setText("Run");
		ShortcutBinder.bind(runItem, "Run full pipeline", ShortcutAction2.AGGREGATION_RUN_PIPELINE);
		runItem.addSelectionListener(new RunFullPipelineListener(this)); 

		SwtUtils.createSpacerToolItem(toolBar, 4);
 		
		// LoadFileItem gets callbacks for the saved-query dialog, file open and opening a saved
		// entry.
		new LoadFileItem(toolBar, resourceRegistry, this::notifyChanged, this::openFile, (Consumer<AggregationStageEntry>) this::openBookmark);

		// The drop-down menu of the save button is disposed with the tab; a QueryDropdownMenu
		// listener handles it being shown.
		Menu historyMenu = new Menu (getShell(), SWT.POP_UP);
		addDisposeListener(e -> historyMenu.dispose());
		SwtUtils.attachMenuToComposite(toolBar, historyMenu);
		
		historyMenu.addMenuListener (new QueryDropdownMenu(this, historyMenu));
		// Without the saved-queries feature, the save button reads "Save file" and the history
		// button is not created.
		boolean saveQueries = AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY);
		saveItem = new ToolItem (toolBar, SWT.DROP_DOWN);
		saveItem.setText(saveQueries ? "Save query" : "Save file");
		saveItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
		saveItem.addSelectionListener(new QueryDropdownListener(this, historyMenu));
		ShortcutBinder.bind(saveItem, "Save the current query", ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY);

		SwtUtils.createSpacerToolItem(toolBar, 4);
		
		if (saveQueries) {
			SwtUtils.createSpacerToolItem(toolBar, 4);

			historyItem = new ToolItem (toolBar, SWT.PUSH);
			historyItem.setImage(IconRegistry2.getIcon(GuiIcon.History));
			historyItem.setText("Query history");
			historyItem.setToolTipText("Search query history");
			historyItem.addSelectionListener(new RefreshListener(this));
		}

		SwtUtils.createSpacerToolItem(toolBar, 4);

		ToolItem copyQueryItem = new ToolItem (toolBar, SWT.PUSH);
    	copyQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
    	copyQueryItem.setText ("Copy");
    	copyQueryItem.setToolTipText ("Copies the current aggregate query to the clipboard");
    	copyQueryItem.addSelectionListener(new CollapseSelectionListener(this));

		ToolItem pasteQueryItem = new ToolItem (toolBar, SWT.PUSH);
    	pasteQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
    	pasteQueryItem.setText("Paste");
    	pasteQueryItem.setToolTipText("Pastes an aggregate query from the clipboard");
    	pasteQueryItem.addSelectionListener(new ApplyListener(this));

		optionsBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
		optionsBar.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 16777216).grab(false, false).build());

		addAiHelperToggle();

		optionsItem = new ToolItem(optionsBar, SWT.PUSH);
		optionsItem.setImage(IconRegistry2.getIcon(GuiIcon.CogWheel));
		optionsItem.setText("Options");
		optionsItem.addSelectionListener(new RunDialogListener(this));
	}


	/**
	 * Adds the AI helper toggle only when the feature is present. Its icon follows the enabled
	 * setting, and an organization policy disables the item instead of binding its shortcut.
	 */
	private void addAiHelperToggle() {
		if (AppInfo.hasFeature(AppFeature.AI_HELPER)) {
			aiHelperItem = new ToolItem(optionsBar, SWT.CHECK);

			AiConfigStore settings = AiConfigStore.getInstance();

			aiHelperItem.setImage(settings.isAiHelperEnabled() ? IconRegistry2.getIcon(GuiIcon.AiHelper) : IconRegistry2.getIcon(GuiIcon.AiHelperDisabled));
			aiHelperItem.setText("AI Helper");
			aiHelperItem.addSelectionListener(new EditorRefreshListener(this));

			if (PolicyReader.isAiHelperConfigurationDisabled()) {
				aiHelperItem.setEnabled(false);
				aiHelperItem.setToolTipText("AI Helper has been disabled in your organization.");
			}
			else
				ShortcutBinder.bind(aiHelperItem, "Toggle AI Helper", ShortcutAction2.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER);

			// The settings store outlives this tab, so the listener checks that the item still
			// exists before it changes the icon.
			settings.addListener("aiHelperEnabled", e -> {
				try {
					if (!SwtUtils.isWidgetDisposedOrNull(aiHelperItem))
						aiHelperItem.setImage(settings.isAiHelperEnabled() ? IconRegistry2.getIcon(GuiIcon.AiHelper) : IconRegistry2.getIcon(GuiIcon.AiHelperDisabled));
				} catch (Exception exp) {
					Logger.error("Exception during execution of property change listener of AISettingsStore");
					Logger.error(exp);
				}
			});
		}
	}


	public boolean isAiHelperExpanded() {
		return aiHelperExpanded;
	}


	/**
	 * Snapshot of the current script text, stamped with the current time.
	 */
	private AggregationStageEntry captureCurrentQuery() {
		final String serializedQuery = buildQueryState();	
		return new AggregationStageEntry(serializedQuery, Instant.now());
	}	
	
	
	private void addLoadQueryItem(Menu parent) {
		if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY))
			return;
		
		ActionMenuItem loadQueryItem = new ActionMenuItem (parent, SWT.NONE);
		loadQueryItem.setText ("&Load query");
		loadQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Open));
		loadQueryItem.addListener(SWT.Selection, e -> notifyChanged());

		ShortcutBinder.bind(loadQueryItem, ShortcutAction2.MAIN_MENU_QUERY_LOAD_QUERY);  
	}

	
	/**
	 * Opens the saved-query dialog on its bookmark view; createQueryController(false) selects that
	 * mode.
	 */
	@Override
	public void notifyChanged() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY))
			return;
		
		QueryController controller = createQueryController(false);
		controller.open();
	}
	
	
	private void addLoadFileItem(Menu parent) {
		ActionMenuItem loadFileItem = new ActionMenuItem (parent, SWT.NONE);
		loadFileItem.setText("&Load file");
		loadFileItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenFile));
		loadFileItem.addListener(SWT.Selection, e -> openFile());
		ShortcutBinder.bind(loadFileItem, ShortcutAction2.MAIN_MENU_FILE_OPEN_FILE);  
	} 
	
	/**
	 * File dialogs take focus, so tab navigation is reset to the top-level tabs first.
	 */
	private void openFile() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
		TabFileActions.openFromDialog(this);		
	}

	
	/**
	 * Not offered in view editors, or when saved queries are not available.
	 */
	private void addSaveQueryItem (Menu parent) {
		if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY))
			return;		
		
		if (!isViewEditor()) {
			ActionMenuItem saveQueryItem = 
				new ActionMenuItem (parent, SWT.NONE);
			saveQueryItem.setText ("&Save query");
			saveQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
			saveQueryItem.addListener(SWT.Selection, e -> 
				saveQuery());		
			ShortcutBinder.bind(saveQueryItem, ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY);  
		}
	}	
	
	
	final void addSaveQueryAsItem (Menu parent) {
		if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY))
			return;
		
		ActionMenuItem saveQueryAsItem = 
			new ActionMenuItem (parent, SWT.NONE);
		saveQueryAsItem.setText ("&Save query as");
		saveQueryAsItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAs));
		saveQueryAsItem.addListener(SWT.Selection, e -> 
			saveQueryAs());
		ShortcutBinder.bind(saveQueryAsItem, ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY_AS);  
	}
	
	
	final void addSaveFileItem (Menu parent) {
		if (isViewEditor())
			return;
		
		ActionMenuItem saveFileItem =
			new ActionMenuItem (parent, SWT.NONE);
		saveFileItem.setText("&Save file");
		saveFileItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsFile));		
		saveFileItem.addListener(SWT.Selection, e -> 
			saveFile());
		ShortcutBinder.bind(saveFileItem, ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE);  
	}
	
	
	final void saveFile() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
		TabFileActions.save(this);
	}

	
	final void addSaveFileAsItem (Menu parent) {
		ActionMenuItem saveFileAsItem = 
			new ActionMenuItem (parent, SWT.NONE);
		saveFileAsItem.setText ("&Save file as");
		saveFileAsItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsFile));
		saveFileAsItem.addListener(SWT.Selection, e -> 
			saveFileAs());
		ShortcutBinder.bind(saveFileAsItem, ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE_AS);  
	}


	private void saveFileAs(){
		focusArea = FocusArea.TOP_LEVEL_TAB;
		TabFileActions.saveAs(this);		
	}
			
	
	final void addCreateViewItem(Menu parent) {
		ActionMenuItem createViewItem = new ActionMenuItem(parent, SWT.NONE);
		createViewItem.setImage(IconRegistry2.getIcon(GuiIcon.ViewAdd));
		
		createViewItem.addListener(SWT.Selection, e -> createView());

		if (isViewEditor())
			createViewItem.setText((isCreatingView() ? "Save" : "Update") + " vie&w");
		else
			createViewItem.setText("Create view from this aggregate query");
		
		if (isViewEditor() && !isCreatingView()) 
			createViewItem.setImage(IconRegistry2.getIcon(GuiIcon.ViewEdit));
		else
			createViewItem.setImage(IconRegistry2.getIcon(GuiIcon.ViewAdd));
	}
		
	
	/**
	 * The Save cascade holds the query items, a separator, the file items and, when showViewMenu
	 * is set, the view item. The Load cascade holds query and file loading.
	 */
	public void buildSaveAndLoadMenu(Menu menu) {
		MenuUtil.addSeparator(menu);
		
		Menu saveMenu = new Menu(menu);
		ActionMenuItem saveMenuItem = new ActionMenuItem(menu, SWT.CASCADE);
		saveMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
		saveMenuItem.setText("&Save");
		saveMenuItem.setMenu(saveMenu);
		addSaveQueryItem (saveMenu);
		addSaveQueryAsItem(saveMenu);
	
		MenuUtil.addSeparator(saveMenu);
		
		addSaveFileItem(saveMenu);
		addSaveFileAsItem(saveMenu);
		
		if (showViewMenu) {
			MenuUtil.addSeparator(saveMenu);
			addCreateViewItem(saveMenu);
		}

		Menu loadMenu = new Menu(menu);
		ActionMenuItem loadMenuItem = new ActionMenuItem(menu, SWT.CASCADE);
		loadMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.Open));
		loadMenuItem.setText("&Load");
		loadMenuItem.setMenu(loadMenu);
		addLoadQueryItem (loadMenu);
		addLoadFileItem(loadMenu);	
	}
	

	/**
	 * The groups of the save drop-down menu, built from the same items as the Save and Load
	 * cascades.
	 */
	final void addSavedQueryItems(Menu menu) {
		addSaveQueryItem(menu);
		addSaveQueryAsItem(menu);
	}

	final void addHistoryItems(Menu menu) {
		addLoadQueryItem(menu);
	}

	final void addSaveItems(Menu menu) {
		addSaveFileItem(menu);
		addSaveFileAsItem(menu);
	}

	final void addViewItems(Menu menu) {
		addCreateViewItem(menu);
	}

	public boolean isShowAutomaticProposals() {
		return showAutomaticProposals;
	}
	
	
	public void
	openQueryHistory () {
		
		if (!AppInfo.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY))
			return;
		
		QueryController controller = createQueryController(true);
		controller.open();
	}
	
	
	/**
	 * startOnHistoryTab picks the history or bookmark mode. Entries the user loads go to
	 * loadFromHistory, and the save callback acts only on AggregationStageEntry items.
	 */
	private QueryController
	createQueryController(boolean startOnHistoryTab){
		return 
            new QueryController  (
            		getShell(), 
            		TabType.AGGREGATION_EDITOR,	
            		startOnHistoryTab ? 
            			ToolbarMode.HISTORY : 
            			ToolbarMode.BOOKMARK,
            		Optional.empty(), 
            		recentQueries, 
                    resourceRegistry, 
                    (BiConsumer<HistoryItem, Boolean>) this::loadFromHistory, 
                    null,
                    (BiConsumer<ActionLocation, HistoryItem>) (k, v) ->
                    	{if (v instanceof AggregationStageEntry)
                    		saveNewBookmark((AggregationStageEntry) v, false, k);});
	}

	
	@Override
	public DocumentState 
	getController() {
		return documentState;
 	}
	
	
	@Override
	public BreadcrumbHeader getEditorHost() {
		return sourceSelector;
	}
	
	/**
	 * With unsavedChanges, the given entry is overwritten with the current query; otherwise the
	 * save dialog creates a new entry.
	 */
	public void
	openBookmarkFromHistory(AggregationStageEntry result, boolean unsavedChanges) {
		if (unsavedChanges) 
			saveBookmarkChanges(result,
					captureCurrentQuery(),
					ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
		else	
			saveNewBookmark(captureCurrentQuery(), 
					false,
					ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
	}
	
	@Override
	public boolean saveQuery() {			
		if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY))
			return false;
		return saveQuery(ActionLocation.QUERY_SAVE_BUTTON);
	}
	
	/**
	 * canCopy first checks every stage's JSON and queues an error dialog for the first bad one. If
	 * a saved query is loaded and still registered, the user chooses between cancel, overwrite and
	 * saving as new; any other answer saves as new.
	 */
	public boolean saveQuery (ActionLocation source) {
		if (!canCopy())
			return false;

		AggregationStageEntry 
			bookmarkInstance = captureCurrentQuery(),
			loadedBookmark = (AggregationStageEntry) documentState.getItem();
		
		boolean saved = false;
		
		if (isValidBookmark(loadedBookmark)) { 
			switch(HistoryDialogs.confirm(
					getShell(),
					loadedBookmark.getDisplayName(),
					AggregationStageEntry.queryTypeNames())) {
			case CANCEL:
				return false;
			case SAVE:
				saved = saveBookmarkChanges(loadedBookmark, bookmarkInstance, source);
				break;
			default:
				saved = saveNewBookmark(bookmarkInstance, false, source);
				break;
			}
		} else {
			saved = saveNewBookmark(bookmarkInstance, false, source);
		}
		
		return saved;
	}
	

	/**
	 * Save As keeps the loaded bookmark's name and folder as defaults for the new entry.
	 */
	@Override
	public boolean saveQueryAs() {		
		if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY))
			return false;
		
		if (!canCopy())
			return false;

		AggregationStageEntry bookmarkInstance = captureCurrentQuery();
		
		boolean 
			validLoadedBookmark = false,
			wasLoadedBookmark = false;

		AggregationStageEntry loadedBookmark = (AggregationStageEntry) documentState.getItem();

		// The loaded entry counts only if it is still in the registry; a deleted entry falls
		// through to a plain new save.
		if (isValidBookmark(loadedBookmark)) {
			validLoadedBookmark = true;
			
			bookmarkInstance.setFolderId(loadedBookmark.getFolderId());
			bookmarkInstance.setName(loadedBookmark.getName());
		}
		
		if (validLoadedBookmark)
			wasLoadedBookmark = true;

		return saveNewBookmark(bookmarkInstance, wasLoadedBookmark, ActionLocation.QUERY_SAVE_AS_BUTTON);
	}
	
	/**
	 * False for null and for entries whose id is no longer in the registry.
	 */
	public boolean isValidBookmark(AggregationStageEntry bookmark) {
		if (bookmark != null && resourceRegistry.contains(bookmark.getId()))
			return true;
		else
			return false;
	}
	

	/**
	 * Clears the flags first so applyLoadedBookmark starts from a clean state. setScriptPath(null)
	 * would return early while bookmarkLoaded is still true.
	 */
	private void applyLoadedBookmark(AggregationStageEntry bm, boolean unsavedChanges) {
		getController().setItem(bm);
		if (unsavedChanges)
			getController().markDirty();
	}

	/**
	 * Clearing the persisted flag comes first so that setScriptPath(null) takes effect, leaving
	 * the tab tied to the saved query rather than a file.
	 */
	private void loadBookmark(AggregationStageEntry bm, boolean unsavedChanges) {
		setPersisted(false);
		setModified(false);
		setScriptPath(null);
		applyLoadedBookmark(bm, unsavedChanges);
		updateTitle();
	}
	
	
	/**
	 * Detaches the tab from both saved query and file, marks it modified and titles it after the
	 * collection.
	 */
	public void resetBookmark() {		
		setTitleFromFile(Strings.nullToEmpty(getCollectionName()));
		getController().reset();
		setPersisted(false);
		setModified(true);
		setScriptPath(null);
	}
	

	/**
	 * Records whether the query that ran differs from the loaded saved entry; nothing is logged
	 * when no entry is loaded.
	 */
	public void logBookmarkExecuted() {
		AggregationStageEntry loadedBookmark = (AggregationStageEntry) documentState.getItem();
		if (loadedBookmark != null) {
			AggregationStageEntry newBookmark = new AggregationStageEntry(buildQueryState(), null);
			TelemetryLogger.INSTANCE.logBookmarkExecuted(TabType.AGGREGATION_EDITOR.getTabName(), !loadedBookmark.hasSameQuery(newBookmark));
		}
	}
	

	/**
	 * Keeps the id, name and folder of the stored bookmark, but takes the query, source and
	 * timestamp from the current state.
	 */
	public boolean saveBookmarkChanges(AggregationStageEntry loadedBookmark, AggregationStageEntry bookmarkState, ActionLocation originAction) {	
		bookmarkState.setId(loadedBookmark.getId());
		bookmarkState.setFolderId(loadedBookmark.getFolderId());
		bookmarkState.setName(loadedBookmark.getName());
		bookmarkState.setTarget(new CollectionRef(getConnectionId(), getDatabaseName(), getCollectionName()));
		bookmarkState.updateTimestamp();
		
		// The entry is loaded again afterwards with unsavedChanges true, which marks the
		// controller dirty. The return value is the registry's saved flag.
		BookmarkState bs = resourceRegistry.update(loadedBookmark, bookmarkState);
		
		TelemetryLogger.INSTANCE.logBookmarkEdited(TabType.AGGREGATION_EDITOR, originAction, bs);
		loadBookmark(bookmarkState, true);
		
		NoticeManager.
			instance.
			showNotice (
				getShell(), 
				NoticeType.INFO, 
			  	bookmarkState.getDisplayName() + " has been successfully updated.");			
		
		return bs.isSaved();
	}
	
	/**
	 * The dialog collects name and folder. On save it calls loadBookmark with the stored entry and
	 * the CollectionRef of the current source.
	 */
	public boolean saveNewBookmark (AggregationStageEntry newBookmark, boolean wasLoadedBookmark, ActionLocation originAction) {
		var candidate = 
			AggregationStageEntry.fromQuery (
				newBookmark.getContent(), 
				new AtomicBoolean());
		
		return SaveQueryDialog.showSaveDialog(
				getShell (), 
				candidate,
				wasLoadedBookmark,
				originAction, 
				TabType.AGGREGATION_EDITOR,
				(BiConsumer<AggregationStageEntry, Boolean>) this::loadBookmark,
			new CollectionRef(getConnectionId(), getDatabaseName(), getCollectionName()));
	}
	
	/**
	 * Entries from LoadFileItem are opened with unsavedChanges true.
	 */
	private void openBookmark(AggregationStageEntry operator) {
		loadFromHistory(operator, true);
	}
	

	/**
	 * True while the stage input/output tab, or no results tab, is selected.
	 */
	private boolean isStageIoSelectedOrNull() {
		CTabItem ti = resultsFolder.getSelection();
		return ti == null || ti == stageIoTab;
	}

	/**
	 * A non-view editor loads only while the stage tab or no results tab is selected. The entry's
	 * script goes through writeFile, and a parse failure is reported with that script text
	 * attached.
	 */
	public void loadFromHistory(HistoryItem item, boolean unsavedChanges) {
		if(!isViewEditor() && !isStageIoSelectedOrNull())
			return;
		
		try {
			if (!writeFile(TabType.AGGREGATION_EDITOR.name(), item.toString()))
				return;

			loadBookmark((AggregationStageEntry) item, unsavedChanges);
			
		} catch (Exception e) {
			reportError(
				"Failed to use aggregation from history", 
				new QueryScriptException(
					e.getMessage(), 
					e.getCause(), 
					item.toString()));
		}	
		
		saveOwnState();
	}


	/**
	 * After a view is saved, the button changes to "Update View". Editors without the button
	 * return early.
	 */
	private void updateFileTitleFromStage () {
		if (SwtUtils.isWidgetDisposedOrNull(saveViewItem))
			return;
		saveViewItem.setText("Update View");
		saveViewItem.setToolTipText("Updates the read-only view to use the current aggregate query");
		saveViewItem.setImage(IconRegistry2.getIcon(GuiIcon.ViewEdit));		
	}

	
	/**
	 * entry.stageNumber is 1-based, so fromIndex is number-1. The last stage cannot move down.
	 */
	void moveStageDown(StageEntry entry) {
		// Example: stage 2 of 3 calls moveStage(1, 2), which puts it at index 2.
		if (entry.stageNumber < stageEntries.size())
			moveStage((entry.stageNumber - 1), entry.stageNumber);
	}
	

	/**
	 * toIndex is passed one below the target because moveStage adds 1. Example: stage 3 calls
	 * moveStage(2, 0) and lands at index 1; stage 2 calls moveStage(1, -1) and lands at index 0.
	 */
	void moveStageUp (StageEntry entry) {
		if (entry.stageNumber > 1) {
			moveStage((entry.stageNumber - 1), (entry.stageNumber - 3));
		}
	}
	
	
	/**
	 * Moves the entry, editor and view of one stage together, then renumbers from the lower of the
	 * two positions. Example: moveStage(2, 0) gives firstRefreshStage = min(2, 1) = 1 and newIndex
	 * = 0 + 1 = 1.
	 */
	void moveStage(int fromIndex, int toIndex) { 
		if (! AppInfo.checkFeature(getShell(), AppFeature.AGGREGATION_EDITOR))
			return;
		
		if (fromIndex == toIndex)
			return;
		
		if (fromIndex >= stageEntries.size()) {
			Logger.error("Trying to move non-existing stage entry");
			return;
		}
		
		// Stages below this position keep their numbers and inputs, so both renumbering and the
		// refresh start here.
		int firstRefreshStage = Math.min(fromIndex, toIndex + 1);

		StageEntry entry = (StageEntry) stageEntries.remove(fromIndex);
		AggregationStageEditor stageEditor = (AggregationStageEditor) stageEditors.remove(fromIndex);
		AggregationStageView stageResult = (AggregationStageView) stageResults.remove(fromIndex);
		
		int newIndex = 
			(toIndex > fromIndex ? toIndex - 1 : toIndex) + 1;
		stageEntries.add(newIndex, entry);
		stageEditors.add(newIndex, stageEditor);
		stageResults.add(newIndex, stageResult);
		
		for (int i = firstRefreshStage; i < stageEntries.size(); i++) {
			((StageEntry) stageEntries.get(i)).stageNumber = (i + 1); 
			((AggregationStageEditor) stageEditors.get(i)).updateStageLabel();
			((AggregationStageView) stageResults.get(i)).updateTitles();
		}
		
		refreshStage(firstRefreshStage);
		
		selectStage(newIndex);
		
		saveOwnState();
		setModified(true);
	}
	

	public AggregateQuery getLastExecutedQuery() {
		return lastExecutedQuery;
	}
	

	private void setLastExecutedQuery(AggregateQuery aggQueryExecuted) {
		lastExecutedQuery = aggQueryExecuted;
	}
	

	public AggregateQuery getLastDisplayedQuery() {
		return lastDisplayedQuery;
	}

	
	private void setLastDisplayedQuery(AggregateQuery lastQueryDisplayed) {
		lastDisplayedQuery = lastQueryDisplayed;
	}
	
	
	/**
	 * Shows the pipeline output tab and runs every enabled stage. The last enabled stage is
	 * recorded as the initiator. If no stage is enabled, runAllStages runs an empty pipeline and
	 * no history entry is added.
	 */
	void runFullPipeline() {
		NpsSurveyManager.getInstance().scheduleSurveyIfNeeded();
		TelemetryLogger.INSTANCE.
			logExecutedEntirePipelineInAggregationScreen(
				stageEntries.size(), 
				false, 
				AppProperties.getInstance().getDefaultCollectionView().toString(),
				isViewEditor || creatingView
			);
		
		resultsFolder.setSelection(0);

		int lastSelectedIndex = -1;
		
		// the last enabled stage is the one whose output is shown
		for (int i = stageEntries.size() - 1; i >= 0; i--) {
			if (((StageEntry) stageEntries.get(i)).isEnabled()) {
				lastSelectedIndex = i;
				break;
			}
		}
		
		if (lastSelectedIndex < 0) {
			runAllStages();
			logBookmarkExecuted();
			return;
		}

		// The first query, with dynamic specifications, is executed and the second is kept for
		// display. isPartial false lets parse and collection errors show dialogs, and
		// throwException false skips disabled stages.
		AggregateQuery pipeline = buildPipeline(stageEntries.size(), false, false, true),
				disPipeline = buildPipeline(stageEntries.size(), false, true, false);
		
		// Null means no collection is selected or a specification did not parse; the dialog has
		// already been queued by buildPipeline.
		if (pipeline == null)	
			return;
		setLastExecutedQuery(pipeline);
		runPipeline(pipeline, disPipeline, (StageEntry) stageEntries.get(lastSelectedIndex), PipelineViewMode.FullPipeline);
		
		recentQueries.add(new AggregationStageEntry(buildQueryState(), Instant.now()));

		logBookmarkExecuted();
	}
	

	/**
	 * Builds the full pipeline and asks the explain panel for a query-planner explain.
	 * explainPending is cleared by setModified(true) and by the refresh paths.
	 */
	final void showVisualExplain() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_EXPLAIN))
			return;
		
		AggregateQuery pipeline = buildPipeline(stageEntries.size(), false, false, true);

		if (pipeline != null) {
			explainPanel.explain(pipeline, ActionMode.QUERY_PLANNER);
			explainPending = true;
		}	
	}
	
	
	/**
	 * Index 0 adds no stages, so the query runs against the source collection with an empty
	 * pipeline.
	 */
	void runAllStages() {			
		AggregateQuery pipeline = buildPipeline(0, false, false, true);
		AggregateQuery disPipeline = buildPipeline(0, false, true, false);
		
		if (pipeline != null)
			runPipeline(pipeline, disPipeline, null, PipelineViewMode.FullPipeline);			
	}
	

	/**
	 * Runs stages 0 through currentStageIndex and shows the result as that stage's output.
	 * Example: index 2 builds three stages. throwException true keeps the stage itself even when
	 * disabled.
	 */
	void runOutputFromStage(int currentStageIndex) {
		TelemetryLogger.INSTANCE.
				logExecutedOutputFromStageInAggregationScreen(
					currentStageIndex + 1,
					stageEntries.size(), 
					false, 
					AppProperties.getInstance().getDefaultCollectionView().toString(),
					isViewEditor || creatingView);
		AggregateQuery pipeline = buildPipeline(currentStageIndex + 1, true, false, true);
		AggregateQuery disPipeline = buildPipeline(currentStageIndex + 1, true, true, false);
		
		if (pipeline != null)
			runPipeline(pipeline, disPipeline, (StageEntry) stageEntries.get(currentStageIndex), PipelineViewMode.Output);					
		resultsFolder.setSelection(stageIoTab); 
	}
	
	
	/**
	 * Runs only the stages before currentStageIndex, which is that stage's input. Example: index 2
	 * runs stages 0 and 1; index 0 runs the bare collection.
	 */
	void runInputToStage(int currentStageIndex ) {
		if (!AppInfo.checkFeature(getShell(), AppFeature.AGGREGATION_EDITOR))
			return;
		
		TelemetryLogger.INSTANCE.logExecutedInputToStageInAggregationScreen(
				currentStageIndex + 1,
				stageEntries.size(),
				false,
				AppProperties.getInstance().getDefaultCollectionView().toString(),
				isViewEditor || creatingView);
		
		AggregateQuery pipeline = buildPipeline(currentStageIndex, false, false, true);
		AggregateQuery disPipeline = buildPipeline(currentStageIndex, false, true, false);
	
		if (pipeline != null)
			runPipeline(pipeline, disPipeline, (StageEntry) stageEntries.get(currentStageIndex), PipelineViewMode.Input);
		resultsFolder.setSelection(stageIoTab);
	}

	private Composite createExplainTab(Composite parent) { 
		explainPanel = new ExplainTab(parent, t3.utils.explain.model.TabType.AGGREGATION_TAB);
		return explainPanel;
	}

	/**
	 * Disposes the IntelliShell item that createQueryCodePanel added to the query code widget.
	 */
	public void runExplainOnly() {
		((QueryCodeWidget) queryCodeTabItem.getControl()).disposeIntelliShellItem();
	}

	
	/**
	 * The query code tab wraps a QueryCodeWidget that fills it in a one-column grid and gets an
	 * IntelliShell item.
	 */
	private QueryCodeTab createQueryCodePanel(Composite parent) {		
		
		QueryCodeTab qcTabItem = 
				new QueryCodeTab(parent);
		
		QueryCodeWidget qcw =
				new QueryCodeWidget(qcTabItem, SWT.NONE, t3.eldanex.gui.querycode.TabType.AGGREGATION_EDITOR);
		qcw.setLayout(
				GridLayoutBuilder.
					withoutSpacing().
					columns(1).
					build());
		qcw.setEditorLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, true).build());
		GridData qcCodeStack = LayoutDataBuilder.createDefault().grab(true, true).build();
		qcw.setLayoutData(qcCodeStack);
		
		qcTabItem.setControl(qcw);
		
		qcw.addIntelliShellItem();
		return qcTabItem;
	}	
	
	
	/**
	 * Rebuilds lastExecutedQuery and lastDisplayedQuery without dialogs, then resets run status
	 * from stage index on. Example with four stages and index 1: stage 1's output is reset (its
	 * input too when resetResults), and stages 2 and 3 lose both input and output. The false
	 * passed to handleStatus is the counterpart of the true passed when a run starts.
	 */
	void refreshStageResults(int index, boolean resetResults) {
		AggregateQuery pipeline = buildPipeline(stageEntries.size(), false, true, true);
		AggregateQuery disPipeline = buildPipeline(stageEntries.size(), false, true, false);
		if (pipeline != null)
			setLastExecutedQuery(pipeline);		
		if (disPipeline != null)
			setLastDisplayedQuery(disPipeline);
			
		pipelineResults.handleStatus(
				PipelineViewMode.FullPipeline,
				false);
		
		if (index < stageResults.size()) {
			((AggregationStageView) stageResults.get(index)).handleStatus(
				PipelineViewMode.Output, 
				false);
		
			if (resetResults)
				((AggregationStageView) stageResults.get(index)).handleStatus(
					PipelineViewMode.Input, 
					false);
			for (int i = index + 1; i < stageResults.size(); ++i) {
				((AggregationStageView) stageResults.get(i)).handleStatus(PipelineViewMode.Input, false);
				((AggregationStageView) stageResults.get(i)).handleStatus(PipelineViewMode.Output, false);
			}
		}
	}

	/**
	 * Redraw is suspended while the widget regenerates code for lastExecutedQuery and restores its
	 * language, and the finally block turns redraw back on even if that throws. queryCodeStale is
	 * cleared again by setModified(true).
	 */
	protected void refreshQueryCode() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.QUERY_CODE_GENERATION))
			return;
		
		resultsFolder.setRedraw(false);
		try{
			((QueryCodeWidget) queryCodeTabItem.getControl()).setTargetAndRefresh(lastExecutedQuery, true);
			((QueryCodeWidget) queryCodeTabItem.getControl()).restoreLanguage();
			
			queryCodeTabItem.getStatusBar().dismiss(Messages.RESULTS_OUT_OF_DATE);
			queryCodeStale = true;
			
		} finally {
			resultsFolder.setRedraw(true);
		}
	}
	
	
	/**
	 * On the UI thread it takes a new run index, marks it pending and prepares the result handler.
	 * The query then runs in an AggregateRunnable on a named worker thread.
	 */
	private void runPipeline(
			AggregateQuery queryImmutable, 
			AggregateQuery disPipeline, 
			StageEntry initiator,	
			PipelineViewMode runState) {
		
		if (! AppInfo.checkFeature(getShell(), AppFeature.AGGREGATION_EDITOR))
			return;
		
		try {			
			Display display = getDisplay();
			
			final int currentExecutionIndex = ++executionCounter;
			pendingRuns.put(currentExecutionIndex, true);
			
			QueryResultHandler handler = prepareRunHandler(initiator, runState, currentExecutionIndex);
			if (null == handler) {
				return; 
			}

			Instant start = Instant.now();
			
			Runnable showQueryResults = new AggregateRunnable(this, currentExecutionIndex, queryImmutable, start, display, handler, disPipeline, runState);
			
			new NamedThread(showQueryResults, "AggregationComposite::showResults").start();
		
		} catch (Exception e) {
			Logger.warn(e);
			MessageDialogs.	
				showError(
					getShell(), 
					"Unable to run query", 
					"Unable to run query", 
					e);
		}
	}
	
	
	/**
	 * Full-pipeline runs report to pipelineResults and disable Run until the callback fires; stage
	 * runs report to the stage's own view. The callback returns early when the shell is gone,
	 * otherwise it marks the run finished, shows the results and re-enables Run.
	 */
	private @Nullable QueryResultHandler prepareRunHandler(
		StageEntry run, 
		PipelineViewMode selectedState, 
		int requestIndex
	) {
		QueryResultHandler instance = (selectedState == PipelineViewMode.FullPipeline) ?
			pipelineResults :
			findStageResults(run);
		if (instance == null)
			return null;
		
		if (selectedState == PipelineViewMode.FullPipeline)
			setRunEnabled(false);
		instance.handleStatus(selectedState, true);		

		instance.handleResultThen(getConnection(), selectedState, () -> {
			if (!SwtUtils.isWidgetAlive(getShell()))
				return;
			
			pendingRuns.put(requestIndex, false);
			instance.handleResult(getConnection(), selectedState);
			if (selectedState == PipelineViewMode.FullPipeline)
				setRunEnabled(true); 
		});
		
		return instance;
	}
	

	/**
	 * Matches by identity against each view's stageEntry, so the entry passed in must be the same
	 * object held in stageEntries.
	 */
	private AggregationStageView findStageResults(StageEntry run) {
		if (run == null)
			return null;
		
		for (AggregationStageView stageResult : (List<AggregationStageView>) stageResults)
			if (stageResult.stageEntry == run)
				return stageResult;
		
		return null;
	}
	
	
	/**
	 * Replaces the whole pipeline with one built from an AggregateQuery. It copies allowDiskUse,
	 * collation and hint first; a hint that fails isValidIndexHint against the cached index names
	 * is dropped and a notice is queued.
	 */
	private void loadFromAggregateQuery(AggregateQuery query) {
		allowDiskUse = false;
		
		AggregationOptions options = query.getOptions();
		Boolean allowDiskUse = options.getAllowDiskUse();
		if (null != allowDiskUse)
			this.allowDiskUse = allowDiskUse;
		
		Collation collation = options.getCollation();
		if (null != collation)
			collationDocument = Document.parse(collation.asDocument().toJson());
		else
			collationDocument = null;
		
		BsonValue hint =  query.getHint();
		if (null != hint) {
			if (isValidIndexHint(hint)) {
				indexHintValue = hint;
			} else {
				indexHintValue = null;
			}
		} else {
			indexHintValue = null;
		}
		
		clearStages();

		FormatterContext fc = 
			WriterFactory.defaultSerializers();
		
		for (Document d : query.getPipeline()) {
			// each pipeline document holds a single operator key
			Iterator keys = d.keySet().iterator();
			if (keys.hasNext()) {
				String operatorName = (String) keys.next();
				Object v = d.get(operatorName);
				String descrRep = 
					fc.format(v);
				
				// A string value is kept as typed when parseWithHashtags returns a non-empty first
				// collection. If parsing fails, the formatted value stays.
				if(v instanceof String) {
					ExtendedJsonParser parser = new ExtendedJsonParser();
					try {
						Pair result = parser.parseWithHashtags((String)v, false, false);
					
						if (null != result && CollectionUtils.isNotEmpty((Collection) result.getFirst()))
							descrRep = (String) v;
					} catch(Exception e) {
					}
				}
				
				AggregationStage si = AggregationStage.fromOperatorName(operatorName);
				
				// Text that still equals the operator's template is flagged, so the stage is known
				// to be an untouched template.
				boolean isTemplate = (si != null) && si.isTemplateDescription(descrRep);
				
				// The entry is numbered and added before addStageEditor, which inserts the editor
				// and view at the entry's index.
				StageEntry se = StageEntry.create(stageEntries.size() + 1, operatorName, descrRep, isTemplate, true, false);
				stageEntries.add(se);
				addStageEditor(se);
			}
		}

		refreshStage(0); 
		
		if (! stageEntries.isEmpty())
			selectStage(0);
		
		saveOwnState();
	}	
	

	/**
	 * Replaces the pipeline with a parsed script. When fromFile is false, the collection named in
	 * the script is selected first. Options are read from the script's settings map.
	 */
	private void applyPipeline(AggregationPipeline desiredPipeline, boolean fromFile) {
		if (!fromFile)
			sourceSelector.selectCollection(desiredPipeline.getCollectionName());
		
		Map nonDecoMap = desiredPipeline.getOptions();
		if (nonDecoMap.containsKey("cursor")) {
			Object cursor = nonDecoMap.get("cursor"); 
			if (cursor instanceof Map && ((Map) cursor).containsKey("batchSize")) {  
			}
		}
		
		boolean allowDiskUse = false;
		// Boolean.parseBoolean accepts "true" in any case; "TRUE" gives true and "yes" gives
		// false. serializeQuery writes the string "true", so the value survives a round trip.
		if (nonDecoMap.containsKey("allowDiskUse")) {
			allowDiskUse = Boolean.parseBoolean(
					TextUtils2.toStringOrEmpty(nonDecoMap.get("allowDiskUse"))); 
		}
		
		if (nonDecoMap.containsKey("collation"))
			collationDocument = Document.parse(new Gson().toJson( nonDecoMap.get("collation")));
		else
			collationDocument = null;
		
		// Hint validation needs index names, which may only arrive later from IndexLoadTask, so
		// the hint is applied in the callback, which then refreshes and saves again.
		ensureIndexNames(() -> {
			
			if (nonDecoMap.containsKey("hint")) {
				BsonValue hint = MongoUtils.toBsonHint(nonDecoMap.get("hint"));
				
				if (isValidIndexHint(hint)) {
					indexHintValue = hint; 
				}else {
					indexHintValue = null;
				}
			} else {
				indexHintValue = null;
			}	
			refreshStage(0);
			saveOwnState();
		});
	
		setRedraw(false);
		try {

			clearStages();
			
			for (StageEntry f : desiredPipeline.getStages()) {
 				// Parsed entries are renumbered from 1 in script order.
 				f.stageNumber = stageEntries.size() + 1;
				stageEntries.add(f); 
				addStageEditor(f);
			}
			setModified(true);
			
		} finally {
			setRedraw(true);
		}
		
		// allowDiskUse is assigned only after the rebuild, so the final refreshStage and
		// saveOwnState pick it up.
		this.allowDiskUse = allowDiskUse;
		refreshStage(0);
		saveOwnState();
	}
	
	/**
	 * A null hint is valid. A string hint must name a known index. Other non-document values are
	 * rejected. Documents pass, except a "$natural" value given as a string that is not a whole
	 * number. Example: {$natural: "1"} passes and {$natural: "x"} is rejected. Notices are queued
	 * with asyncExecOnDisplay rather than shown directly.
	 */
	private boolean isValidIndexHint(BsonValue hint) {
		if(hint != null) {
			if(hint instanceof BsonString) {
				BsonString indexName = (BsonString) hint;
				if(indexNames.contains(indexName.getValue())) {
					return true;
				} else {
					SwtUtils.asyncExecOnDisplay(() -> MessageDialogs.showInformation(getShell(),
							"Failed to retrieve the index hint",
							String.format("Index with the name \"%s\" does not exist in the current collection.", indexName.getValue())));
					return false;
				}
			} else if(!(hint instanceof BsonDocument)) {
				SwtUtils.asyncExecOnDisplay(() -> MessageDialogs.showInformation(getShell(),
						"Failed to retrieve the index hint",
						"The hint must either be an index name or an index specification document."));
				return false;
			} else {
				BsonDocument docHint = (BsonDocument) hint;
				if(docHint.containsKey("$natural")) {
					BsonValue value = docHint.get("$natural");
					
					if(value instanceof BsonString) {
						try {
							 // The value is built only to check that the string parses as a long;
							 // it is then discarded.
							 new BsonInt64(Long.parseLong(((BsonString) value).getValue()));
						} catch(NumberFormatException ex) {
							SwtUtils.asyncExecOnDisplay(() -> MessageDialogs.showInformation(getShell(),
									"Failed to retrieve the index hint",
									"The value of the \"$natural\" field in the index hint must be an integer."));
							return false;
						}
					}
				}
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * New view: ask for a name and create it. Plain aggregation with no view yet: the same. Plain
	 * aggregation already tied to a view: choose between update (choice 0), create new (choice 1)
	 * and cancel. Existing view editor: update in place without asking.
	 */
	void createView () {
		
		if (!AppInfo.checkFeature(getShell(), AppFeature.AGGREGATION_EDITOR))
			return;
		
		AggregateQuery pipeline = buildPipeline(stageEntries.size(), false, false, true);
		if (pipeline == null)
			return;
		
		if (creatingView) {
			saveView( true, isViewEditor, false, pipeline);
		} else {
			if (!isViewEditor && getViewName() == null) {
				saveView( true, false, false, pipeline);
			} else if (!isViewEditor) {
				int choice =
					MessageDialogs.showMessage(
						getShell(),
						"Create View",
						"Update previous view '" + getViewName() + "' ?",
						MessageDialog.QUESTION,
						new String[] {"Update View", "Create New View", "Cancel"},
						0);
				
				if (choice == 0) {
					saveView( false, false, true, pipeline);
					
				} else if (choice == 1) {					
					saveView( true, false, false, pipeline);
				}
					
			} else {
				saveView( false,  true, true, pipeline);
			}			
		}
	}
	

	/**
	 * askUser prompts for a name, defaulting to the source name plus "_view". confirmSave drops
	 * any collection or view of that name before the create command. The server call runs on a
	 * worker thread, and UI updates come back through asyncExec.
	 */
	private void saveView(boolean askUser, boolean updateExisting, boolean confirmSave, AggregateQuery pipeline) {
		String sourceName = sourceSelector.getObjectName();
		final String viewName;
		
		if (!askUser) {
			viewName = getViewName();
			
		} else {
			InputDialog idlg = 
				new InputDialog(
					AppWindow.getShell(),
					"Create View",
					"Enter view name:",
					 sourceName + "_view",
					s -> {
						if (Strings.isNullOrEmpty(s))
							return "View name cannot be empty.";
						return null;
					}
				);

			if (idlg.open() != Window.OK)
				return;
			viewName = idlg.getValue();
		}
		
		Display display = getDisplay();
		Shell shell = getShell();

		// Shares the run counter and pendingRuns with pipeline runs; the entry tells the error
		// path whether the save still counts as pending.
		final int currentExecutionIndex =  ++executionCounter;
		pendingRuns.put(currentExecutionIndex, true);
		
		// The stage list is copied before the worker starts, so later edits do not change the
		// pipeline being saved.
		final List pipeList = new ArrayList<>(pipeline.getPipeline());

		Runnable updateViewRunnable = () -> {
			final ViewOptionConnection tempView = new ViewOptionConnection();
			tempView.name = viewName;
			tempView.viewOn = sourceName;
			tempView.pipeline = pipeList;
			if (collationDocument != null)
				tempView.extraFields.put("collation", collationDocument);
			
			try {
				if ( ! sourceSelector.getConnection().isAtLeast(ServerVersion.of(3, 4)) ) {
				}

				MongoDatabase dbReference = sourceSelector.getConnection().getDatabase(getDatabaseName());
				
				if (confirmSave) {
					try {
						// A failed drop is only logged and the create command still runs.
						dbReference.getCollection(viewName).drop();
					} catch (Exception e) {
						Logger.error(e);
					}
				}
				
				Document viewMetaData = 
					new Document()
						.append("create", viewName)
						.append("viewOn", sourceName)
						.append("pipeline", pipeList);
				
				if(collationDocument != null) {
					viewMetaData.put("collation", collationDocument);
				}
					
				// A reply that MongoResult.isOk rejects is rethrown with the reply as shell JSON,
				// so it reaches the same error path as a driver exception.
				Document msg = dbReference.runCommand(viewMetaData);
				if (!MongoResult.isOk(msg))
					throw new Exception(MongoUtils.toShellJson(msg));
				
			} catch (Exception e) {	
				// The error dialog appears only if the entry was still marked pending when it was
				// removed.
				Boolean stillRunning = pendingRuns.remove(Integer.valueOf(currentExecutionIndex));
				if (display.isDisposed()) 
					return;

				display.asyncExec(() -> { 
					if (isDisposed())
						return;
					if (shell.isDisposed())
						return;

					if (stillRunning != null && stillRunning) {
						MessageDialogs.
							showInformation(
								shell,
								isViewEditor ? "Update View" : "Create View",
								"Could not " + (isViewEditor ? "update" : "create") + " view:\n\n" + e.getMessage());
					}
				});
				return;
			}

			pendingRuns.remove(Integer.valueOf(currentExecutionIndex));
			if (display.isDisposed())
				return;
			display.asyncExec(() -> { 
				// creatingView is read before it is cleared below, so a new view is reported as
				// created and an old one as updated.
				if (creatingView)
					appWindow.onViewCreated(ExecutionContext.getHost(shell), getConnection(), getDatabaseName(), tempView, true);
				else
					appWindow.onViewUpdated(ExecutionContext.getHost(shell), getConnection(), getDatabaseName(), tempView, updateExisting);
				
				if (isDisposed())
					return;
				
				setViewName(viewName);
				if (isViewEditor) {
					updateFileTitleFromStage ();
					
					if (SwtUtils.findTabItem(this) != null) {
						setTitlePrefix("View: ");
						updateFileTitle(viewName);
					}
				}
				creatingView = false;
				if (! updateExisting)
					MessageDialogs.
						showInformation(
							getShell(), 
							"View Creation", 
							"View '" + viewName + "' successfully " + 
								(confirmSave ? "updated" : "created"));
			});
			
			// Runs on the worker thread; setModified reaches the UI thread through syncExec and
			// waits for it.
			setModified(false);
		};
		
		new NamedThread(
				updateViewRunnable, 
				"AggregationComposite:executePipelineWorker").start();
	}

	
	public void addStageAtEnd(boolean setFirst) {
		addStage(setFirst, true);
	}

	
	public void addStage(boolean setFirst, boolean focusEditor) {
		// insertAt is a 1-based stage number, so size + 1 appends after the last stage.
		insertStageAt(stageEntries.size() + 1, setFirst, focusEditor);
	}

	
	public void insertStage (int insertAt, boolean setFirst) {
		insertStageEntry(insertAt, null, setFirst, true);
	}

	
	public void insertStageAt(int insertAt, boolean setFirst, boolean focusEditor) {
		insertStageEntry(insertAt, null, setFirst, focusEditor);
	}

	
	private void insertStageEntry (int insertAt, StageEntry toCopy, boolean isFirst ) {
		insertStageEntry(insertAt, toCopy, isFirst, true);
	}	
	

	/**
	 * insertAt goes through StageEntry.toIndex and is clamped to 0..size, so an out-of-range
	 * position prepends or appends. Without toCopy the new stage uses the MATCH operator and the
	 * first specification template for this server and namespace, flagged as a template. With
	 * toCopy it duplicates operator, specification and flags.
	 */
	private void insertStageEntry (int insertAt, StageEntry toCopy, boolean isFirst,	boolean focusEditor) {
		
		if (!AppInfo.checkFeature(getShell(), AppFeature.AGGREGATION_EDITOR))
			return;
		
		int insertionIndex = Math.min(Math.max(StageEntry.toIndex(insertAt), 0), stageEntries.size());
			
		final StageEntry entry;
		if (toCopy == null) {
			AggregationStage defaultOperator = AggregationStage.MATCH;

			List specificationTemplates = defaultOperator.getOperatorSpecificationTemplates(getConnection().getServerVersion(), getDatabaseName(), getCollectionName());
			String descrRep = null;
			
			if (specificationTemplates != null) {
				descrRep = (String) specificationTemplates.stream().map(template -> ((NamedDescription) template).getDescription()).findFirst().orElse(null);
			} 

			entry = 
				StageEntry.create(
					insertionIndex + 1,
					defaultOperator.getOperatorName(), 
					descrRep,
					true,
					true,
					false);
			
			entry.setSpecificationTemplate(true);
		}
		else
			entry = 
				StageEntry.create(
					insertionIndex + 1,
					toCopy.getOperator(),
					toCopy.getSpecification(),
					toCopy.isSpecificationTemplate(),
					toCopy.isEnabled(), 
					toCopy.isFailedRestore());

		stageEntries.add(insertionIndex, entry);
		addStageEditor(entry);
		
		// Every stage after the new one moves down one number. Example: inserting at index 1 among
		// three stages turns old stages 2 and 3 into 3 and 4.
		for (int i = insertionIndex + 1, length = stageEntries.size(); i < length; ++i) {
			((StageEntry) stageEntries.get(i)).stageNumber++;
			((AggregationStageEditor) stageEditors.get(i)).updateStageLabel();
			((AggregationStageView) stageResults.get(i)).updateTitles();
		}
		refreshStage(insertionIndex);
		
		selectStage(insertionIndex);
		// When focusEditor is false the tab is not marked modified; the nine-argument constructor
		// relies on this for its initial stage.
		if (focusEditor) setModified(true);
		// With more than one stage, isFirst focuses the operator field; otherwise the
		// specification gets focus.
		if (isFirst && stageEntries.size() > 1)
			((AggregationStageEditor) stageEditors.get(insertionIndex)).focusOperator();
		else {
			((AggregationStageEditor) stageEditors.get(insertionIndex)).focusSpecification();
		}
		saveOwnState();
	}
	

    /**
     * Both widgets are inserted at the entry's index, so the entry must already be numbered for
     * its final position in stageEntries.
     */
    private void addStageEditor(StageEntry se) {
		AggregationStageEditor newAggregationEditor = AggregationStageEditor.create(stageEditorHost, this, se, true);
		AggregationStageView newAggregateResults = AggregationStageView.create(resultsHost, this, se, getTabItem());
		stageEditors.add(se.getIndex(), newAggregationEditor);
		stageResults.add(se.getIndex(), newAggregateResults);
	}

	
	/**
	 * The copy goes directly after its source. Example: copying stage 2 inserts at number 3.
	 */
	public void insertStageAfter(StageEntry operator) {
		insertStageEntry(operator.getStageNumber() + 1, operator, false);
	}
	

	/**
	 * Marks results stale from index on, then rebuilds the stage table, its buttons and the query
	 * code.
	 */
	public void refreshStage (int index) {
		refreshStageResults(index,  true);
		refreshStageList();
		refreshStageLayout();
		refreshQueryCode();
	}
	

	final void refreshStageLayout() {
		stageTable.updateButtons();
	}
	
	
	/**
	 * Does nothing when the state is unchanged. The stage's panes follow the flag, and results are
	 * invalidated from the next stage on, since this stage's own input does not change.
	 */
	void setStageEnabled(StageEntry currentStage, boolean enable) {
		if (currentStage.isEnabled() == enable)
			return;
		
		currentStage.setEnabled(enable);
		setModified(true);
		
		((AggregationStageView) stageResults.get(currentStage.getIndex())).setPanesEnabled(enable);
		
		refreshStage(currentStage.getIndex() + 1);
		saveOwnState();
	}
	
	
	/**
	 * The removed entry keeps its old number, so toRemove.getIndex() still gives the freed
	 * position after removal. Editor and view are disposed, later stages move up one number, and
	 * the stage at the same position, or the new last stage, is selected. Example: removing stage
	 * 3 of 3 selects index 1.
	 */
	public void removeStage(StageEntry toRemove) {
		stageEntries.remove(toRemove.getIndex());
		((AggregationStageEditor) stageEditors.remove(toRemove.getIndex())).dispose();
		((AggregationStageView) stageResults.remove(toRemove.getIndex())).dispose();

		for (int i = toRemove.getIndex(), length = stageEntries.size(); i < length; ++i) {
			((StageEntry) stageEntries.get(i)).stageNumber--;
			((AggregationStageEditor) stageEditors.get(i)).updateStageLabel();
			((AggregationStageView) stageResults.get(i)).updateTitles();
		}
		
		stageTable.stageViewer.getTable().deselectAll();
		refreshStage(toRemove.getIndex());

		if (!stageEntries.isEmpty()) 	
			selectStage(toRemove.getIndex() < stageEntries.size() ? toRemove.getIndex() : stageEntries.size() - 1);	
		
		setModified(true);
		saveOwnState();
	}
	
	
	/**
	 * Disposes every editor and view before emptying all three lists, then refreshes the empty
	 * pipeline.
	 */
	private void clearStages() {
		for (int i = 0; i < stageEntries.size(); ++i) {
			((AggregationStageEditor) stageEditors.get(i)).dispose();
			((AggregationStageView) stageResults.get(i)).dispose();
		}
		
		stageEntries.clear();
		stageEditors.clear();
		stageResults.clear();
		stageTable.stageViewer.getTable().deselectAll();
		refreshStage(0);
		saveOwnState();
	}

	public boolean
	confirmDeleteStage () {
		return 
			MessageDialogs.
			confirmOkCancelOnce(
				getShell(), 
				"Delete selected stage", 
				"This action will permanently delete the selected stage from pipeline.\n\n" +
					"Are you sure you want to proceed?",
				"aggregation_delete_stage");
	}
	
	/**
	 * Script text of the whole tab state. History, saved queries, copy and getScriptText all use
	 * it.
	 */
	private String buildQueryState () {
		return
			PipelineScriptGenerator.generateScript(serializeQuery());
	}
	

	/**
	 * allowDiskUse is written only when true, and as the string "true", which applyPipeline parses
	 * back. Collation and hint are written only when set.
	 */
	private AggregationPipeline 
	serializeQuery() {
		Map settings = new HashMap<>();
		if (allowDiskUse)
			settings.put("allowDiskUse", "true");
		if(collationDocument != null) {
			settings.put("collation", collationDocument);
		}
		
		if (indexHintValue != null) {
			settings.put("hint", indexHintValue);
		} 
	
		return new AggregationPipeline(sourceSelector.getObjectName(), stageEntries, settings);
	}
	

	final void setRunEnabled(boolean enabled) {
		runItem.setEnabled(enabled);
	}
	
	
	/**
	 * index is how many leading stages to include. throwException also keeps the last of them when
	 * disabled, isPartial suppresses dialogs, and useDynSpec is passed to the parser. Returns null
	 * when no collection is selected or a specification fails to parse.
	 */
	private AggregateQuery buildPipeline(int index, boolean throwException, boolean isPartial, boolean useDynSpec) {
		AggregateQuery pipeline =  AggregateQuery.create(getDatabaseName(), getCollectionName());
		pipeline.setCachedString("Aggregation Pipeline");
		
		pipeline.setConnection(sourceSelector.getConnection());
			
		if (getCollectionName().isEmpty()) {
			if (!isPartial)
				getDisplay().asyncExec(
						() -> MessageDialogs.showInformation(
						getShell(), 
						"Invalid collection", 
						"Action failed since no collection is selected."));
			return null;
		}				
		
		if(indexHintValue != null) {
			pipeline.setHint(indexHintValue);
		}
		
		pipeline.setOptions(buildAggregationOptions());
		
		ExtendedJsonParser parser = new ExtendedJsonParser();
		
		for (int i = 0; i < index; i++) {
			StageEntry stageEntry = (StageEntry) stageEntries.get(i);
			
			// a disabled last stage is still included when requested
			if (stageEntry.isEnabled() || (throwException && i >= index - 1)) { 
				FormatterContext fc = 
					WriterFactory.defaultSerializers();
				
				try {	
					Pair pr = 
						parser.parseWithHashtags(
							"{spec:\n" + stageEntry.getSpecification() + "\n}",
							false,
							useDynSpec);
					Document document = DocumentConverter.toDocument((ObjectField) pr.getValue());
					
					// Without dynamic specifications, a non-empty document whose parse found
					// hashtag keys is passed as formatted text with those keys unquoted; otherwise
					// the parsed value is passed.
					if (!useDynSpec && null != document.get("spec") && document.get("spec") instanceof Document
							&& !MongoUtils.toShellJson((Document) document.get("spec")).isEmpty()
							&& CollectionUtils.isNotEmpty((Collection) pr.getFirst())) {
						String spec = JsonKeyUnquoter.unquoteKeys(fc.format(document.get("spec")), (Set) pr.getFirst());
						pipeline.addStage(stageEntry.getOperator(), spec);
					} else {
						pipeline.addStage(stageEntry.getOperator(), document.get("spec"));
					}
				} catch (ParseException2 pe) {
					// Without dynamic specifications, a parse error returns null with no dialog.
					if (!useDynSpec)
						return null;
					
					if (!isPartial)
						getDisplay().asyncExec(
							() -> {
								int choice = 
									MessageDialogs.				
									showMessage(
										getShell(), 
										"Stage " + stageEntry.stageNumber + " specification contains errors", 
										"The specification of Stage " + stageEntry.stageNumber +  " contains invalid JSON:\n" + pe.getMessage() + " at line " + (pe.getLine() - 1) + ", col " + pe.getColumn(),
										MessageDialog.ERROR, 
										new String[] {"Go To &Error", "&Cancel"}, 
										0);
								
								if (choice == 0)
									showStageErrorLocation(stageEntry.stageNumber, pe.getLine() - 1, pe.getColumn());
							}
						);
					return null;
				}
			} 
		}
		
		return pipeline;
	}
	
	
	/**
	 * The table gets an array snapshot of the entries. With no stages, the source pane and the
	 * empty-stage panel are shown and the stage tab gets its plain title.
	 */
	public void refreshStageList() {
		stageTable.stageViewer.setInput(stageEntries.toArray());
		stageTable.stageViewer.refresh();
		
		if (stageEntries.isEmpty()) {
			
			stageTable.showSourcePane();
			
			resultsLayout.topControl = emptyStagePanel;
			resultsHost.layout(true);
			
			updateStageIoLabel( null);
		} else {
			
			stageTable.showTablePane();
		}
	}
	
	
	/**
	 * If the collation cannot be converted, it is logged and left out, so the query runs without
	 * it.
	 */
	private AggregationOptions buildAggregationOptions() {
		AggregationOptions.Builder bd = AggregationOptions.builder();
		if (collationDocument != null)
			try {
				bd.collation(MongoUtils.toCollation(collationDocument));
			} catch (ConversionException pj) {
				Logger.error("[Aggregation Editor] Unexpected error when parsing collation options from CollationOptionsComposite.");
			}
		
		bd.allowDiskUse(allowDiskUse);

		return bd.build();
	}
	
	
	/**
	 * errorStageIndex is a 1-based stage number; a number beyond the last editor is ignored.
	 */
	public void showStageErrorLocation(int errorStageIndex, int line, int col) {
		int index = StageEntry.toIndex(errorStageIndex);
		if (index < stageEditors.size()) {
			selectStage(index);
			
			AggregationStageEditor stageEditor = (AggregationStageEditor) stageEditors.get(index); 
			
			stageEditor.selectRange(line, col);
		}
	}

	
	private Composite 
	attachQueryCode (CTabFolder parent) {
		queryCodeTabItem = createQueryCodePanel(parent);
		return queryCodeTabItem;
	}

	/**
	 * Collapsed means the stage editor is maximized, and expanded clears the maximized control.
	 * When the helper is popped out, the editor stays maximized and only the helper header is
	 * refreshed. Feature, panel and policy checks return before the flag changes.
	 */
	public void toggleAiHelper() {
		if (! AppInfo.checkFeature(getShell(), AppFeature.AI_HELPER))
			return;

		if (null == aiHelpPanel)
			return;

		if (PolicyReader.isAiHelperConfigurationDisabled())
			return;

		aiHelperExpanded = !aiHelperExpanded;
		boolean isPoppedOut = aiHelpPanel.isPoppedOut();

		if (!aiHelperExpanded) {				 
			upperRightSash.setMaximizedControl(stageEditorHost);
			aiHelperItem.setSelection(false);
		}
		else {
			TelemetryLogger.INSTANCE.logAiHelperOpened(SourceKind.AGGREGATION.toString());

			upperRightSash.setMaximizedControl(null);
			aiHelperItem.setSelection(true);

			if (isPoppedOut) {
				upperRightSash.setMaximizedControl(stageEditorHost);
				aiHelpPanel.refreshHeader();
			}
		}
		saveOwnState();
	}
	

	/**
	 * Redraw is suspended so the table selection, editor and results view switch together. index
	 * must be valid, since Table.getItem rejects out-of-range values.
	 */
	void selectStage(int index) {
		focusArea = FocusArea.TOP_LEVEL_TAB;

		stageEditorHost.setRedraw(false);
		
		try {	
			Table table = stageTable.stageViewer.getTable();
			table.setSelection (table.getItem(index));
			table.setFocus();
			
			showStageEditor (index);
			showStageResults (index);
			
			refreshStageLayout();
		}
		finally {
			stageEditorHost.setRedraw(true);
		}
		
		saveOwnState();
	}
	

	private Composite
		attachExplain(CTabFolder parent) {
		
		return createExplainTab(parent);
	}
	

	/**
	 * A three-column grid of empty labels centers the info icon and the link; the link adds the
	 * first stage.
	 */
	public Composite createEmptyStagePanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(
			GridLayoutBuilder.
				withPlatformSpacing().
				columns(3).
				marginSize(0, 0 ).
				margins(1, 1, 1, 1).
				build());

		new Label(panel, SWT.NONE).
			setLayoutData(LayoutDataBuilder.createDefault().span(3, 1).grab(true, true).build());

		Label label = 
			new Label(panel, SWT.NONE);
		label.setImage(IconRegistry2.getIcon(GuiIcon.Info));
		label.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 16777216).span(3, 1).grab(true, false).build());
		label.setAlignment(16777216);
		
		new Label(panel, SWT.NONE).
			setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		Link link = new Link(panel, SWT.WRAP);
		link.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).build());
		link.setText("Your pipeline is currently empty. \n To get started, <a>add a new stage</a>.");
		link.addSelectionListener(new ActivateListener(this));
		
		new Label(panel, SWT.NONE).
			setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		new Label(panel, SWT.NONE).
			setLayoutData(LayoutDataBuilder.createDefault().span(3, 1).grab(true, true).build());
		
		return panel;
	}
	
	
	/**
	 * Spinner and "Loading indexes..." text shown by ensureIndexNames while index names are
	 * fetched.
	 */
	private Composite 
	createLoadingPanel(Composite parent) {
		Composite loadingPanel =
			new Composite(parent, SWT.NONE);
		loadingPanel.setLayout(GridLayoutBuilder.create().
			build());
		loadingPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());
		
		Composite loadingContent =
			new Composite(loadingPanel, SWT.NONE);
		loadingContent.setLayout(GridLayoutBuilder.
			withoutSpacing().
			margins(0, 0, 8, 8).
			build());
		loadingContent.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 16777216).build());
		
		Composite spinnerHost =
			new Composite(loadingContent, SWT.NONE);
		spinnerHost.setLayout(GridLayoutBuilder.
			create().
			marginSize(0, 0).
			build());
		spinnerHost.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(16777216, 16777216).build());
		
		SpinnerFactory.
			createLoadingButton(
				spinnerHost, 
				SWT.NONE, 
				SpinnerSize.Spinner16x16).
			startAnimation();
		
		Composite msgSpan =
			new Composite(loadingContent, SWT.NONE);
		msgSpan.setLayout(GridLayoutBuilder.
			withoutSpacing().
			build());
		msgSpan.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 4).build());
		
		Label loadingMsg =
			new Label(msgSpan, SWT.NONE);
		loadingMsg.setText("Loading indexes...");
		loadingMsg.setLayoutData(LayoutDataBuilder.create().alignment(16777216, 16777216).grab(true, false).build());
		
		return loadingPanel;
	}

	
	/**
	 * Example: a view on orders with no extra fields gives
	 * db.getCollection("orders").aggregate([...]);. When extra fields exist, an options document
	 * follows, and collation is the only key copied into it.
	 */
	private String buildScriptText (ViewOptionConnection view) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		WriterFactory.shellSerializers(false).write(view.pipeline, sb2, OutputMode.FIELD_VALUE_ONLY);

		sb.append(quotedCollectionCall(view.viewOn)).append(".aggregate(")
				.append(sb2.toString());

		if (view.extraFields.isEmpty()) {
			sb.append(");");
		} else {
			sb.append(",").
			append(System.getProperty("line.separator")).
			append("{");
			if (view.extraFields.containsKey("collation"))
				sb.append("collation: ").append(((Document) view.extraFields.get("collation")).toJson());

			sb.append("});");
		}

		return sb.toString();
	}

	/**
	 * Closing or validating the tab goes through the file actions' close prompt.
	 */
	@Override
	public void validate (StartupSettings ss) {
		TabFileActions.promptCloseTab(this, ss);
	}
	
	@Override
	public ScriptType getDocument() {
		return ScriptType.AGGREGATION_SCRIPT;
	}
	
	
	@Override
	public String getScriptPath() {
		return filePath;
	}
	
	
	/**
	 * A null path is ignored while the tab is persisted. Saving runs through syncExec so callers
	 * on other threads wait for the UI thread, and the path is also added to the recent files
	 * list.
	 */
	@Override
	public void setScriptPath(String fName) {
		if (isPersisted() && fName == null)
			return;
		
		filePath = fName;
		if (bookmarkLoaded) {
			getDisplay().syncExec(() -> {
				documentState.reset();
				documentState.applyText(fName);
			});	
		}
		getDisplay().syncExec(this::saveOwnState);	
		
		new RecentFiles(TabKind.AGGREGATION.getStoreKey()).addRecentFile(fName);
	}
	
	
	@Override
	public String getDefaultName() {
		if (filePath != null)
			return new File(filePath).getName();		
		return FileOpenHandler.super.getDefaultName();
	}
	
	
	@Override
	public boolean
	isPersisted() {
		return this.bookmarkLoaded;
	}
	
	
	@Override
	public void setPersisted(boolean bookmarkLoaded) {
		this.bookmarkLoaded = bookmarkLoaded;
		getDisplay().syncExec(this::saveOwnState);
	}

	
	/**
	 * Also true when the tab is persisted but its file no longer exists, for example after the
	 * file was deleted on disk.
	 */
	@Override
	public boolean isModified() {
		return unsavedChanges || bookmarkLoaded && !new File(filePath).exists();
	}
	
	
	/**
	 * Marking modified also marks the controller dirty and clears the explain and query code
	 * flags. The state is saved in both cases, through syncExec, so the worker in saveView can
	 * call it.
	 */
	@Override
	public void setModified(boolean unsavedChanges) {
		this.unsavedChanges = unsavedChanges;
		if (unsavedChanges) {
			getDisplay().syncExec(documentState::markDirty);
			explainPending = false;
			queryCodeStale = false;
		}
		getDisplay().syncExec(this::saveOwnState);
	}

	
	/**
	 * The error is always logged. A dialog is queued only while the tab exists and includes the
	 * script when the exception is a QueryScriptException.
	 */
	@Override
	public void reportError(String msg, Exception e) {
		Logger.error(e, msg);
		
		if (isDisposed())
			return;
		
		String scriptRep = (e instanceof QueryScriptException) ? ((QueryScriptException)e).getScript() : null;

		getDisplay().asyncExec(() -> (new ErrorDialog(
			getShell(),
			"Aggregation Query Script Error", 
			ExceptionMessages.withCause(msg, e), 
			scriptRep)).open());
	}

	/**
	 * Parses every specification with the same wrapper as buildPipeline. The first bad stage
	 * queues an error dialog that can jump to the error location, and the method returns false at
	 * once.
	 */
	@Override
	public boolean canCopy() {
		if (isDisposed())
			return false;
		
		ExtendedJsonParser parser = new ExtendedJsonParser();
		for (StageEntry se : (List<StageEntry>) stageEntries) {
			try {
				parser.parseSimple("{spec:\n" + se.getSpecification() + "\n}", false);
			} catch (ParseException2 pe) {
				final StageEntry _se = se;
				getDisplay().asyncExec(() -> {
					if (isDisposed())
						return;
					
					int choice = 
						MessageDialogs.
						showMessage(
							getShell(), 
							"Stage " + _se.stageNumber +  " specification contains errors", 
							"The aggregation query cannot be saved as the specification of Stage " + _se.stageNumber +  
								" contains invalid JSON:\n\n" + pe.getMessage() + " at line " + (pe.getLine() - 1) + ", col " + pe.getColumn() + "\n\n" + 
								"Please correct any errors and then try saving again.", 
							MessageDialog.ERROR, 
							new String[] {"Go To &Error", "&Cancel"}, 
							0);
					
					if (choice == 0)
						showStageErrorLocation(_se.stageNumber, pe.getLine() - 1, pe.getColumn());
				});
				
				return false;
			}
		}
		
		return true;
	}


	/**
	 * generatedBy names the source: a file name, AI_HELPER_NAME, the editor tab name for saved
	 * queries, or null for clipboard and converted queries. The text is newline-normalized and
	 * parsed; applyGeneratedPipeline may cancel the load.
	 */
	@Override
	public boolean writeFile(String generatedBy, String value0) throws Exception {
		if (isDisposed())
			return false;
		
		value0 = TextUtils2.normalizeNewlines(value0);

		AggregationQueryContext queryContext = new AggregationQueryContext(value0);
		
		AggregationPipeline aggregatePipeline = queryContext.parseAggregation();
		
		// A script without a concrete collection keeps the collection already selected.
		if ("__default_collection__".equals(aggregatePipeline.getCollectionName()))
			aggregatePipeline.setCollectionName(getCollectionName());
		
		if (! applyGeneratedPipeline(generatedBy, aggregatePipeline))
			return false;

		SwtUtils.asyncExecIfAlive(getDisplay(),
		() -> {
			refreshQueryCode();
			updateToolbarState();
		});
		return true;
	}
	
	
	/**
	 * Copies the aggregate query, as shell script, to the clipboard.
	 */
	void copyQuery() {
		try {
			Clipboard2.copyText(getScriptText());
		} catch (Exception e) {
			reportError("Unable to copy the aggregate query.", e);
		}
	}

	/**
	 * True when the clipboard holds text that could be an aggregate query.
	 */
	boolean canPasteQuery() {
		// Any non-blank clipboard text counts; whether it parses is only known when pasteQuery
		// runs.
		return StringUtils.isNotBlank(Clipboard2.getText());
	}

	/**
	 * Replaces the pipeline with the aggregate query on the clipboard.
	 */
	void pasteQuery() {
		try {
			// generatedBy is null, so the title follows the collection unless a file is already
			// open.
			writeFile(null, Clipboard2.getText());
		} catch (Exception e) {
			reportError("Unable to paste the aggregate query.", e);
		}
	}

	@Override
	public String getScriptText() throws Exception {
		if (isDisposed())
			return null;
		
		return buildQueryState();
	}
	

	/**
	 * Writes nonDecoratedQuerySpec to the path fbRefreshHint; outside view editors the tab is then
	 * titled after that file.
	 */
	@Override
	public boolean writeFileAs(String fbRefreshHint, String nonDecoratedQuerySpec) throws Exception {
		if (isDisposed())
			return false;
		
		TextUtils2.writeFile(fbRefreshHint, nonDecoratedQuerySpec);
		getDisplay().syncExec(() -> {
			if (!isViewEditor)
				setFileName(fbRefreshHint);
		});
		return true;
	}


	@Override
	public AppFeature
	getAppFeature() {
		return AppFeature.AGGREGATION_EDITOR;
	}


	@Override
	public void
	onFileOpened (String path) {
		TelemetryLogger.INSTANCE.logOpenedFileInAggregationScreen(path);
	}


	/**
	 * Regenerates query code only while its tab is selected.
	 */
	protected void
	refreshQueryCodeIfShown() {
		if (resultsFolder.getSelection().getControl() == queryCodeTabItem) 
			refreshQueryCode();
	}
	
	/**
	 * Runs through syncExec, so callers on other threads wait until the pipeline is rebuilt.
	 */
	public void loadAggregateQuery(String generatedBy, AggregateQuery agr) {
		getDisplay().syncExec(() -> {
			loadFromAggregateQuery(agr);
			updateFileTitleFromSource(generatedBy);
		});	
	}
	
	/**
	 * For AI helper output from a different database or collection, the user is asked: Cancel
	 * aborts, Yes switches the source selector, and No keeps the current source but still applies
	 * the pipeline. fromFile true keeps applyPipeline from selecting the script's collection.
	 */
	private boolean applyGeneratedPipeline(String generatedBy, AggregationPipeline apl) {
		if (aiHelpPanel != null && AI_HELPER_NAME.equals(generatedBy)) {
			String aiHelperDatabase = aiHelpPanel.getDatabaseName();
			String firstStageCollection = apl.getCollectionName();

			if (! (aiHelperDatabase.equals(getDatabaseName()) && firstStageCollection.equals(getCollectionName()))) {

				Boolean done = 
					MessageDialogs.
						askYesNoCancel(
							getShell(), 
							"Different source collection", 
							"The source selected in the AI Helper is different to the one in the aggregation. Do you want to update the aggregation source?");

				if (done == null)
					return false;

				if (done) {
					sourceSelector.selectDatabase(aiHelperDatabase);
					sourceSelector.selectCollection(firstStageCollection);
					layout(true, true);
				}
			}
		}
		
		SwtUtils.syncExecOnDisplay(() -> {
			applyPipeline(apl, true);
			updateFileTitleFromSource(generatedBy);
			warnUnsupportedStages();
			
			if (! stageEntries.isEmpty())
				selectStage(0);
		});	
		return true;
	}

	/**
	 * On success the tab is detached from any saved query or file, since its content no longer
	 * matches them.
	 */
	public void applyAiHelperQuery(String query) {
		try {			
			if (writeFile(AI_HELPER_NAME, query))
				resetBookmark();
			
		} catch (Exception jpt) {		
			reportError(
				"Failed to use aggregation from AI Helper", 
				new QueryScriptException(
					jpt.getMessage(), 
					jpt.getCause(), 
					query));
		}	
	}

 	/**
 	 * Turns find-style query, projection, sort, skip, limit and options into an aggregation
 	 * script, loads it through writeFile and then reformats every stage's specification text.
 	 */
 	public void openQueryAsAggregation (
			String query,
			String projection,
			String sort,
			int skip, 
			int limit,
			boolean allowDiskUse,
			Collation collation) {

		String reformattedProjection = formatSliceStages(projection);

		try {
			var options = 
					AggregationOptions.
						builder().
						allowDiskUse(allowDiskUse).
						collation(collation).
						build();
			
			String queryScript = 
				QueryToAggregation.convert(
					getCollectionName(), 
					query, 
					reformattedProjection, 
					sort, 
					skip, 
					limit, 
					options);

			writeFile(null,
					queryScript);
			
			for (AggregationStageEditor se : (List<AggregationStageEditor>) stageEditors)
				se.formatSpecification();
			
		} catch (Exception e) {
			MessageDialogs.showMessage(
				getShell(), 
				"Aggregation Editor", 
				"Could not open query as aggregation:\n\n" + e.getMessage(), 
				MessageDialog.ERROR, 
				new String[] {IDialogConstants.OK_LABEL}, 
				0);
		}	
	}

	
	// rewrites {field: {$slice: ...}} projections into the aggregation form {$slice: ["$field", ...]}
	private String formatSliceStages(String pr) {
		// Example: {tags: {$slice: 3}} becomes {tags: {$slice: ["$tags", 3]}}, and {$slice: [1,
		// 2]} becomes ["$tags", 1, 2]. Fractional counts are cut to int (2.7 gives 2). Other
		// fields stay as they are, and any parse or encode failure returns the input unchanged.
		String pipelineStr;	
		try { 
			DocumentField2 pipeline = 
				new ExtendedJsonParser().
				parseDocument(pr, 
				false, 
				false, 
				true);
			
			for (DocumentField df : (List<DocumentField>) pipeline.getChildren()) {

				if (df instanceof ObjectField && df.getChildCount() == 1) {
					ObjectField of = (ObjectField) df;
					DocumentField projValue = (DocumentField) of.getChildren().get(0);
					if (!projValue.getName().trim().toLowerCase().equals("$slice"))
						continue;
					
					ArrayField sliceStage = new ArrayField(projValue.getName());
					DocumentField inputField = new DocumentField("0", FieldType.STRING, "$" + of.getName());
					sliceStage.add(inputField);
					
					if (projValue.getValue() instanceof Number) {
						int numField = ((Number) projValue.getValue()).intValue();
						
						DocumentField limitField = new DocumentField("1", FieldType.NUMBER_INT, Integer.valueOf(numField));
						sliceStage.add(limitField);
					}
					
					else if (projValue instanceof ArrayField) {
						for (DocumentField d : (List<DocumentField>) ((ArrayField) projValue).getElements())
							sliceStage.add(d);
					}
					else
						continue;
					
					of.removeChild(projValue);
					of.addChild(sliceStage);
				}
			}

			pipelineStr = new ExtJsonEncoder().convert(pipeline).text;
		} catch (Exception e) {
			pipelineStr = pr;
		}
		
		return pipelineStr;
	}

	
	/**
	 * Saved-query and AI helper sources count as no file name. View editors keep their title;
	 * other tabs take the file name, or the collection name when no file is open.
	 */
	private void updateFileTitleFromSource(String generatedBy) {
		if (TabType.AGGREGATION_EDITOR.name().equals(generatedBy) || AI_HELPER_NAME.equals(generatedBy))
			generatedBy = null;

		if (!isViewEditor) {
			if (generatedBy != null) {
				setFileName(generatedBy);
			} else if (filePath == null)
				setTitleFromFile(Strings.nullToEmpty(getCollectionName()));
		}
	}

	/**
	 * "_id_" sorts first and the rest alphabetically. Example: [b, _id_, a] gives [_id_, a, b].
	 */
	protected List getSortedIndexNames() {
		ensureIndexNames(null);
		return (List) ((List<String>) indexNames).stream().
			sorted((s1, s2) -> {
				if ("_id_".equals(s1))
					return -1;
				if ("_id_".equals(s2))
					return 1;
				return s1.compareTo(s2);
			}).
			collect(Collectors.toList());
	}
	
	/**
	 * A view's indexes are looked up on the collection it is defined on. With names already
	 * available, onLoaded runs at once; otherwise the loading panel is shown and onLoaded is
	 * handed to an IndexLoadTask scheduled on a daemon Timer after 250 ms.
	 */
	public void ensureIndexNames(Runnable onLoaded) {
		Connection3 conn = getConnection();
		String dbName = getDatabaseName();
		
		ViewOptionConnection optConn = conn.getView(dbName, getCollectionName());
		
		// indexes of a view are those of the collection it is defined on
		String collection = (optConn == null) ? getCollectionName() : optConn.viewOn;
		
		indexNames = conn.getIndexNames(dbName, collection, Connection3.isSystemCollection(dbName, collection));
		if (indexNames != null && !indexNames.isEmpty()) { 
			if (onLoaded != null)
				onLoaded.run();
		} else {
 			rootLayout.topControl = loadingPanel;
			rootHost.layout(true);
			
			final Timer t = new Timer( true);
			TimerTask tt = 
				new IndexLoadTask (
					this,
					conn, 
					dbName, 
					collection, 
					onLoaded);
			
			t.schedule(tt, 250L);
		}
	}	
	
	
	public boolean isAllowDiskUse() {
		return allowDiskUse;
	}

	public void setAllowDiskUse(boolean allowDiskUse) {
		this.allowDiskUse = allowDiskUse;
	}

	public void setCollation(Document collationDocument) {
		this.collationDocument = collationDocument;
	}

	public Document getCollation() {
		return collationDocument;
	}

	public BsonValue getIndexHint() {
		return indexHintValue;
	}
	

	public void setIndexHint(BsonValue indexHintValue) {
		this.indexHintValue = indexHintValue;
	}


	@Override
	public CTabFolder getCTabFolder() {
		return null;
	}


	@Override
	public void resetFocusArea() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
	}


	/**
	 * Returns false when focus is at the top-level tabs so the caller moves between outer tabs;
	 * otherwise it handles the key, paging the results folder when focus is there.
	 */
	@Override
	public boolean selectNextTab() {
		if (isDisposed())
			return false;
		
		if (focusArea == FocusArea.TOP_LEVEL_TAB)
			return false;
		
		if (focusArea == FocusArea.RESULTS_TAB)
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);   

		return true;
	}


	@Override
	public boolean selectPreviousTab() {
		if (isDisposed())
			return false;
		
		if (focusArea == FocusArea.TOP_LEVEL_TAB)
			return false;
		
		if (focusArea == FocusArea.RESULTS_TAB)
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
	
		return true;
	} 
	
	
	/**
	 * Serializes the tab for restore. The keys written here are the ones read by the NodeState
	 * constructor.
	 */
	public NodeState saveState() {
		NodeState map =
			new NodeState();

		addConnectionInfo (map);
		
		map.accept(sourceSelector);

		if (aiHelpPanel != null)
			map.accept(aiHelpPanel);
		
		map.put2("creatingView", creatingView);
		map.put2("isViewEditor", isViewEditor);
		map.put2("database", getDatabaseName());
		map.put2("collectionOrView", getCollectionName());
		map.put2("style", getStyle());
		
		map.put2("showAutomaticProposals", showAutomaticProposals);
		// The table selection index is -1 when no stage is selected, which the restore constructor
		// skips.
		map.put2("selStageIndex", stageTable.stageViewer.getTable().getSelectionIndex());
		map.put2("selResultsTab", resultsFolder.getSelectionIndex());

		// Stored as whether the sash has no maximized control, which is how toggleAiHelper shows
		// an expanded helper.
		map.put2("aiHelperExpanded", upperRightSash.getMaximizedControl() == null);
		
		map.put2("mainSashWeights", mainSash.getWeights());
		map.put2("upperSashWeights", upperSash.getWeights());
		if (aiHelpPanel != null && ! SwtUtils.isWidgetDisposedOrNull(upperRightSash))
			map.put2("upperRightSashWeights", upperRightSash.getWeights());
		
		map.put2("allowDiskUse", allowDiskUse);
		if (collationDocument != null)
			map.put2("collationDocument", collationDocument);
		if (indexHintValue != null)
			map.put2("indexHintValue", indexHintValue);
		
		if (viewName != null)
			map.put2("viewName", viewName);
	
		saveStages(map);
		saveStageEditors(map);
		saveStageResults(map);

		saveChildren(map);
		QueryEditorHost.super.saveState(map);
		FileOpenHandler.super.saveState(map);

		return map;
	}	
	
	
	/**
	 * Each stage's state holds its text and its 0-based index.
	 */
	private void
	saveStages(NodeState map) {
		
		List stageStates = new ArrayList<>();
		
		for (StageEntry e : (List<StageEntry>) stageEntries) {
			Map stageState = e.createSubState(map);	
			stageState.put("text", e.describe( true));
			stageState.put("index", e.getIndex());
			stageStates.add(stageState);
		}
		map.put2("stages", stageStates);
	}

	
	/**
	 * Editor states are written in list order with their stage index; restoreStageEditors pairs
	 * them with entries by position.
	 */
	private void
	saveStageEditors(NodeState map) {
		List stageEditorStates = new ArrayList<>();
		
		for (AggregationStageEditor e : (List<AggregationStageEditor>) stageEditors) {
			Map stageEditorState = e.createSubState(map);
			stageEditorState.put("index", e.stageEntry.getIndex());
			stageEditorStates.add(stageEditorState);
		}
		map.put2("stageEditors", stageEditorStates);
	}

	
	private void
	saveStageResults(NodeState map) {
		
		List stageResultStates = new ArrayList<>();
		
		for (AggregationStageView e : (List<AggregationStageView>) stageResults) {
			Map stageResultState = e.createSubState(map);
			stageResultState.put("index", e.stageEntry.getIndex());
			stageResultStates.add(stageResultState);
		}
		map.put2("stageResults", stageResultStates);
	}
	
	
	/**
	 * A stage that fails to restore becomes a disabled "Error" entry marked as a failed restore,
	 * so the stage count and the later pairing with editors and views stay aligned. Entries are
	 * renumbered from 1.
	 */
	private void
	restoreStages(NodeState shellState) {
		
		List<Map> stageStates = (List<Map>) shellState.get("stages");
		
		for (Map map : stageStates) {
			KeyValues data = new KeyValues();

			StageEntry newEntry = 
				(StageEntry) StatefulObject.instantiateFromMap(StageEntry.class, map, data);
			
			if (newEntry == null)
				newEntry = 
					StageEntry.create(
						((Integer) map.get("index")).intValue(), 
						"Error", 
						"Failed to restore from state", 
						false,
						false,
						true);
			newEntry.stageNumber = stageEntries.size() + 1;
			stageEntries.add(newEntry);
		}
	}
	

	/**
	 * Saved editor states are matched to entries by position, and a state beyond the last entry
	 * ends the method before its refresh. If a saved editor cannot be instantiated, a fresh one is
	 * created; with no saved list, every entry gets a fresh editor.
	 */
	private void
	restoreStageEditors(NodeState shellState) {
		
		List stageEditorStates = 
			(List) shellState.get("stageEditors");

		if (stageEditorStates != null) {
			int i = 0;		
			for (Map map : (List<Map>) stageEditorStates) {				
				if (i >= stageEntries.size())
					return;

				KeyValues data = new KeyValues();
				data.put(PARENT_KEY, stageEditorHost);
				data.put(AGGREGATION_BUILDER_KEY, this);
				data.put(STAGE_ENTRY_KEY, stageEntries.get(i));
				data.put(TAB_ITEM_KEY, getTabItem());
				AggregationStageEditor newEditor =
					(AggregationStageEditor) StatefulObject.instantiateFromMap(AggregationStageEditor.class, map, data);
				
				if (newEditor == null)
					newEditor = 
						AggregationStageEditor.create(
							stageEditorHost, 
							this, 
							(StageEntry) stageEntries.get(i), 
							 false);
				
				stageEditors.add(i, newEditor);
				
				++i;
			}
		} else {
			for (int i = 0; i < stageEntries.size(); ++i) {
				AggregationStageEditor newEditor = 
					AggregationStageEditor.create(
						stageEditorHost, 
						this, 
						(StageEntry) stageEntries.get(i), 
						 false);
				stageEditors.add(i, newEditor);
			}
		}
		
		refreshStage(  0);
	}

	
	/**
	 * Same pairing as restoreStageEditors, for the per-stage results views inside resultsHost.
	 */
	private void
	restoreStageResults(NodeState shellState) {
		List stageResultsStates = (List) shellState.get("stageResults");
		
		if (stageResultsStates != null) {
			int i = 0;
			for (Map map : (List<Map>) stageResultsStates) {
				if (i >= stageEntries.size())
					return;

				KeyValues data = new KeyValues();

				data.put(PARENT_KEY, resultsHost);
				data.put(AGGREGATION_BUILDER_KEY, this);
				data.put(STAGE_ENTRY_KEY, stageEntries.get(i));

				AggregationStageView newStage = 
					(AggregationStageView) StatefulObject.
						instantiateFromMap(AggregationStageView.class, map, data);
				
				if (newStage == null)
					newStage = 
						AggregationStageView.create(
							resultsHost,
							this, 
							(StageEntry) stageEntries.get(i),
							getTabItem());
				
				stageResults.add(i, newStage);
				++i;
			}
		} else {
			for (int i = 0; i < stageEntries.size(); ++i) {
				AggregationStageView newStage = 
					AggregationStageView.create(
						resultsHost,
						this, 
						(StageEntry) stageEntries.get(i), 
						getTabItem());
				stageResults.add(i, newStage);
			}
		}
		
		refreshStage(  0);
	}
	
	
	@Override
	public AppState captureState() {
		return saveState();
	}

	/**
	 * Both interfaces keep a part of this tab's state under their own keys: the loaded saved query
	 * and the script file.
	 */
	@Override
	public void saveState(AppState state) {
		QueryEditorHost.super.saveState(state);
		FileOpenHandler.super.saveState(state);
	}

	@Override
	public void restoreState(AppState state) {
		FileOpenHandler.super.restoreState(state);
		QueryEditorHost.super.restoreState(state);
	}
	

	/**
	 * Only saved queries that are still in the registry are shared.
	 */
	@Override
	public boolean shouldShareQuery(HistoryItem msg) {
		return isValidBookmark((AggregationStageEntry) msg);
	}
	
	/**
	 * The boolean is passed on as unsavedChanges, which picks between overwriting the given entry
	 * and creating a new one.
	 */
	@Override
	public void saveQuery(HistoryItem msg, boolean userChoiceIfModified) {
		openBookmarkFromHistory((AggregationStageEntry) msg, userChoiceIfModified);
	}
}
