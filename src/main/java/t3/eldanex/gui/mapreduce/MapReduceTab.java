/*
 * Provides the map-reduce editor tab: a collection picker, a toolbar, and a vertical sash with a
 * folder of stage option panels above a folder of result tabs. The three run methods each gather
 * parameters from a chosen subset of the panels in optionPanels into one options map. They check
 * that the required functions are present and hand the map to the shared ScriptRunner, with a new
 * JobResultsTab to receive the output. buildJobState serializes the panels through the same
 * runner, and writeFile parses such text back and rebuilds every panel through loadState.
 * focusArea records which folder was last activated and drives inner tab navigation. saveState and
 * the package-private state constructor form the round trip used to persist and restore the tab.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.database.ConnectionEventListener;
import eldanex.gui.recent.RecentFiles;
import eldanex.gui.recent.TabKind;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DbObjectType;
import app.utils.ExportPageSupport;
import app.utils.FileOpenHandler;
import app.utils.Platform2;
import app.utils.ScriptType;
import app.utils.StartupSettings;
import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsChangeListener;
import app.utils.docsview.DocumentViewBase;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryKind;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.CloseableTabs;
import app.utils.gui.InnerTabNavigation;
import app.utils.gui.FocusArea;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapreduce.MapReduceOutAction;
import t3.utils.mapreduce.ScriptRunner;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.tabs.TabFileActions;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ClosableTabItem;
import t3.utils.dock.tabs.TabItem2;

/**
 * JavaScript MapReduce tab.
 */
public final class MapReduceTab extends AbstractTab implements ConnectionEventListener, Validatable, ExportPageSupport, DocsChangeListener,
		InnerTabNavigation, CloseableTabs, FileOpenHandler {
	/**
	 * Row cap that getLimit falls back to; runJobToTab and runPreviewJob send getLimit as the
	 * "limit" option.
	 */
	public static final int DEFAULT_LIMIT = 50;
	/**
	 * Passed to setTitlePrefix in the constructor and reused by writeFile to build a title when no
	 * script path is known.
	 */
	private final String TITLE_PREFIX = "Map-Reduce: ";
	final AppWindow appWindow;

	/**
	 * Taken from the connection manager at construction; it runs the map-reduce and preview jobs
	 * and converts job state to and from text.
	 */
	protected ScriptRunner jobRunner;

	/**
	 * getDatabaseName and getCollectionName delegate here, so the picker's current text decides
	 * which database and collection every job runs against.
	 */
	private DatabaseInfoBar collectionPicker;
	/**
	 * These two buttons are enabled only while the selected stage control implements Displayable;
	 * updateTabState takes their tooltips from that control.
	 */
	private ToolItem showInputItem;
	private ToolItem showOutputItem;
	/**
	 * Package-private so the state-restoring constructor can sync its checked state with the
	 * restored retainResults.
	 */
	ToolItem retainTabsItem;

	/**
	 * Direct references to the six stage panels; loadState replaces all six, and saveOptions saves
	 * whatever these fields point to at that moment.
	 */
	private OptionsTab outputOptions;
	private MapOptions mapOptions;
	private ReduceFunctionTab reduceOptions;
	private DataTab finalizeOptions;
	private GlobalScopeTab scopeOptions;
	private QueryOptions queryOptions;

	/**
	 * Set by setScriptPath; isModified also reads it, through a File, once scriptPathSet is true.
	 */
	private String scriptPath = null;
	/**
	 * Returned by isPersisted and set only through setPersisted.
	 */
	private boolean scriptPathSet = false;
	/**
	 * Holds the flag that setModified writes, and isModified reports it directly.
	 */
	private boolean forceReadOnly = false;
	
	/**
	 * Starts from the application setting, is replaced by the saved value in the state
	 * constructor, and is passed to telemetry in runJob.
	 */
	protected boolean retainResults = AppProperties.getInstance().isRetainPrevMapReduceResultTabs();

	protected TabFolder2 stagesFolder;
	protected TabFolder2 resultsFolder;
	
	// keeps track of which area of the map-reduce screen
	// has the focus
	protected FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;

	/**
	 * Raw Hashtable scanned by findOption, the run methods and buildJobState; Hashtable iteration
	 * order is unspecified, so the order of collected error lines and which panel findOption
	 * returns first are not fixed. Hashtable also rejects null keys and values.
	 */
	protected Map<String, MapReduceStageTab> optionPanels = new Hashtable();

	private static final String TAB_ID = "MapReduceTab";

	/**
	 * Builds the tab and calls activate() before returning it, so callers get a tab that is
	 * already active.
	 */
	public static MapReduceTab create(final Composite parent, AppWindow appWindow, Connection3 conn,
			String db, String coll, String query, String sort, String limit, TabItem2 tabItem) {
		// Construction happens inside the constructor chain; activation is left to this factory so
		// the state-restoring constructor can finish its own restore first.
		MapReduceTab result = new MapReduceTab(parent, appWindow, conn, db, coll, query, sort, limit, tabItem);
		result.activate();
		return result;
	}

	/**
	 * The widget steps run in a fixed order: the toolbar must exist before createResultsTabs runs,
	 * because that method disables showInputItem and showOutputItem.
	 */
	public MapReduceTab(Composite parent, AppWindow appWindow, Connection3 conn, String dbName,
			String collectionName, String query, String sort, String limit, TabItem2 tabItem) {
		super(parent, SWT.NONE, conn);

		tabItem.setControl(this);
		setTitlePrefix(TITLE_PREFIX);
		this.appWindow = appWindow;
		this.jobRunner = appWindow.getConnectionManager().getScriptRunner();
		// The tab registers with the results view and unregisters when disposed, so the view does
		// not keep a reference to a disposed tab.
		AppWindow.getInstance().getResultsView().register(this);
		this.addDisposeListener(evt -> {
			AppWindow.getInstance().getResultsView().unregister(this);
		});

		setLayout(GridLayoutBuilder.withoutSpacing().build());

		createCollectionPicker(this, dbName, collectionName);
		SwtUtils.createSeparator(this);
		createToolbar(this);
		SwtUtils.createSeparator(this);
		createResultsTabs(this);

		// If any of query, sort or limit is supplied, the query panel is selected, and a new one
		// is created if findOption finds none. Otherwise the output options panel is selected.
		if (query != null || sort != null || limit != null) {
			QueryOptions tab = (QueryOptions) findOption(QueryOptions.class);
			if (tab == null) {
				tab = new QueryOptions(this, query, sort, limit);
			} else {
				tab.setQuery(query);
				tab.setSort(sort);
				// An existing panel keeps its limit when the new one is null or trims to "0"; for
				// example " 0 " is skipped while "25" is applied.
				if (limit != null && !limit.trim().equals("0")) {
					tab.setLimit(limit);
				}
			}
			stagesFolder.setSelection(tab.tabItem);
		} else {
			// Assumes createResultsTabs left an OptionsTab in optionPanels; a null lookup here
			// would throw.
			stagesFolder.setSelection(((OptionsTab) findOption(OptionsTab.class)).tabItem);
		}

		// The modified flag is cleared only after all widgets are built and the first panel is
		// selected, so the new tab starts clean.
		updateTabState(false);
		setModified(false);

		tabItem.setShowClose(true);
		tabItem.setControl(this);
		initListeners();
	}
	
	public DatabaseInfoBar getCollectionPicker() {
		return collectionPicker;
	}

	@Override
	public void updateFileTitle(String collName) {
		TabItem2 item = getTabItem();
		if (SwtUtils.isWidgetDisposedOrNull(item)) {
			return;
		}
		StyledString title = new StyledString();
		title.append(getTitlePrefix());
		title.append(Connection3.formatDatabaseName(getConnection(), getDatabaseName()));
		if (AppProperties.getInstance().isShowDbInCollectionsTab() && !Strings.isNullOrEmpty(collName)) {
			title.append(".");
			title.append(Connection3.getStyledFieldLabel(getConnection(), getDatabaseName(), collName));
		}
		item.setStyledText(title);
		item.setStyledToolTipText(title);
	}

	/**
	 * Restores a saved tab. It passes a null connection to the main constructor, so the picker is
	 * given its connection later inside the withConnection callback. The casts unbox the stored
	 * "retainResults" and "selectedTab", so both keys must be present in the state.
	 */
	MapReduceTab(MapReduceTabState state, KeyValues args) {
		this((Composite) args.get("parent"), (AppWindow) args.get("appWindow"), null, (String) state.get("database"),
				(String) state.get("collection"), (String) state.get("query"), (String) state.get("sort"),
				(String) state.get("limit"), (TabItem2) args.get("tabItem"));
		retainResults = (Boolean) state.get("retainResults");
		retainTabsItem.setSelection(retainResults);
		restoreState(state);
		// Selects by the index that saveState stored, after restoreState has rebuilt the panel
		// contents.
		stagesFolder.setSelection(((Integer) state.get("selectedTab")).intValue());
		withConnection(state, conn -> {
			collectionPicker.updateConnection(conn);
			this.getParent().layout(true, true);
			this.getParent().redraw();
			// Panel activation is queued through deferRunnable so that it runs after the relayout
			// and redraw above.
			deferRunnable(() -> {
				activateItem(stagesFolder.getSelection());
			});
		});
	}
	
	private void createCollectionPicker(Composite parent, String dbName, String collName) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 5, 5).build());
		panel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		collectionPicker = DatabaseInfoBar.create(panel, getConnection(), dbName, Strings.nullToEmpty(collName),
				NodeKind.COLLECTION_MODIFIABLE, Optional.empty());
		collectionPicker.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		collectionPicker.setMaxWidth(22);
		collectionPicker.setConnectionDefault(getConnection());
		// Any edit in the picker marks the tab modified.
		collectionPicker.addModifyListener2(evt -> setModified(true));
		collectionPicker.addFocusListener2(new TopLevelFocusListener(this));
	}

	void refreshCollections() {
		collectionPicker.focusInput();
	}

	/**
	 * Refreshes the toolbar for the currently selected stage panel and does nothing when no stage
	 * is selected. For non-Displayable controls the two buttons are disabled but keep their old
	 * tooltips.
	 */
	protected void updateTabState(boolean markDirty) {
		CTabItem ctrl = stagesFolder.getSelection();
		if (ctrl == null)
			return;
		Control control = ctrl.getControl();

		boolean canQuery = (control instanceof Displayable);

		if (canQuery) {
			Displayable displayable = (Displayable) control;
			showInputItem.setToolTipText(displayable.getInputLabel());
			showOutputItem.setToolTipText(displayable.getOutputLabel());
		}

		showInputItem.setEnabled(canQuery);
		showOutputItem.setEnabled(canQuery);
		// Fully qualified because the simple name AbstractTab refers to the imported dock
		// superclass, not the package-local stage class that has onActivated.
		if (control instanceof t3.eldanex.gui.mapreduce.AbstractTab) {
			((t3.eldanex.gui.mapreduce.AbstractTab) control).onActivated(markDirty);
		}

		refreshStatus();
	}

	/**
	 * Window flags first, then the toolbar state.
	 */
	protected void refreshStatus() {
		updateWindowState();
		updateToolbarState();
	}

	@Override
	public void onActivate() {
		if (isInitialized()) {
			AppWindow.getInstance().selectTreePath(getConnection(), getDatabaseName(), getCollectionName());
		}
	}

	/**
	 * Builds the two folders inside a vertical sash, then creates the six stage panels, each bound
	 * to this tab.
	 */
	protected void createResultsTabs(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		panel.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 8).build());

		ResizableSashForm sashForm = new ResizableSashForm(panel, SWT.VERTICAL);
		sashForm.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		stagesFolder = new TabFolder2(sashForm, true);
		stagesFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		stagesFolder.addSelectionListener(new TabItemSelectListener(this));
		stagesFolder.addFocusListener(new TreeController(this));
		// Activating a folder records it in focusArea, which getCTabFolder and the next/previous
		// tab methods read. Only the stages folder also refreshes the status here.
		stagesFolder.addListener(SWT.Activate, event -> {
			if (event.type == SWT.Activate) {
				focusArea = FocusArea.STAGES;
				refreshStatus();
			}
		});

		resultsFolder = SwtUtils.createTabFolder(sashForm);
		resultsFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		resultsFolder.addSelectionListener(new ResultsTabListener(this));
		resultsFolder.addFocusListener(new ResultsFocusListener(this));
		resultsFolder.addListener(SWT.Activate, event -> {
			if (event.type == SWT.Activate) {
				focusArea = FocusArea.RESULTS_TAB;
			}
		});
		resultsFolder.addCTabFolder2Listener(new TabCloseGuard(this));

		// Weights 2:3 give the stages folder 40% and the results folder 60% of the height.
		sashForm.setWeights(new int[] { 2, 3 });
		sashForm.setSashWidth(SwtUtils.scaleY(8));

		outputOptions = OptionsTab.getInstance(this);
		queryOptions = QueryOptions.create(this, null, null, null);
		mapOptions = MapOptions.create(this);
		reduceOptions = ReduceFunctionTab.forOwner(this);
		finalizeOptions = DataTab.create(this);
		scopeOptions = GlobalScopeTab.getInstance(this);

		showInputItem.setEnabled(false);
		showOutputItem.setEnabled(false);
	}

	/**
	 * Only BaseComposite controls are told they were activated; item must not be null.
	 */
	final void activateItem(CTabItem item) {
		Control control = item.getControl();

		if (control instanceof BaseComposite) {
			((BaseComposite) control).onActivate();
		}
	}

	/**
	 * Builds a new RecentFiles view on each call, keyed by the map-reduce tab kind.
	 */
	final RecentFiles getStateStore() {
		return new RecentFiles(TabKind.MAPREDUCE.getStoreKey());
	}

	protected void createToolbar(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		panel.setLayout(GridLayoutBuilder.withoutSpacing().columns(5).marginSize(8, 5).build());

		ToolBar qtb = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(panel);
		qtb.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		ToolItem menuTool = new ToolItem(qtb, SWT.DROP_DOWN);
		menuTool.setImage(IconRegistry2.getIcon(GuiIcon.Open));
		menuTool.setToolTipText("Open map-reduce file...");
		menuTool.addSelectionListener(new ToolBarMenuListener(this, qtb, menuTool));

		// The popup menu belongs to the shell rather than to this tab, so it is disposed
		// explicitly with the tab; without this it would outlive the tab.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		this.addDisposeListener(evt -> {
			menu.dispose();
		});
		SwtUtils.attachMenuToComposite(qtb, menu);

		ActionMenuItem saveFileItem = new ActionMenuItem(menu, SWT.PUSH);
		saveFileItem.setText("Save map-reduce file");
		saveFileItem.addSelectionListener(new TopLevelTabListener(this));

		ActionMenuItem saveAsFileItem = new ActionMenuItem(menu, SWT.PUSH);
		saveAsFileItem.setText("Save map-reduce file as...");
		saveAsFileItem.addSelectionListener(new ShowSelectListener(this));

		ToolItem saveTool = new ToolItem(qtb, SWT.DROP_DOWN);
		saveTool.setImage(IconRegistry2.getIcon(GuiIcon.Save));
		saveTool.setToolTipText("Save map-reduce file");
		saveTool.addSelectionListener(new SaveListener(this, saveTool, qtb, menu));

		SwtUtils.createSpacerToolItem(qtb, 16);

		ToolItem runItem = new ToolItem(qtb, SWT.PUSH);
		runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
		runItem.setToolTipText("Validate and run the map-reduce job");
		runItem.addSelectionListener(new TopLevelTabCloseListener(this));

		showInputItem = new ToolItem(qtb, SWT.PUSH);
		showInputItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowInput));
		showInputItem.addSelectionListener(new TabSelectListener(this));

		showOutputItem = new ToolItem(qtb, SWT.PUSH);
		showOutputItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowOutput));
		showOutputItem.addSelectionListener(new ShowOutputListener(this));

		ToolItem refreshItem = new ToolItem(qtb, SWT.PUSH);
		refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.ClearTabs));
		refreshItem.setToolTipText("Clear Result Tabs");
		refreshItem.addSelectionListener(new RefreshSelectListener(this));

		retainTabsItem = new ToolItem(qtb, SWT.CHECK);
		retainTabsItem.setToolTipText("Retain previous result tabs");
		retainTabsItem.addSelectionListener(new RetainTabsListener(this));
		retainTabsItem.setSelection(retainResults);
		// The icon is chosen once from retainResults when the toolbar is built.
		retainTabsItem.setImage(IconRegistry2.getIcon(retainResults ? GuiIcon.RetainTabsToggled : GuiIcon.RetainTabs));

		SwtUtils.createSpacerToolItem(qtb, 16);

		ToolItem duplicateTool = new ToolItem(qtb, SWT.PUSH);
		duplicateTool.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
		duplicateTool.setToolTipText("Copies the current map-reduce job to the clipboard");
		duplicateTool.addSelectionListener(new ReloadSelectionListener(this));

		ToolItem importTool = new ToolItem(qtb, SWT.PUSH);
		importTool.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
		importTool.setToolTipText("Pastes a map-reduce job from the clipboard");
		importTool.addSelectionListener(new ExecuteSelectionListener(this));

		Link docsLink = new Link(panel, SWT.NONE);
		docsLink.setLayoutData(LayoutDataBuilder.create().alignment(SWT.END, Platform2.isMac() ? 4 : 2).build());
		docsLink.setText("<a>Map-Reduce Documentation</a>");
		docsLink.addSelectionListener(new NodeState(this));
	}

	/**
	 * Runs the full job. Only panels that are live and flagged for use contribute. Every error
	 * from populateParams is joined into one message, for example ["x","y"] gives "Options missing
	 * or invalid:\n\nx\ny". Both "map" and "reduce" must then be present. Returns true once the
	 * request is handed to jobRunner; any exception is logged, shown and turns into false.
	 */
	protected boolean runJob() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.MAP_REDUCE)) {
			return false;
		}
		try {
			Map<String, Object> options = new Hashtable<>();
			List<String> errors = new ArrayList<>();
			optionPanels.forEach((name, tab) -> {
				if (!tab.isDisposed() && tab.isUseInJob()) {
					errors.addAll(tab.populateParams(options));
				}
			});

			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}

			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);

			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}
			if (!options.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}

			TelemetryLogger.INSTANCE.logExecutedFullJobInMapReduceScreen(retainResults, AppProperties.getInstance().getDefaultCollectionView()
					.toString());
			jobRunner.mapReduce(getConnection(), getDatabaseName(), getCollectionName(), 
				(String) options.get("map"), (String) options.get("reduce"),
				options, new JobResultsTab(this, options, getTabItem()));
			return true;
		} catch (Exception e) {
			Logger.error(e);
			showError(e.toString());
			return false;
		}
	}

	/**
	 * Unlike runJob, this never uses the output options panel. It includes DataTab only when
	 * includeData is true, and includes the query and global scope panels only when flagged for
	 * use. Other panels, such as map and reduce, contribute whether flagged or not.
	 */
	protected boolean runJobToTab(String title, boolean includeData) {
		if (!AppInfo.checkFeature(getShell(), AppFeature.MAP_REDUCE)) {
			return false;
		}
		try {
			Map<String, Object> options = new Hashtable<>();
			List<String> errors = new ArrayList<>();
			optionPanels.forEach((type, tab) -> {
				if (!tab.isDisposed()) {
					if (!(tab instanceof OptionsTab) && (!(tab instanceof DataTab) || includeData)
							&& (!(tab instanceof QueryOptions) || tab.isUseInJob()) && (!(tab instanceof GlobalScopeTab) || tab.isUseInJob()))
						errors.addAll(tab.populateParams(options));
				}
			});

			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}

			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);

			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}
			if (!options.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}

			// Inline output and the preview limit are forced after the panels run, so they
			// override any "outAction" or "limit" a panel wrote.
			options.put("outAction", MapReduceOutAction.INLINE);
			options.put("limit", getLimit());

			jobRunner.mapReduce(getConnection(), getDatabaseName(), getCollectionName(), 
				(String) options.get("map"), (String) options.get("reduce"),
				options, new JobResultsTab(this, options, title, getTabItem()));
			return true;
		} catch (Exception e) {
			Logger.error(e);
			showError(e.toString());
			return false;
		}
	}

	/**
	 * Runs only the map stage: reduce, DataTab and output options panels are skipped. Only "map"
	 * is required. The newTab flag is passed through to jobRunner.preview.
	 */
	protected boolean runPreviewJob(String title, boolean newTab) {
		if (!AppInfo.checkFeature(getShell(), AppFeature.MAP_REDUCE)) {
			return false;
		}
		try {
			Map<String, Object> options = new Hashtable<>();
			List<String> errors = new ArrayList<>();
			optionPanels.forEach((type, tab) -> {
				if (!(tab instanceof ReduceFunctionTab) && !(tab instanceof DataTab) && !(tab instanceof OptionsTab) && !tab.isDisposed()
						&& tab.isUseInJob())
					errors.addAll(tab.populateParams(options));
			});

			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}

			// The collection and database are written into the options before the map check, and
			// the limit afterwards; all of them override panel values.
			options.put("outAction", MapReduceOutAction.INLINE);
			options.put("mapReduce", getCollectionName());
			options.put("inputDB", getDatabaseName());

			Logger.debug("MapReduceTab.asyncRunPreviewJob(): options:\n\t" + options);

			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			options.put("limit", getLimit());

			jobRunner.preview(getConnection(), getDatabaseName(), getCollectionName(), 
				(String) options.get("map"), options, new JobResultsTab(this, options, title, getTabItem()), newTab);
			return true;
		} catch (Exception e) {
			Logger.error(e);
			showError(e.toString());
			return false;
		}
	}

	/**
	 * Keeps only the last path element; for example "/jobs/count.js" gives the title "count.js".
	 */
	public void setTitleFromPath(String name) {
		name = new File(name).getName();
		setTabTitle(new StyledString(name));
	}

	private void setTabTitle(StyledString name) {
		// When the tab is not hosted in a closable tab item, the title is not changed.
		ClosableTabItem item = SwtUtils.getClosableTabItem(this);

		if (item != null) {
			item.setStyledText(name);
		}
	}

	/**
	 * Returns null when the tab's item cannot be found.
	 */
	private String getSelectedTabText() {
		CTabItem item = SwtUtils.findTabItem(this);
		return (item == null) ? null : item.getText();
	}

	public void setCollection(String title) {
		collectionPicker.setCollectionText(title);
	}

	@Override
	public String getDatabaseName() {
		return collectionPicker.getDatabaseName();
	}

	@Override
	public String getCollectionName() {
		return collectionPicker.getObjectName();
	}

	/**
	 * Fills two maps. jobState gets whatever the flagged panels write through populateParams,
	 * while options gets the raw widget texts of those same panels. Every key that a panel wrote
	 * is then removed from options, so options only keeps values the panels did not supply. The
	 * error lists from populateParams are not checked here.
	 */
	protected String buildJobState() {
		Map<String, Object> jobState = new HashMap<>();
		Map<String, Object> options = new HashMap<>();
		options.put("inputDB", getDatabaseName());
		options.put("mapReduce", getCollectionName());
		// Because "mapReduce" is always put into jobState, the same key in options is always
		// removed by the loop below.
		jobState.put("mapReduce", getCollectionName());

		for (MapReduceStageTab tab : optionPanels.values()) {
			if (!tab.isUseInJob()) {
				continue;
			}
			tab.populateParams(jobState);
			if (tab instanceof MapOptions) {
				options.put("map", ((MapOptions) tab).editor.getText());
			} else if (tab instanceof ReduceFunctionTab) {
				options.put("reduce", ((ReduceFunctionTab) tab).editor.getText());
			} else if (tab instanceof DataTab) {
				options.put("finalize", ((DataTab) tab).editor.getText());
			} else if (tab instanceof QueryOptions) {
				QueryOptions qo = (QueryOptions) tab;
				options.put("query", qo.queryText.getText());
				options.put("sort", qo.sortText.getText());
				options.put("limit", qo.limitText.getText());
			} else if (tab instanceof GlobalScopeTab) {
				options.put("scope", ((GlobalScopeTab) tab).scopeEditor.getText());

			} else if (tab instanceof OptionsTab) {
				OptionsTab ot = (OptionsTab) tab;
				options.put("out", ot.outputCollectionText.getText());
				options.put("outAction", ot.outputAction);
				options.put("db", ot.getSelectedDatabase());
				options.put("sharded", ot.shardedButton.getSelection());
				options.put("nonAtomic", ot.nonAtomicButton.getSelection());
			}
		}
		// For example, if QueryOptions writes "query", the raw query text drops out of options,
		// while "inputDB" stays unless some panel wrote it.
		jobState.keySet().forEach(key -> {
			options.remove(key);
		});
		return jobRunner.serialize(jobState, options);
	}

	/**
	 * Replaces every stage panel with one built from jobState. It warns only when the job names a
	 * collection, carries an "inputDB", and that differs from the current database. The remembered
	 * dialog returns 0 for "Yes"; any other answer returns false and leaves the panels unchanged.
	 */
	protected boolean loadState(Map<String, Object> jobState) {
		if (!TextUtils2.toStringOrEmpty(jobState.get("mapReduce")).isEmpty() && jobState.containsKey("inputDB")
				&& !getDatabaseName().equals(jobState.get("inputDB"))) {
			Logger.warn("Loading/pasting for different database");
			String text = "Job was for database '" + jobState.get("inputDB") + "' while this job will run on database '" + getDatabaseName()
					+ "'\n\nDo you want to continue?";
			final int proceed = MessageDialogs.showRememberedMessage(getShell(), "Warning", text, 2, 
				"MapReduceTab.loadStateFromString.different_database", new String[]{"Yes", "No"}, 0, 1);
			if (proceed != 0)
				return false;
		}

		// The class of the selected panel is recorded before closing, so a panel of the same kind
		// can be reselected after the rebuild.
		Class<? extends Control> selectedTab = stagesFolder.getSelection().getControl().getClass();

		// Iterates over a copy of the values, so the loop is not affected if closing a panel
		// changes optionPanels.
		Collection<MapReduceStageTab> currentTabs = new ArrayList<>(optionPanels.values());
		for (Iterator<MapReduceStageTab> iterator = currentTabs.iterator(); iterator.hasNext();) {
			MapReduceStageTab tab = iterator.next();
			tab.close();
		}

		// generate all tabs with defaults
		outputOptions = OptionsTab.getInstance(this);
		queryOptions = QueryOptions.create(this, TextUtils2.toStringOrEmpty(jobState.get("query")), TextUtils2.toStringOrEmpty(jobState.get("sort")),
				TextUtils2.toStringOrEmpty(jobState.get("limit")));
		mapOptions = MapOptions.create(this);
		reduceOptions = ReduceFunctionTab.forOwner(this);
		finalizeOptions = DataTab.create(this);
		scopeOptions = GlobalScopeTab.getInstance(this);

		// then populate with new values
		if (jobState.containsKey("mapReduce")) {
			collectionPicker.setCollectionText(TextUtils2.toStringOrEmpty(jobState.get("mapReduce")));
		}

		if (jobState.containsKey("map"))
			mapOptions.editor.setText(TextUtils2.toStringOrEmpty(jobState.get("map")));

		if (jobState.containsKey("reduce"))
			reduceOptions.editor.setText(TextUtils2.toStringOrEmpty(jobState.get("reduce")));

		// The output action is cast without a key check, so it is null when "outAction" is absent.
		outputOptions.setOutput((MapReduceOutAction) jobState.get("outAction"), TextUtils2.toStringOrEmpty(jobState.get("out")));
		if (jobState.containsKey("db")) {
			outputOptions.selectDatabase(TextUtils2.toStringOrEmpty(jobState.get("db")));
		}

		if (jobState.containsKey("sharded")) {
			outputOptions.shardedButton.setSelection(Boolean.parseBoolean(jobState.get("sharded").toString()));
			// Firing Selection by hand makes the checkbox's own listeners react, because
			// setSelection alone does not notify them.
			outputOptions.shardedButton.notifyListeners(SWT.Selection, null);
		}

		if (jobState.containsKey("nonAtomic")) {
			outputOptions.nonAtomicButton.setSelection(Boolean.parseBoolean(jobState.get("nonAtomic").toString()));
			outputOptions.nonAtomicButton.notifyListeners(SWT.Selection, null);
		}
		// force recheck of enabled/disabled states for sharded etc boxes
		outputOptions.outputActionCombo.notifyListeners(SWT.Selection, null);

		if (jobState.containsKey("finalize"))
			finalizeOptions.setTemplate(TextUtils2.toStringOrEmpty(jobState.get("finalize")));

		if (jobState.containsKey("scope"))
			scopeOptions.setScopeTemplate(TextUtils2.toStringOrEmpty(jobState.get("scope")));

		// The query panel is in use if any one of query, sort or limit was stored; the finalize
		// and scope panels each depend on their own key.
		queryOptions.setUseInJob(jobState.containsKey("query") || jobState.containsKey("sort") || jobState.containsKey("limit"));
		finalizeOptions.setUseInJob(jobState.containsKey("finalize"));
		scopeOptions.setUseInJob(jobState.containsKey("scope"));

		// Each rebuilt panel records its loaded values as its own saved state.
		outputOptions.saveOwnState();
		queryOptions.saveOwnState();
		mapOptions.saveOwnState();
		reduceOptions.saveOwnState();
		finalizeOptions.saveOwnState();
		scopeOptions.saveOwnState();

		stagesFolder.setSelection(findOption(selectedTab).tabItem);
		// Passing true marks the tab dirty, since the panels now differ from what was last saved.
		updateTabState(true);
		return true;
	}
	
	/**
	 * Falls back to DEFAULT_LIMIT (50) on any failure: empty or non-numeric text, or no
	 * OptionsTab panel present (the null cast throws). For example " 200 " gives 200 and "abc"
	 * gives 50.
	 */
	public int getLimit() {
		try {
			return Integer.parseInt(((OptionsTab) findOption(OptionsTab.class)).previewLimitText.getText().trim());
		} catch (Exception e) {
			return DEFAULT_LIMIT;
		}
	}

	/**
	 * Creates a live collection view of the map-reduce kind in a new closable results tab, selects
	 * that tab, and returns the view for the caller to fill.
	 */
	protected LiveCollectionView addResultTab(String tabTitle) {
		LiveCollectionView control = new ResultsSampleTab(this, resultsFolder, QueryKind.MAP_REDUCE, appWindow.getConnectionManager(),
				getConnection(), AppProperties.getInstance().getDefaultCollectionView(), AppFeature.MAP_REDUCE);

		CTabItem item2 = SwtUtils.createTabItem(resultsFolder, SWT.NONE);
		item2.setText(tabTitle);
		item2.setShowClose(true);
		item2.setControl(control);

		control.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		resultsFolder.setSelection(item2);
		return control;
	}

	@Override
	public void onChange() {
		CTabItem item = resultsFolder != null ? resultsFolder.getSelection() : null;
		if (item != null) {
			Control control = item.getControl();
			if (control instanceof JobResultsTab) {
				JobResultsTab tab = (JobResultsTab) control;
				tab.onChange();
				return;
			}
		}
		MessageDialogs.showInformation(getShell(), "Export", "No exportable results");
	}

	/**
	 * Returns the first panel, in Hashtable order, that is an instance of clazz, so subclasses
	 * match too; returns null when none matches.
	 */
	protected MapReduceStageTab findOption(Class<?> clazz) {
		for (MapReduceStageTab tab : optionPanels.values()) {
			if (clazz.isInstance(tab)) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * For a JobResultsTab it builds a new view on every call, preferring in-memory result lines
	 * over a result path. A live view is returned as is. In every other case, and when building a
	 * view fails, it returns null.
	 */
	public DocumentViewBase getCurrentResults() {
		CTabItem selection = resultsFolder.getSelection();

		if (selection == null || selection.isDisposed()) {
			return null;
		}
		try {
			if (selection.getControl() instanceof JobResultsTab) {
				JobResultsTab jr = (JobResultsTab) selection.getControl();
				if (jr.resultLines != null) {
					return jr.createResultsView(false);
				} else if (jr.resultPath != null) {
					return jr.createSampleView(false);
				} else {
					return null;
				}

			} else if (selection.getControl() instanceof LiveCollectionView) {
				return (LiveCollectionView) selection.getControl();
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	/**
	 * Note the argument order: the message comes first, the title second.
	 */
	protected void showMessage(String message, String title) {
		MessageDialogs.showInformation(getShell(), title, message);
	}

	protected void showError(String message) {
		showMessage(message, "Error");
	}

	@Override
	public void validate(StartupSettings settings) {
		TabFileActions.promptCloseTab(this, settings);
	}

	@Override
	public ScriptType getDocument() {
		return ScriptType.MAP_REDUCE_SCRIPT;
	}

	@Override
	public String getScriptPath() {
		return scriptPath;
	}

	@Override
	public void setScriptPath(String path) {
		if (isPersisted() && (path == null)) {
			return;
		}
		this.scriptPath = path;
		getDisplay().syncExec(this::saveOwnState);
		getStateStore().addRecentFile(path);
	}

	@Override
	public String getFileName() {
		// Uses only the file name of scriptPath, and falls back to the interface default when no
		// path is set.
		if (scriptPath != null) {
			return new File(scriptPath).getName();
		} else {
			return FileOpenHandler.super.getFileName();
		}
	}

	@Override
	public boolean isPersisted() {
		return scriptPathSet;
	}

	@Override
	public void setPersisted(boolean scriptPathSet) {
		this.scriptPathSet = scriptPathSet;
		getDisplay().syncExec(this::saveOwnState);
	}

	@Override
	public boolean isModified() {
		return this.forceReadOnly || this.scriptPathSet && !(new File(this.scriptPath).exists());
	}

	@Override
	public void setModified(boolean dirty) {
		// Saving own state through syncExec runs it on the UI thread and waits for it to finish.
		this.forceReadOnly = dirty;
		getDisplay().syncExec(this::saveOwnState);
	}

	@Override
	public void reportError(String message, Exception e) {
		Logger.error(e, message);
		if (isDisposed()) {
			return;
		}
		getDisplay().asyncExec(() -> {
			MessageDialogs.showError(getShell(), "Map-Reduce Query Script Error", message, e);
		});
	}

	@Override
	public boolean canCopy() {
		if (isDisposed()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean writeFile(String filePath, String serialized) throws Exception {
		if (isDisposed()) {
			return false;
		}
		Map<String, Object> hash = jobRunner.parseOptions(serialized);
		StringBuilder buff = new StringBuilder("Loading state:\n");
		hash.forEach((key, value) -> {
			buff.append("\tkey=" + key + "   value=(" + value.getClass() + ") " + value.toString() + "\n");
		});
		Logger.debug(buff.toString());

		if (hash.isEmpty()) {
			throw new Exception("No valid map-reduce job found");
		}

		// restore state on GUI thread
		this.getDisplay().syncExec(() -> {
			if (loadState(hash)) {
				if (filePath != null) {
					this.setTitleFromPath(filePath);
				} else if (this.scriptPath == null) {
					StyledString name = Connection3.formatDatabaseName(this.getConnection(), Strings.nullToEmpty(getDatabaseName()));
					this.setTabTitle(new StyledString(TITLE_PREFIX).append(name));
				}
			}
			TabItem2 item = (TabItem2) SwtUtils.findTabItem(this);
			item.refreshTitle();
		});
		return true;
	}

	@Override
	public String getScriptText() throws Exception {
		if (isDisposed()) {
			return null;
		}
		return buildJobState();
	}

	@Override
	public boolean writeFileAs(String filePath, String serialized) throws Exception {
		if (isDisposed()) {
			return false;
		}
		TextUtils2.writeFile(filePath, serialized);
		getDisplay().syncExec(() -> setTitleFromPath(filePath));
		return true;
	}

	@Override
	public void onFileOpened(String filePath) {
		TelemetryLogger.INSTANCE.logOpenedFileInMapReduceScreen(filePath);
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.MAP_REDUCE;
	}

	@Override
	public CTabFolder getCTabFolder() {
		if (focusArea == FocusArea.RESULTS_TAB) {
			if (resultsFolder.getItemCount() == 0) {
				return null;
			} else {
				return resultsFolder;
			}
		} else {
			return null;
		}
	}

	@Override
	public void resetFocusArea() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
	}

	@Override
	public boolean selectNextTab() {
		if (isDisposed()) {
			return false;
		}

		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		}
		if (focusArea == FocusArea.RESULTS_TAB) {
			if (resultsFolder.getItemCount() == 0) {
				return false;
			} else {
				resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
			}
		} else if (focusArea == FocusArea.STAGES) {
			stagesFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}		
		return true;
	}

	@Override
	public boolean selectPreviousTab() {
		if (isDisposed()) {
			return false;
		}

		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		}
		if (focusArea == FocusArea.RESULTS_TAB) {
			if (resultsFolder.getItemCount() == 0) {
				return false;
			} else {
				resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
			}
		} else if (focusArea == FocusArea.STAGES) {
			stagesFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}		
		return true;
	}

	@Override
	public void onIndexCreated(Connection3 conn, DatabaseNode dbNode, DatabaseObjectNode collectionNode, String indexPrefix) {
		TabItem2 item = getTabItem();
		if (SwtUtils.isWidgetDisposedOrNull(item)) {
			return;
		}
		
		if (conn != null && dbNode != null && collectionNode != null &&
				(getConnection().getId().equals(conn.getId()) && getDatabaseName().equals(dbNode.getName())
							&& getCollectionName().equals(collectionNode.getName()))) {
			this.updateFileTitle(indexPrefix);
			this.getCollectionPicker().setCollectionText(indexPrefix);
			StyledString t = TextUtils2.styledLabel(dbNode.getName(), dbNode.getAlias());
			StyledString c = TextUtils2.styledLabel(indexPrefix, collectionNode.getAlias());
			TabCloseUtils.setTabTooltip(item, DbObjectType.MAP_REDUCE, t, c);
		}
	}

	@Override
	public void onCollectionChanged(Connection3 conn, String dbName, String collName) {
		if (conn != null && this.getConnectionId() != null && this.getConnectionId().equals(conn.getInfoUuid())) {
			if (this.getDatabaseName() != null && this.getDatabaseName().equals(dbName)) {
				if (collName == null || this.getCollectionName() != null && this.getCollectionName().equals(collName)) {
					this.updateTitle();
					this.collectionPicker.setDatabaseText(this.getDatabaseName());
					this.collectionPicker.setCollectionText(this.getCollectionName());
					this.collectionPicker.layout(true, true);
					this.collectionPicker.redraw();
				}
			}
			this.outputOptions.selectCurrentDatabase();
		}
	}
	
	/**
	 * Turns on the window's optional actions only when the selected result has content: a
	 * JobResultsTab with result lines or a path, or any live collection view. With no selection
	 * the flags are turned off; a disposed or control-less selection leaves them as they are.
	 */
	public void updateWindowState() {
		if (isDisposed())
			return;
		CTabItem selection = this.resultsFolder.getSelection();

		boolean enabled = false;

		if (selection == null) {
			appWindow.applyOptionalFlags(this.getShell(), enabled);
			return;
		}

		if (selection.isDisposed() || selection.getControl() == null) {
			return;
		}

		if (selection.getControl() instanceof JobResultsTab) {
			JobResultsTab jr = (JobResultsTab) selection.getControl();
			enabled = jr.resultLines != null || jr.resultPath != null;
		} else if (selection.getControl() instanceof LiveCollectionView) {
			enabled = true;
		}
		appWindow.applyOptionalFlags(this.getShell(), enabled);
	}

	/**
	 * Saves the connection, the picker and the six panels, then the keys that the state
	 * constructor reads back. The selected stage index is -1 when no stage is selected, and the
	 * final call hands the filled state to the superclass hook.
	 */
	public final MapReduceTabState saveState() {
		MapReduceTabState state = new MapReduceTabState();
		addConnectionInfo(state);
		state.accept(collectionPicker);
		saveOptions(state);
		state.put2("database", this.getDatabaseName());
		state.put2("collection", this.getCollectionName());
		state.put2("retainResults", retainResults);
		state.put2("selectedTab", stagesFolder.getSelectionIndex());
		saveState(state);
		return state;
	}

	/**
	 * Reads the panel fields, so after a loadState it saves the rebuilt panels rather than the
	 * closed ones.
	 */
	private void saveOptions(MapReduceTabState state) {
		state.accept(outputOptions);
		state.accept(mapOptions);
		state.accept(reduceOptions);
		state.accept(finalizeOptions);
		state.accept(scopeOptions);
		state.accept(queryOptions);
	}

	@Override
	public AppState captureState() {
		return this.saveState();
	}

}
