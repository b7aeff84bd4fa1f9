/*
 * Runs the program's single main window. The constructor stacks a banner over a horizontal sash,
 * with the sidebar host on the left and the tab dock on the right, restores the saved bounds and
 * sash weights, and starts a daemon timer. Each shell that hosts a dock gets one ShellMenu, which
 * the dock's callback creates or reuses; attachContext points that menu at the active
 * ExecutionContext. The apply*Flags methods build a DataOptions from the connection tree's
 * selection plus tab-specific entries and push it to a shell's menu. Tab openers go through
 * openTab, and tree actions read the sidebar's ConnectionTreeView selection and delegate the work
 * to the AppController.
 */
package app.eldanex.gui;

import app.eldanex.gui.index.model.IndexDefinition;
import app.utils.MongoUtils;
import t3.utils.codegen.mongoshell.MongoShellGenerator;
import t3.eldanex.gui.intellishell.ScriptEditor;
import app.utils.mongoimport.MigrationFromSqlJob;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import org.bson.Document;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import app.eldanex.gui.index.IndexManagerTab;
import t3.veltavio.connection.SqlConnection;
import app.utils.connman.SqlConnectionManager;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.utils.findquery.QueryField;
import t3.utils.findquery.SavedQuery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.collection.history.ui.CollectionHistoryTab;
import app.docs.ui.AnalysisTab;
import app.document2.SchemaSource;
import app.utils.export.ConflictPolicy;
import app.utils.export.jsonimport.BsonArchiveImportTab;
import app.utils.export.jsonimport.BsonFolderImportTab;
import app.utils.export.jsonimport.CsvImportTab;
import app.utils.export.jsonimport.ImportSettings;
import app.utils.export.jsonimport.JsonImportTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.compare.ui.ComparisonTab;
import t3.eldanex.gui.actions.BookmarkTab;
import t3.eldanex.gui.collections.AddCollectionDialog;
import t3.eldanex.gui.migration.MigrationToSqlTab;
import t3.eldanex.gui.migration2.MigrationFromSqlTab;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ReschemaPane;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.wizard.ExportWizardDialog;
import t3.utils.importexport.DefaultServiceFactory;
import app.docs.ui.BaseAnalysisManager;
import app.eldanex.gui.stats.AllCollectionStatsTab;
import app.eldanex.gui.stats.CollectionStatsTab;
import app.eldanex.gui.stats.DatabaseStatsTab;
import app.eldanex.gui.stats.ServerBuildInfoTab;
import app.eldanex.gui.stats.ServerStatusChartsTab;
import app.eldanex.gui.stats.ServerStatusTab;
import app.eldanex.gui.viewer.GridFsViewTab;
import app.task.ui.NewTaskDialog;
import app.task.ui.TaskType;
import app.task.ui.TasksTab;
import app.task2.BsonFolderImportTask;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.CollectionStats;
import app.utils.FileOpenHandler;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ErrorReporter;
import app.utils.connman.ViewOptionConnection;
import app.utils.docsview.DocumentViewBase;
import t3.utils.export.source.ExportFormat;
import app.utils.export.ExportJob;
import app.utils.export.ImportJob;
import app.utils.settings.AppProperties;
import app.utils.settings.WindowStateManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.mongodb.app.AppController;
import eldanex.mongodb.app.AppLauncher;
import t3.compare.ui.BaseCompareTask;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.banner.NotificationBanner;
import t3.eldanex.gui.copyusers.RolesTab;
import t3.eldanex.gui.copyusers.UsersTab;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import t3.eldanex.gui.function.StoredFunctionsPanel;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.intellishell.ShellLaunchConfig;
import t3.eldanex.gui.intellishell.tab.IntelliShellScriptTab;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.popup.ViewHost;
import t3.eldanex.gui.profiler.ProfilerView;
import t3.eldanex.gui.script.ScriptRunner;
import t3.eldanex.gui.scriptjob.model.ScriptJob;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.whatsnew.WhatsNewLauncher;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.ViewManager;
import t3.utils.export.tab.ExportTab;
import t3.utils.gui.dialogs.AboutDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.nps.NpsSurveyManager;
import t3.utils.operations.ui.OperationTreeView;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.role.Role;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.CollectionRef;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.SwtUtils;

/**
 * The main window of the application: the global toolbar and notification banner on top, the
 * sidebar with the connection tree on the left and the dock of tabs on the right. There is one
 * instance per process; most of the program reaches it through {@link #getInstance()}.
 */
public class AppWindow {

	/**
	 * Keys under which the window history keeps the sash weights, the size and location (both
	 * stored under the bounds key) and the maximized flag; renaming them loses what users have
	 * already saved.
	 */
	private static final String SASH_WEIGHTS_KEY = "AppWindow.sashWeights";
	private static final String BOUNDS_KEY = "AppWindow.bounds";
	private static final String MAXIMIZED_KEY = "AppWindow.maximized";
	/**
	 * Weights of the sidebar and the tab area used when nothing is saved yet, roughly 22% and 78%
	 * of the sash width.
	 */
	private static final int[] DEFAULT_SASH_WEIGHTS = { 22, 78 };

	/**
	 * Set by the constructor before any widget is built, so code the constructor calls can already
	 * reach this window through getInstance.
	 */
	private static AppWindow instance;

	final Shell shell;

	private final NotificationBanner banner;
	private final SashForm mainSash;
	private final ViewHost sidebar;
	private final Composite tabParent;
	private final ViewManager primaryContext;
	private final ShellMenu mainMenu;
	/**
	 * One menu per shell that hosts a dock, keyed by that shell; createShellMenu removes an entry
	 * when its shell is disposed.
	 */
	private final Map<Shell, ShellMenu> shellMenus = new HashMap<>();
	/**
	 * A LinkedHashSet, so a hook added twice is kept once and hooks run in the order they were
	 * first added.
	 */
	private final Set<Runnable> refreshHooks = new LinkedHashSet<>();
	/**
	 * Daemon timer, so it does not keep the JVM alive on its own; the dispose listener cancels it.
	 */
	private final Timer notificationTimer = new Timer("notificationArea", true);
	/**
	 * Gets each finished task and removes its entries from the operations tree; the task is cast
	 * to ElapsedTimer, and nothing is removed while getTabSearch returns null.
	 */
	private final OperationController operations = new OperationController(task -> {
		if (getTabSearch() != null) {
			getTabSearch().removeOperationItems((ElapsedTimer) task);
		}
	});

	/**
	 * The dock manager whose tab was activated last; menus and openers work on it.
	 */
	ExecutionContext context;

	private AppController controller;
	private BaseAnalysisManager analysisManager;
	/**
	 * The last list given to setTreeInput, which reloadConnections hands to the tree viewer again;
	 * it is a raw list, so its element types are not checked here.
	 */
	private List treeNodes = new ArrayList();

	/**
	 * Cleared near the end of the constructor, once bounds and weights are restored;
	 * isInitialising and isGuiReady report it.
	 */
	private boolean initialising = true;
	/**
	 * Set once the constructor has finished and cleared by the dispose listener; isRunning also
	 * reports false while shuttingDown is set.
	 */
	private boolean running = false;
	private boolean shuttingDown = false;
	/**
	 * Set when a close goes ahead through the shell's close listener, or by markExiting.
	 */
	private boolean closeRequested = false;
	/**
	 * Only stored by setReady and read by isReady; nothing else in this class changes it.
	 */
	private boolean popupReady = false;
	/**
	 * Cached result of AppInfo.isLicensed, taken at construction and again on every refresh.
	 */
	private boolean licenseValid;
	/**
	 * While false, saveOwnState skips the sash weights, because the collapsed weights only fit the
	 * sidebar's preferred width and would replace the user's layout.
	 */
	private boolean sidebarExpanded = true;
	/**
	 * Never null: the setter stores an empty string for null.
	 */
	private String lastSelectedLanguage = "";

	private AppWindow(Shell shell) {
		this.shell = shell;
		// Published first, because getOrCreate discards the reference from new and returns this
		// static field instead.
		instance = this;

		shell.setText(AppInfo.getName());
		// One column with no margins or spacing, so the banner and the sash stack edge to edge
		// over the whole shell.
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		shell.setLayout(layout);

		// Runs before the banner and sash exist; a GridLayout places children in creation order,
		// so anything this adds to the shell sits above them.
		GlobalToolBarManager.initialize(this);

		banner = new NotificationBanner(shell, SWT.NONE);
		// Fills the width but takes only its preferred height; the sash below grabs all remaining
		// space.
		banner.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		mainSash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		mainSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Created first in the sash, so the sidebar is the left pane and owns index 0 of the
		// weights.
		sidebar = new ViewHost(mainSash, this);

		tabParent = new Composite(mainSash, SWT.NONE);
		tabParent.setLayout(new org.eclipse.swt.layout.FillLayout());
		// The dock reports each execution context through this callback, which creates or reuses
		// that shell's menu; the raw Consumer needs the cast.
		primaryContext = ViewManager.getInstance(tabParent, (Consumer) ctx -> createShellMenu((ExecutionContext) ctx));
		// Starts on the primary dock, so getTabArea and the menus have a target before any tab is
		// activated.
		context = primaryContext;

		// Must come after both children exist: SashForm.setWeights needs exactly one weight per
		// child.
		mainSash.setWeights(readSashWeights());

		// Goes through the same path as the dock callback, so the main shell's menu is registered
		// in shellMenus, or reused if the callback already made it.
		mainMenu = createShellMenu(primaryContext);

		restoreBounds();
		// Another listener may already have vetoed the close, so running operations are only
		// checked while doit is still true; the state is saved only when the close goes ahead, and
		// Cancel in that dialog vetoes it.
		shell.addListener(SWT.Close, e -> {
			if (e.doit) {
				e.doit = checkRunningOperations();
			}
			if (e.doit) {
				closeRequested = true;
				saveOwnState();
			}
		});
		// After disposal no more periodic tasks are scheduled, and isRunning reports false.
		shell.addDisposeListener(e -> {
			running = false;
			notificationTimer.cancel();
		});

		licenseValid = AppInfo.isLicensed();
		// First run one minute after start, then every minute, on the timer's own thread.
		notificationTimer.schedule(new PeriodicRefreshTask(this), 60_000L, 60_000L);

		// From here on saveOwnState stores real values, and isRunning and isGuiReady report true.
		initialising = false;
		running = true;
		// the sidebar's panes wait for the window to be built
		sidebar.createOperationsPane();
		sidebar.addResourcesPane();
		sidebar.showOperationsPane();
		sidebar.updateSharingState(false);
	}

	public static AppWindow getInstance() {
		return instance;
	}

	/** The same window as {@link #getInstance()}. */
	public static AppWindow getApplicationWindow() {
		return instance;
	}

	/**
	 * Before the window exists, callers get the launcher's main shell instead.
	 */
	public static Shell getShell() {
		return instance == null ? AppLauncher.getMainShell() : instance.shell;
	}

	/**
	 * Only the first call's shell is used; later calls return the existing window whatever shell
	 * they pass.
	 */
	public static AppWindow getOrCreate(Shell shell) {
		if (instance == null) {
			new AppWindow(shell);
		}
		return instance;
	}

	/**
	 * Opens the new task dialog and, when the user picks a type, opens the tab for a new task of
	 * that type.
	 */
	public static void showTabDialog(Shell shell) {
		NewTaskDialog dialog = new NewTaskDialog(shell);
		// Opens the task only when the dialog returns 0 with a type chosen and the window exists;
		// otherwise nothing happens.
		if (dialog.open() == 0 && dialog.getSelectedType() != null && instance != null) {
			instance.openTask(dialog.getSelectedType());
		}
	}

	/**
	 * Returns true when the connected server version may be used for the given feature; warns the
	 * user otherwise.
	 */
	public static boolean checkServerVersion(Shell shell, Connection3 connection, String featureName) {
		// A null connection returns false without any message.
		if (connection == null) {
			return false;
		}
		// A failed fetch is only logged; the method then falls through to the prompt, because the
		// version is still unknown.
		if (!connection.hasServerVersion()) {
			try {
				connection.setServerVersion(connection.fetchServerVersion());
			} catch (Exception e) {
				Logger.warn(e, "Could not read the server version");
			}
		}
		if (connection.hasServerVersion()) {
			return true;
		}
		// Open is the default button, and only Open (index 0) returns true; Cancel or closing the
		// dialog returns false.
		return MessageDialogs.showMessage(shell, featureName,
				"The version of the MongoDB server could not be determined, so the " + featureName
						+ " may not work as expected.\n\nOpen it anyway?",
				3, new String[] { "&Open", "&Cancel" }, 0) == 0;
	}

	// ---------------------------------------------------------------------------------------------
	// Window state

	private ShellMenu createShellMenu(ExecutionContext ctx) {
		// A shell that already has a menu keeps it and only retargets it to the new context, so
		// only a shell's first context builds a menu bar; the flag tells ShellMenu whether it
		// belongs to the main shell.
		Shell menuShell = ctx.getShell();
		ShellMenu menu = shellMenus.get(menuShell);
		if (menu != null) {
			menu.setTab(ctx);
			return menu;
		}
		menu = new ShellMenu(this, ctx, menuShell == shell);
		menu.createMenuBar(menuShell);
		shellMenus.put(menuShell, menu);
		ShellMenu created = menu;
		// The two-argument remove only drops the entry while it still maps to this menu.
		menuShell.addDisposeListener(e -> shellMenus.remove(menuShell, created));
		return menu;
	}

	private int[] readSashWeights() {
		// Returns the default 22/78 weights when nothing has been saved.
		return AppProperties.getInstance().getHistory().loadWeights(SASH_WEIGHTS_KEY, DEFAULT_SASH_WEIGHTS);
	}

	private void restoreBounds() {
		WindowStateManager history = AppProperties.getInstance().getHistory();
		Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		// Without saved values the window takes four fifths of the primary monitor's client area,
		// offset by a tenth so that it is centred: a 1920x1080 area at 0,0 gives 1536x864 at
		// (192,108).
		Point size = history.loadSize(BOUNDS_KEY, new Point(area.width * 4 / 5, area.height * 4 / 5));
		Point location = history.loadLocation(BOUNDS_KEY, new Point(area.x + area.width / 10, area.y + area.height / 10));
		shell.setBounds(location.x, location.y, size.x, size.y);
		// The maximized flag is applied after the bounds, so leaving the maximized state returns
		// to the restored bounds.
		shell.setMaximized(history.loadMaximized(MAXIMIZED_KEY, false));
	}

	/** Stores the window bounds and the sidebar width. */
	public void saveOwnState() {
		// while the window is built (toolbar first) its bounds and sash are not restored yet
		if (initialising || shell.isDisposed()) {
			return;
		}
		WindowStateManager history = AppProperties.getInstance().getHistory();
		// The maximized flag is saved in every state, even when the bounds below are skipped.
		history.saveMaximized(MAXIMIZED_KEY, shell.getMaximized());
		// A maximized or minimized shell reports bounds that are not its normal size, so the last
		// normal bounds are kept instead.
		if (!shell.getMaximized() && !shell.getMinimized()) {
			Rectangle r = shell.getBounds();
			history.saveSize(BOUNDS_KEY, new Point(r.width, r.height));
			history.saveLocation(BOUNDS_KEY, new Point(r.x, r.y));
		}
		// Collapsed weights are not saved; onSidebarExpanded reloads the last weights stored while
		// the sidebar was expanded.
		if (!mainSash.isDisposed() && sidebarExpanded) {
			history.saveWeights(SASH_WEIGHTS_KEY, mainSash.getWeights());
		}
		AppProperties.getInstance().saveProperties();
	}

	public void bringToFront() {
		// Lays out first, opens only a shell that is not yet visible, then restores it from
		// minimized before forcing focus.
		shell.layout(true, true);
		if (!shell.isVisible()) {
			shell.open();
		}
		shell.setMinimized(false);
		shell.forceActive();
	}

	public void activate() {
		if (!shell.isDisposed()) {
			shell.setActive();
		}
	}

	public void refreshLayout() {
		if (!shell.isDisposed()) {
			shell.layout(true, true);
		}
	}

	public boolean isRunning() {
		// False as soon as setShuttingDown(true) is called, even though running is still set.
		return running && !shuttingDown;
	}

	public boolean isInitialising() {
		return initialising;
	}

	public boolean isGuiReady() {
		// False both during construction and after the shell is disposed.
		return !initialising && !shell.isDisposed();
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	public void setShuttingDown(boolean shuttingDown) {
		this.shuttingDown = shuttingDown;
	}

	public boolean isCloseRequested() {
		return closeRequested;
	}

	/** Marks the window as closing on the user's request, e.g. from the Mac quit handler. */
	public void markExiting() {
		closeRequested = true;
		saveOwnState();
	}

	/**
	 * Returns true when the window may close: no operation is running, or the user agreed to stop
	 * the running ones.
	 */
	public boolean checkRunningOperations() {
		// With no active root operation the window closes without asking.
		if (operations.countActiveRoots() == 0) {
			return true;
		}
		// Cancel (index 1) is the default; only Exit (index 0) returns true. This method only
		// answers the question and does not stop the operations itself.
		return MessageDialogs.showMessage(shell, "Operations in progress",
				"Some operations are still running. Do you want to stop them and exit?",
				3, new String[] { "E&xit", "&Cancel" }, 1) == 0;
	}

	/** Whether a sidebar pane is currently shown in a floating popup. */
	public boolean isReady() {
		return popupReady;
	}

	public void setReady(boolean ready) {
		this.popupReady = ready;
	}

	public void onSidebarExpanded() {
		sidebarExpanded = true;
		// The collapse replaced the weights, so the last expanded weights are read back from the
		// history.
		mainSash.setWeights(readSashWeights());
		refreshLayout();
	}

	public void onSidebarCollapsed() {
		// Saved while sidebarExpanded is still true, so the expanded weights are stored before the
		// collapse overwrites them.
		saveOwnState();
		sidebarExpanded = false;
		// The sidebar keeps its preferred width and the tab area gets the rest: a preferred width
		// of 40 with a sash 1000 wide gives {40, 960}. If the sash has no width yet, total becomes
		// 41, giving {40, 1}, so both weights stay positive.
		int width = sidebar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int total = Math.max(mainSash.getClientArea().width, width + 1);
		mainSash.setWeights(new int[] { width, total - width });
		refreshLayout();
	}

	public void setTeamSharingEnabled(boolean enabled) {
		// Updates the sidebar's sharing state, then refreshes the menus, toolbar, banner and
		// sidebar through refresh.
		sidebar.updateSharingState(true);
		refresh();
	}

	/** Shown on license or settings changes: the menus, toolbar and sidebar follow the new state. */
	public void refresh() {
		// Read again first, so isLicenseValid already holds the new state while the menus, toolbar
		// and banner refresh.
		licenseValid = AppInfo.isLicensed();
		// Covers every shell with a menu, including floating dock windows.
		for (ShellMenu menu : shellMenus.values()) {
			menu.refreshMenus();
		}
		GlobalToolBarManager.refresh();
		banner.refresh();
		sidebar.redraw();
		refreshLayout();
	}

	public void refreshAll(boolean layout) {
		// refresh already lays the shell out; the flag adds one more layout after the data tabs
		// and tree have refreshed.
		refresh();
		refreshDataTabs();
		if (layout) {
			refreshLayout();
		}
	}

	/** Rebuilds the window content after the license or the signed-in account has changed. */
	public void reloadAppWindow() {
		// Refreshes menus, data tabs and layout, then the connection tree.
		refreshAll(true);
		refreshTree();
	}

	/** The window itself holds the license state it was last built for. */
	public AppWindow getLicenseView() {
		return this;
	}

	public boolean isLicenseValid() {
		return licenseValid;
	}

	/** Closes every closable tab of every dock manager. */
	public void closeTabs() {
		// Walks every dock host, floating ones too; tabs that are not closeable stay open.
		for (ExecutionContext ctx : (Collection<ExecutionContext>) ExecutionContext.getAllHosts()) {
			for (TabContainer folder : ctx.getFolders()) {
				for (TabItem2 item : folder.getTabs()) {
					if (item.isCloseable()) {
						item.close(true);
					}
				}
			}
		}
	}

	/** Checks run once the window is up: the What's New tab for a new version. */
	public void runStartupChecks() {
		// Goes through getTabArea, so a disposed context falls back to the primary dock.
		WhatsNewLauncher.openWhatsNewIfNeeded(getTabArea().getActiveFolder());
	}

	public void showSummerSurvey() {
		NpsSurveyManager.getInstance().scheduleSurveyIfNeeded();
	}

	public void showQuickstart(boolean select) {
		// Reopens the primary dock; with select it also becomes the context the menus follow.
		primaryContext.reopen();
		if (select) {
			attachContext(primaryContext);
		}
	}

	/** Called from the notification timer thread. */
	public void updateNotificationArea() {
		// SWT widgets may only be used on the UI thread, so the timer thread queues the refresh
		// through SwtUtils instead of touching the banner.
		SwtUtils.asyncExecIfAlive(shell, () -> banner.refresh());
	}

	public void setAnalysisManager(BaseAnalysisManager analysisManager) {
		this.analysisManager = analysisManager;
	}

	public BaseAnalysisManager getAnalysisManager() {
		return analysisManager;
	}

	public String getLastSelectedLanguage() {
		return lastSelectedLanguage;
	}

	public void setLastSelectedLanguage(String language) {
		this.lastSelectedLanguage = language == null ? "" : language;
	}

	// ---------------------------------------------------------------------------------------------
	// Parts of the window

	public void attachContext(AppController controller) {
		// Almost every tree action below dereferences the controller without a null check, so this
		// must be called before they are used.
		this.controller = controller;
	}

	/** Makes the given dock manager the one the menus and openers work on. */
	public void attachContext(ExecutionContext context) {
		// Only the menu of the context's own shell is retargeted; a shell without a menu just
		// changes which context getTabArea returns.
		this.context = context;
		ShellMenu menu = shellMenus.get(context.getShell());
		if (menu != null) {
			menu.setTab(context);
		}
	}

	public AppController getAppController() {
		return controller;
	}

	/**
	 * These getters down to getToolContext all return the controller set by attachContext, except
	 * getReportSink, which returns the analysis manager.
	 */
	public AppController getConnectionManager() {
		return controller;
	}

	public AppController getConnections() {
		return controller;
	}

	public AppController getConnectionRegistry() {
		return controller;
	}

	public AppController getWorkspace() {
		return controller;
	}

	public AppController getConnectionTree() {
		return controller;
	}

	public AppController getReferenceResolver() {
		return controller;
	}

	public BaseAnalysisManager getReportSink() {
		return analysisManager;
	}

	public AppController getToolContext() {
		return controller;
	}

	public OperationController getOperationController() {
		return operations;
	}



	public ConnectionTreeView getResultsView() {
		// Null while the sidebar is unset; otherwise the tree view comes from the sidebar's
		// getToolBar.
		return sidebar == null ? null : sidebar.getToolBar();
	}

	public ConnectionTreeView getNavigator() {
		return getResultsView();
	}

	public ViewHost getTaskBar() {
		return sidebar;
	}

	public OperationTreeView getTabSearch() {
		// Unlike getResultsView this does not check the sidebar for null.
		return sidebar.getOperationsItem();
	}

	public ViewHost getOperationsView() {
		return sidebar;
	}

	public Optional<ElapsedTimer> getSelectionOptional() {
		return sidebar.getSelectedItem();
	}

	public NotificationBanner getTabs() {
		return banner;
	}

	public ExecutionContext getTabArea() {
		// A disposed context, such as a closed floating dock, is replaced by the primary dock, and
		// the replacement is stored.
		if (context == null || context.isDisposed()) {
			context = primaryContext;
		}
		return context;
	}


	public ShellMenu getViewFor(Shell shell) {
		return shellMenus.get(shell);
	}

	public ShellMenu getViewPanel() {
		return mainMenu;
	}

	public Control getStatusLabel() {
		return banner;
	}

	public BaseCompareTask getCompareTask() {
		// Each call builds a new ComparisonCreator.
		return new ComparisonCreator(this);
	}

	public BaseCompareTask getShortcutBinder() {
		return getCompareTask();
	}

	/** Builds a reporter that shows connection errors over the main window. */
	public ErrorReporter createSessionFactory() {
		// The reporter keeps the last message from either showMessage or log as its source; log
		// shows an error only when one is given and the work was not cancelled.
		return new ErrorReporter() {
			private String source;

			@Override
			public void showMessage(String message) {
				source = message;
				Logger.info(message);
			}

			@Override
			public void log(String message, boolean finished, Throwable error, boolean cancelled) {
				source = message;
				if (error != null && !cancelled) {
					onCollectionError(error);
				}
			}

			@Override
			public String getSource() {
				return source;
			}

			@Override
			public void finish() {
				// Menu entries are updated on the UI thread, since finish may be called from
				// another thread.
				SwtUtils.asyncExecIfAlive(shell, AppWindow.this::enableAllActions);
			}
		};
	}

	public void addRefreshHook(Runnable hook) {
		refreshHooks.add(hook);
	}

	public void removeRefreshHook(Runnable hook) {
		refreshHooks.remove(hook);
	}

	public void runRefreshHooks() {
		// Iterates over a copy, so hooks may add or remove hooks while the set is walked; each
		// hook is queued on the UI thread, so this returns before any hook has run.
		for (Runnable hook : new ArrayList<>(refreshHooks)) {
			SwtUtils.asyncExecIfAlive(shell, hook);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Menu state. Each kind of tab tells the window which menu entries it supports.

	private void applyMenuState(Shell target, DataOptions options) {
		// Shells without their own menu, such as dialog shells, update the main menu instead.
		ShellMenu menu = shellMenus.get(target);
		if (menu == null) {
			menu = mainMenu;
		}
		menu.applyMenuState(options);
	}

	private DataOptions connectionOptions() {
		// A fresh DataOptions for every call, so callers can chain further enable calls without
		// affecting other tabs.
		DataOptions options = new DataOptions();
		// The tree's entries are enabled only while the selection yields collection info; with
		// nothing selected only the tab-specific entries remain.
		if (getResultsView() != null && getResultsView().getSelectedInfo() != null) {
			options.enableOpenCollectionTab().enableOpenAggregation().enableOpenIntelliShell()
					.enableOpenMapReduce().enableOpenSql().enableVisualQueryBuilder().enableAiHelper();
		}
		return options;
	}

	/** Nothing tab-specific: only what the connection tree offers. */
	public void applyResetFlags(Shell target) {
		// Same entries as applyDefaultFlags: only what the tree selection allows.
		applyMenuState(target, connectionOptions());
	}

	public void applyDefaultFlags(Shell target) {
		applyMenuState(target, connectionOptions());
	}

	public void applyPlainFlags(Shell target) {
		applyMenuState(target, connectionOptions().enableHistory());
	}

	public void applyClearFlags(Shell target) {
		// Empty options, so even the tree's entries are off.
		applyMenuState(target, new DataOptions());
	}

	/** A task editor is active. */
	public void applyLightFlags(Shell target) {
		applyMenuState(target, connectionOptions().enableTaskEditor());
	}

	/** A query editor tab (map-reduce) is active; {@code enabled} tells whether it has results. */
	public void applyOptionalFlags(Shell target, boolean enabled) {
		// The editor entries are always on; view mode and refresh are added only when results are
		// shown, and setFlag17 gets the same value.
		DataOptions options = connectionOptions().enableQueryEditor().enableFileEditor().enableHistory();
		if (enabled) {
			options.enableViewMode().enableRefreshView();
		}
		applyMenuState(target, options.setFlag17(enabled));
	}

	/** A script editor (IntelliShell) is active; {@code hasResults} tells whether a result tab shows. */
	public void applyFlagsWithRemoval(Shell target, boolean hasResults) {
		// Same pattern as applyOptionalFlags, with the script editor and script tab entries
		// instead of the query editor.
		DataOptions options = connectionOptions().enableScriptEditor().enableScriptTab().enableFileEditor().enableHistory();
		if (hasResults) {
			options.enableViewMode().enableRefreshView();
		}
		applyMenuState(target, options.setFlag17(hasResults));
	}

	/** A query tab (SQL) is active. */
	public void updateActions(Shell target) {
		// The query tab, query editor, view mode and refresh entries are enabled regardless of
		// results.
		applyMenuState(target, connectionOptions().enableQueryTab().enableQueryEditor().enableViewMode().enableRefreshView());
	}

	/** Called when an editor in the main window gains or loses the focus. */
	public void applyViewState(boolean editorActive, boolean scriptEditor) {
		// Always targets the main shell. A focused editor adds the file entries plus either the
		// script or the task editor entries; without focus only the tree's entries remain.
		DataOptions options = connectionOptions();
		if (editorActive) {
			options.enableFileEditor();
			if (scriptEditor) {
				options.enableScriptEditor().enableScriptTab();
			} else {
				options.enableTaskEditor();
			}
		}
		applyMenuState(shell, options);
	}

	/** Enables the menu entries that act on the connection tree's selection. */
	public void enableAllActions() {
		// mainMenu is null only until the constructor has created it; the check keeps early calls
		// from failing.
		if (mainMenu != null) {
			applyMenuState(shell, connectionOptions());
		}
	}

	public void onToolbarAction() {
		enableAllActions();
	}

	// ---------------------------------------------------------------------------------------------
	// Connection tree

	public void setTreeInput(List nodes) {
		// Stored even when the tree view is missing, so reloadConnections can apply it later.
		this.treeNodes = nodes;
		if (getResultsView() != null) {
			getResultsView().getTreeViewer().setInput(nodes);
		}
	}

	public void setTreeEnabled(boolean enabled) {
		// The tree is only touched while its control is alive; the menus are updated in any case,
		// because their entries depend on the tree.
		if (getResultsView() != null && !getResultsView().getTree().isDisposed()) {
			getResultsView().getTree().setEnabled(enabled);
			getResultsView().getTreeViewer().refresh();
		}
		enableAllActions();
	}

	public void refreshTree() {
		if (getResultsView() != null) {
			getResultsView().refresh();
		}
	}

	public void reloadConnections() {
		if (getResultsView() != null) {
			// Gives the viewer the stored list again before refreshing, which rebuilds the tree
			// from that list.
			getResultsView().getTreeViewer().setInput(treeNodes);
			getResultsView().refresh();
		}
	}

	public void collapseTree() {
		if (getResultsView() != null) {
			getResultsView().getTreeViewer().collapseAll();
		}
	}

	/** Repaints the tabs that show connection data, e.g. after a connection's colour changed. */
	public void refreshDataTabs() {
		// Refreshes every folder of every dock, then the connection tree.
		for (ExecutionContext ctx : (Collection<ExecutionContext>) ExecutionContext.getAllHosts()) {
			for (TabContainer folder : ctx.getFolders()) {
				folder.refresh();
			}
		}
		refreshTree();
	}

	/** Resets what the window shows for the connections after a colour or layout change. */
	public void resetGuiState() {
		refreshLayout();
		enableAllActions();
	}

	/**
	 * An index node opens its properties; anything else (a connection that was added or changed)
	 * refreshes the connection tree.
	 */
	public void refreshEditorPart(Object item) {
		// An IndexNode opens a properties tab named after the index; anything else refreshes and
		// focuses the tree when it exists.
		if (item instanceof IndexNode) {
			IndexNode index = (IndexNode) item;
			openTab(null, index.getIndexName(), (folder, tabItem) -> app.eldanex.gui.stats.IndexPropertiesTab.create(folder, this,
					index.getConnection(), index.getDatabaseName(), index.getCollectionName(), index.getIndexName(), tabItem));
		} else if (getResultsView() != null) {
			getResultsView().refreshAndFocus(false);
		}
	}

	public void refreshDatabase(Connection3 connection, String databaseName) {
		// Falls back to refreshing the whole tree when the database has no node, for example when
		// it is not loaded yet.
		DatabaseNode node = getResultsView() == null ? null : getResultsView().findNode(connection, databaseName);
		if (node != null) {
			getResultsView().refreshNode(node, false);
		} else {
			refreshTree();
		}
	}

	private void removeTreeNodes(List nodes) {
		if (getResultsView() == null || nodes == null) {
			return;
		}
		// Nodes that are not TreeNodes or have no parent are skipped; the viewer is refreshed once
		// after all removals.
		for (Object node : nodes) {
			if (node instanceof TreeNode && ((TreeNode) node).getParent() != null) {
				((TreeNode) node).getParent().removeChild(node);
			}
		}
		getResultsView().getTreeViewer().refresh();
	}

	/** Drops the nodes of dropped collections or views from the tree. */
	public void removeNodes(List nodes) {
		removeTreeNodes(nodes);
	}

	public void removeDatabaseNodes(List nodes) {
		removeTreeNodes(nodes);
	}

	public void removeIndexNodes(List nodes) {
		removeTreeNodes(nodes);
	}

	/** Refreshes the counts of cleared collections. */
	public void clearItems(List nodes) {
		if (getResultsView() == null || nodes == null) {
			return;
		}
		for (Object node : nodes) {
			// Each node is refreshed with its labels updated, so the shown counts change.
			getResultsView().getTreeViewer().refresh(node, true);
		}
	}

	public void addGridFsBucket(DatabaseNode database, String bucketName) {
		// The bucket appears by reloading its database node.
		refreshDatabase(database.getConnection(), database.getName());
	}

	/** Selects a database just created below its connection. */
	public void showFrame(ConnectionNode connectionNode, String databaseName) {
		// the server lists a database only once it holds data: the new one gets its node here
		if (connectionNode.findChild(databaseName) == null) {
			new DatabaseNode(databaseName, connectionNode).startLoading();
			getResultsView().getTreeViewer().refresh(connectionNode, false);
		}
		// The database node exists by now, so refreshing and selecting it can find it.
		refreshDatabase(connectionNode.getConnection(), databaseName);
		selectChildOfConnection(connectionNode.getConnection(), databaseName);
	}

	/** Called once a collection was created: refreshes its database and selects it. */
	public void createCollection(DatabaseNode databaseNode, String collectionName, boolean hasIdIndex, List indexes, String source) {
		// The database is refreshed before the selection, so the new collection's node can be
		// found when it is selected.
		refreshDatabase(databaseNode.getConnection(), databaseNode.getName());
		selectTreePath(databaseNode.getConnection(), databaseNode.getName(), collectionName);
	}

	public void renameCollectionNode(Connection3 connection, DatabaseNode database, ViewNode node, String newName) {
		refreshDatabase(connection, database.getName());
	}

	public void refreshCollectionName(Object node, String newName) {
		if (getResultsView() != null) {
			getResultsView().getTreeViewer().update(node, null);
		}
	}

	public boolean closeConnectionTabs(Connection3 connection) {
		// Tabs are matched by connection identity; the scan stops at the first tab that refuses to
		// close and returns false, and tabs already closed stay closed.
		for (ExecutionContext ctx : (Collection<ExecutionContext>) ExecutionContext.getAllHosts()) {
			for (TabContainer folder : ctx.getFolders()) {
				for (TabItem2 item : folder.getTabs()) {
					BaseComposite content = item.getContent();
					if (content instanceof ConnectionBound && ((ConnectionBound) content).getConnection() == connection
							&& !item.close(false)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/** Gives the focus to the given tab content (the current context of a dock). */
	public void openObject(BaseComposite composite) {
		if (composite != null && !composite.isDisposed()) {
			composite.setFocus();
		}
	}

	public void selectConnection(Connection3 connection) {
		if (connection != null) {
			selectChildOfConnection(connection, null);
		}
	}

	public void selectConnectionNode(UUID connectionId) {
		// An unknown id or a missing controller selects nothing.
		Connection3 connection = controller == null ? null : controller.findConnection(connectionId);
		selectConnection(connection);
	}

	public void selectChildNode(UUID connectionId, String databaseName) {
		Connection3 connection = controller == null ? null : controller.findConnection(connectionId);
		if (connection != null) {
			selectChildOfConnection(connection, databaseName);
		}
	}

	public void selectChildOfConnection(Connection3 connection, String databaseName) {
		if (getResultsView() == null) {
			return;
		}
		// With no database name, the node findDatabaseNode returns for the connection is selected.
		if (databaseName == null) {
			getResultsView().selectElement(getResultsView().findDatabaseNode(connection), true);
		} else {
			getResultsView().selectElement(getResultsView().findNode(connection, databaseName), true);
		}
	}

	public void selectTreePath(Connection3 connection, String databaseName, String collectionName) {
		if (getResultsView() == null || connection == null) {
			return;
		}
		// Without a collection name the database node is selected; a collection that is not found
		// also falls back to its database node.
		if (collectionName == null) {
			selectChildOfConnection(connection, databaseName);
			return;
		}
		// Needs the controller to be set, unlike the id-based variants.
		CollectionNode3 node = controller.findCollection(connection, databaseName, collectionName);
		if (node != null) {
			getResultsView().selectElement(node, true);
		} else {
			selectChildOfConnection(connection, databaseName);
		}
	}

	public void selectTreePathById(UUID connectionId, String databaseName, String collectionName) {
		Connection3 connection = controller == null ? null : controller.findConnection(connectionId);
		selectTreePath(connection, databaseName, collectionName);
	}

	// ---------------------------------------------------------------------------------------------
	// Tabs

	public Stream<BaseComposite> streamOpenTabs() {
		// Collected into a list first, so callers may close tabs while they process the stream.
		List<BaseComposite> tabs = new ArrayList<>();
		for (ExecutionContext ctx : (Collection<ExecutionContext>) ExecutionContext.getAllHosts()) {
			for (TabContainer folder : ctx.getFolders()) {
				for (TabItem2 item : folder.getTabs()) {
					if (item.getContent() != null) {
						tabs.add(item.getContent());
					}
				}
			}
		}
		return tabs.stream();
	}

	public TabItem2 findTabItem(Function<TabItem2, Boolean> check) {
		for (ExecutionContext ctx : (Collection<ExecutionContext>) ExecutionContext.getAllHosts()) {
			for (TabContainer folder : ctx.getFolders()) {
				for (TabItem2 item : folder.getTabs()) {
					// Returns the first match in host, folder and tab order; a check that returns
					// null counts as false.
					if (Boolean.TRUE.equals(check.apply(item))) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/** Returns the tab item and the view of the first open tab of the given class, or null. */
	public Pair<TabItem2, BaseComposite> findViewOfClass(Class viewClass) {
		TabItem2 item = findTabItem(it -> viewClass.isInstance(it.getContent()));
		// Null when no tab matches; otherwise the pair holds the item and its content.
		return item == null ? null : new Pair<>(item, item.getContent());
	}

	/** The document view of the tab that is active in the given dock manager, or null. */
	/** The view in the context's current tab when it is of the given kind, otherwise null. */
	public BaseComposite findViewOf(ExecutionContext ctx, Class<?> kind) {
		BaseComposite content = ctx == null ? null : ctx.getCurrentComposite();
		return kind.isInstance(content) ? content : null;
	}

	public DocumentViewBase getDocumentView(ExecutionContext ctx) {
		BaseComposite content = ctx == null ? null : ctx.getCurrentComposite();
		// Each kind of tab exposes its document view through its own accessor; other tabs give
		// null.
		if (content instanceof CollectionQueryTab) {
			return ((CollectionQueryTab) content).getDocumentView();
		} else if (content instanceof AggregationComposite) {
			return ((AggregationComposite) content).getActiveDocsView();
		} else if (content instanceof MapReduceTab) {
			return ((MapReduceTab) content).getCurrentResults();
		} else if (content instanceof IntelliShellTab) {
			return ((IntelliShellTab) content).getResultsDocsView();
		}
		return null;
	}


	/** The first tab of the given dock manager whose view is of the given class, or null. */
	public BaseComposite findTabOfType(ExecutionContext ctx, Class viewClass) {
		// Searches only the given dock, folder by folder, unlike findViewOfClass, which searches
		// every dock.
		if (ctx == null) {
			return null;
		}
		for (TabContainer folder : ctx.getFolders()) {
			for (TabItem2 item : folder.getTabs()) {
				if (viewClass.isInstance(item.getContent())) {
					return item.getContent();
				}
			}
		}
		return null;
	}

	/** Brings the tab that shows the given view to the front. */
	public void executeRequest(BaseComposite view) {
		for (ExecutionContext ctx : (Collection<ExecutionContext>) ExecutionContext.getAllHosts()) {
			// The first dock that holds the view activates it and becomes the context the menus
			// follow; if no dock holds the view, nothing happens.
			if (ctx.findItemFor(view) != null) {
				ctx.activateItem(view);
				view.setFocus();
				attachContext(ctx);
				return;
			}
		}
	}

	/**
	 * Creates a closable tab in the given folder (the active folder when null) and fills it with
	 * the control the factory builds.
	 */
	private <T extends Control> T openTab(TabContainer folder, String title, TabFactory<T> factory) {
		// Without a folder the tab goes into the active folder of the current context; a given
		// folder uses its own dock manager.
		ExecutionContext ctx = folder == null ? getTabArea() : folder.getDockManager();
		TabContainer target = folder == null ? ctx.getActiveFolder() : folder;
		TabItem2 item = ctx.createTabItem(target, false);
		item.setShowClose(true);
		T control;
		try {
			// When the factory throws, the empty tab item is disposed and the error is shown; a
			// null result disposes it without any message. In both cases callers get null.
			control = factory.create(target, item);
		} catch (Exception e) {
			item.dispose();
			onCollectionError(e);
			return null;
		}
		if (control == null) {
			item.dispose();
			return null;
		}
		// A null title leaves the naming to the factory or to the tab itself.
		if (title != null) {
			item.setText(title);
		}
		// Factories that already placed their control in the item are not set again.
		if (item.getControl() != control) {
			item.setControl(control);
		}
		// The new tab is selected and its dock becomes the current context.
		ctx.selectTab(item);
		attachContext(ctx);
		return control;
	}

	@FunctionalInterface
	private interface TabFactory<T> {
		/**
		 * Gets the target folder and the new tab item, so a view can build itself inside the item;
		 * throwing is allowed because openTab catches and reports it.
		 */
		T create(TabContainer folder, TabItem2 item) throws Exception;
	}

	/** Views that belong to one connection, so they can be closed with it. */
	public interface ConnectionBound {
		/**
		 * closeConnectionTabs and openViewAsync recognise connection-bound views through this
		 * interface.
		 */
		Connection3 getConnection();
	}

	public CollectionTab openCollectionView(Connection3 connection, String databaseName, String collectionName, String source) {
		// When the feature check fails, null is returned and no tab opens.
		if (!AppInfo.checkFeature(shell, AppFeature.COLLECTION_TAB)) {
			return null;
		}
		return openTab(null, collectionName, (folder, item) -> CollectionTab.create(folder, this, connection, item, databaseName, collectionName));
	}

	public CollectionTab openCollection(Connection3 connection, String databaseName, String collectionName) {
		return openCollectionView(connection, databaseName, collectionName, "collection");
	}

	public CollectionTab openCollectionViewFromRequest(CollectionInfo target) {
		// A connection that is not open is connected by id first; if that fails, null is returned
		// and no tab opens.
		Connection3 connection = controller.findConnection(target.getConnectionId());
		if (connection == null) {
			connection = controller.connectById(target.getConnectionId(), false);
		}
		return connection == null ? null : openCollectionView(connection, target.getDatabaseName(), target.getCollectionName(), "request");
	}

	/** Selects the given connection's collection in the connection tree, connecting first if needed. */
	public void showCollection(UUID connectionId, String databaseName, String collectionName) {
		Connection3 connection = controller.findConnection(connectionId);
		if (connection == null) {
			connection = controller.connectById(connectionId, false);
		}
		selectTreePath(connection, databaseName, collectionName);
	}

	public ViewTab openViewTab(Connection3 connection, String databaseName, ViewOptionConnection viewInfo) {
		// Missing arguments return null without a message.
		if (connection == null || viewInfo == null) {
			return null;
		}
		return openTab(null, viewInfo.name, (folder, item) -> ViewTab.create(folder, this, connection, item, databaseName, viewInfo));
	}

	public ViewTab openViewNode(Connection3 connection, String databaseName, String viewName) {
		ViewOptionConnection viewInfo = connection.getView(databaseName, viewName);
		// An unknown view is reported as an error dialog and gives null.
		if (viewInfo == null) {
			onCollectionError(new Exception("View '" + viewName + "' not found"));
			return null;
		}
		return openViewTab(connection, databaseName, viewInfo);
	}

	/** "Edit view" in a view tab: the aggregation editor opens on the view's pipeline. */
	public AggregationComposite openEditViewOf(Connection3 connection, String databaseName, ViewOptionConnection view) {
		if (!AppInfo.checkFeature(shell, AppFeature.AGGREGATION_EDITOR)) {
			return null;
		}
		// The editor opens on the view's pipeline in a tab named after the view.
		return openTab(null, view.name, (folder, item) -> AggregationComposite.create(folder, SWT.NONE, connection, databaseName, view, item));
	}

	/**
	 * The aggregation editor created a view: its database is reloaded in the connection tree and,
	 * if asked, the new view is selected there.
	 */
	public void onViewCreated(ExecutionContext ctx, Connection3 connection, String databaseName, ViewOptionConnection view, boolean select) {
		refreshDatabase(connection, databaseName);
		// Selecting the new view is optional and needs the view, because the view's name is the
		// selected path.
		if (select && view != null) {
			selectTreePath(connection, databaseName, view.name);
		}
	}

	/** The aggregation editor changed a view: the tree and the open tabs of that view are refreshed. */
	public void onViewUpdated(ExecutionContext ctx, Connection3 connection, String databaseName, ViewOptionConnection view, boolean updateExisting) {
		refreshDatabase(connection, databaseName);
		// The database is always refreshed; open tabs are repainted only when the flag asks for
		// it.
		if (updateExisting) {
			refreshDataTabs();
		}
	}

	/** An aggregation editor is active; refresh and clear follow its selected results tab. */
	public void applyCustomFlags(Shell target, boolean canRefresh, boolean canClear) {
		DataOptions options = connectionOptions().enableQueryEditor().enableFileEditor().enableHistory();
		if (canRefresh) {
			options.enableRefreshView();
		}
		// In this menu state the clear ability switches view mode on.
		if (canClear) {
			options.enableViewMode();
		}
		applyMenuState(target, options);
	}

	public GridFsViewTab openGridFsTab(Connection3 connection, String databaseName, String bucketName) {
		return openTab(null, bucketName, (folder, item) -> GridFsViewTab.create(folder, this, connection, databaseName, bucketName, item));
	}

	/**
	 * Opens IntelliShell as a tab of the container, or, when embedIn is given, inside that composite
	 * (a script task's editor area): onEmbedded then gets the shell instead of onOpened.
	 */
	public IntelliShellTab openShellTab(TabContainer container, Connection3 connection, String databaseName,
			ShellLaunchConfig launchConfig, String command, Supplier<ServerAddress2> preferredServer, ColorProvider color,
			Consumer<IntelliShellTab> onOpened, Consumer<Exception> onError, Composite embedIn,
			Consumer<IntelliShellTab> onEmbedded, String source) {
		if (!AppInfo.checkFeature(shell, AppFeature.INTELLISHELL)) {
			return null;
		}
		// The embedded path bypasses openTab: no tab item, no title and no context change, and
		// onEmbedded is called instead of onOpened.
		if (embedIn != null) {
			IntelliShellTab embedded;
			try {
				embedded = IntelliShellTab.create(embedIn, null, connection, databaseName, launchConfig, command,
						preferredServer, color, false);
			} catch (Exception e) {
				Logger.error(e, "IntelliShell could not be opened");
				if (onError != null) {
					onError.accept(e);
				}
				return null;
			}
			if (onEmbedded != null) {
				onEmbedded.accept(embedded);
			}
			return embedded;
		}
		IntelliShellTab tab = openTab(container, null, (folder, item) -> IntelliShellTab.create(folder, item, connection, databaseName,
				launchConfig, command, preferredServer, color, false));
		// openTab has already shown and disposed a failed tab, so onError only gets a generic
		// exception without the original cause.
		if (tab == null) {
			if (onError != null) {
				onError.accept(new IllegalStateException("IntelliShell could not be opened"));
			}
		} else if (onOpened != null) {
			onOpened.accept(tab);
		}
		return tab;
	}

	public SqlTab openSqlTab(TabContainer container, Connection3 connection, String databaseName, String collectionName, String source) {
		if (!AppInfo.checkFeature(shell, AppFeature.SQL_QUERY)) {
			return null;
		}
		return openTab(container, null, (folder, item) -> SqlTab.createTab(folder, SWT.NONE, connection, databaseName, collectionName, this, item));
	}

	public AggregationComposite openAggregationEditor(TabContainer container, Connection3 connection, String databaseName,
			String collectionName, String source) {
		return openAggregationEditorImpl(container, connection, databaseName, collectionName, true, source);
	}

	public AggregationComposite openAggregationEditorImpl(TabContainer container, Connection3 connection, String databaseName,
			String collectionName, boolean showSaveOptions, String source) {
		if (!AppInfo.checkFeature(shell, AppFeature.AGGREGATION_EDITOR)) {
			return null;
		}
		// With no container the editor goes into the current dock's active folder; the title comes
		// from the editor itself.
		return openTab(container, null, (folder, item) -> new AggregationComposite(folder, SWT.NONE, false, connection,
				databaseName, collectionName, false, item, showSaveOptions));
	}

	/** Opens the aggregation editor in view mode to create a view on the given collection. */
	public AggregationComposite openCreateView(Connection3 connection, String databaseName, String collectionName) {
		if (!AppInfo.checkFeature(shell, AppFeature.AGGREGATION_EDITOR)) {
			return null;
		}
		// Opens the editor in view mode on the collection, without a title.
		return openTab(null, null, (folder, item) -> new AggregationComposite(item, folder, SWT.NONE, true, connection,
				databaseName, collectionName, true));
	}

	/** Opens the aggregation editor on an existing view to change its pipeline. */
	public AggregationComposite openEditView(ViewNode view) {
		if (!AppInfo.checkFeature(shell, AppFeature.AGGREGATION_EDITOR)) {
			return null;
		}
		return openTab(null, view.getName(), (folder, item) -> new AggregationComposite(item, folder, SWT.NONE, true,
				view.getConnection(), view.getDatabaseName(), view.getName(), false));
	}

	public MapReduceTab openMapReduce(TabContainer container, Connection3 connection, String databaseName, String collectionName,
			String query, String sort, String limit) {
		if (!AppInfo.checkFeature(shell, AppFeature.MAP_REDUCE)) {
			return null;
		}
		return openTab(container, null, (folder, item) -> MapReduceTab.create(folder, this, connection, databaseName, collectionName,
				query, sort, limit, item));
	}

	public UsersTab openUsersTab(Connection3 connection, String databaseName, String selectName) {
		if (!AppInfo.checkFeature(shell, AppFeature.USERS_TAB)) {
			return null;
		}
		return openTab(null, databaseName + " - Users", (folder, item) -> UsersTab.create(folder, this, connection, databaseName, selectName));
	}

	public RolesTab openRolesTab(Connection3 connection, String databaseName, String selectName) {
		if (!AppInfo.checkFeature(shell, AppFeature.ROLES_TAB)) {
			return null;
		}
		// The roles tab also needs the controller's user service.
		return openTab(null, databaseName + " - Roles", (folder, item) -> RolesTab.create(folder, this, connection, controller.getUserService(),
				databaseName, selectName));
	}

	public CollectionHistoryTab openCollectionHistory(CollectionNode3 collection) {
		return openTab(null, null, (folder, item) -> CollectionHistoryTab.create(folder, item, controller, collection.getConnection(),
				collection.getDatabaseName(), collection.getName()));
	}

	public CurrentOpsTab showCurrentOperations(ExecutionContext ctx, Connection3 connection, String databaseName, String collectionName) {
		if (ctx != null) {
			// Attaching the given dock first makes openTab with a null folder open the tab in that
			// dock's active folder.
			attachContext(ctx);
		}
		return openTab(null, CurrentOpsTab.CURRENT_OPS_TITLE, (folder, item) -> CurrentOpsTab.create(folder, this, connection, databaseName, collectionName));
	}

	/** Opens the stored functions of the database the given tree node belongs to. */
	public StoredFunctionsPanel openStoredFunction(Object node) {
		if (!(node instanceof TreeNode)) {
			return null;
		}
		TreeNode treeNode = (TreeNode) node;
		String databaseName = databaseOf(treeNode);
		if (databaseName == null) {
			return null;
		}
		return openTab(null, null, (folder, item) -> StoredFunctionsPanel.create(folder, this, treeNode.getConnection(), databaseName));
	}

	private static String databaseOf(TreeNode node) {
		// Walks up the parents to the nearest database node; null when the node is above the
		// databases, such as a connection.
		for (TreeNode n = node; n != null; n = n.getParent()) {
			if (n instanceof DatabaseNode) {
				return n.getName();
			}
		}
		return null;
	}

	/** Opens the tab that suits the given tree node: a collection, view, bucket or database item. */
	public void openItemTab(Object node) {
		// Other node kinds are ignored. A database node opens statistics for the tree's current
		// selection, not for the node argument.
		if (node instanceof CollectionNode3) {
			CollectionNode3 collection = (CollectionNode3) node;
			openCollectionView(collection.getConnection(), collection.getDatabaseName(), collection.getName(), "connectionTree");
		} else if (node instanceof ViewNode) {
			ViewNode view = (ViewNode) node;
			openViewNode(view.getConnection(), view.getDatabaseName(), view.getName());
		} else if (node instanceof BucketNode) {
			BucketNode bucket = (BucketNode) node;
			openGridFsTab(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName());
		} else if (node instanceof DatabaseNode) {
			openDatabaseStats();
		}
	}

	public void openFiles(FileOpenHandler handler, List<File> files) {
		if (files == null || files.isEmpty()) {
			return;
		}
		// Files open in list order; the first failure is reported and later files are not tried,
		// while files already opened stay open.
		for (File file : files) {
			try {
				handler.reopenFile(file.getAbsolutePath());
			} catch (Exception e) {
				handler.reportError("Failed to open " + file.getName(), e);
				return;
			}
		}
	}

	public TasksTab openTasksTab(TabContainer container) {
		// An open tasks tab is brought to the front and returned before the feature check runs.
		Pair<TabItem2, BaseComposite> open = findViewOfClass(TasksTab.class);
		if (open != null) {
			executeRequest(open.getSecond());
			return (TasksTab) open.getSecond();
		}
		if (!AppInfo.checkFeature(shell, AppFeature.TASKS)) {
			return null;
		}
		return openTab(container, null, (folder, item) -> TasksTab.create(folder));
	}

	public TasksTab openTasksTabForSelection() {
		return openTasksTab(null);
	}

	public void openMyResourcesTab() {
		// Shows the resources in the sidebar rather than in a tab.
		sidebar.expandSidebar();
		sidebar.updateSharingState(true);
	}

	/** The query manager lists the saved queries and scripts. */
	public BookmarkTab openQueryManager() {
		// Only one query manager is opened; an existing one is brought to the front.
		Pair<TabItem2, BaseComposite> open = findViewOfClass(BookmarkTab.class);
		if (open != null) {
			executeRequest(open.getSecond());
			return (BookmarkTab) open.getSecond();
		}
		return openTab(null, null, (folder, item) -> BookmarkTab.create(folder));
	}

	// ---------------------------------------------------------------------------------------------
	// Actions on the connection tree's selection

	private ConnectionTreeView tree() {
		return getResultsView();
	}

	private CollectionStats selectedTarget() {
		// Null without a tree view or a selection that yields collection info.
		return tree() == null ? null : tree().getSelectedInfo();
	}

	private Connection3 selectedConnection() {
		CollectionStats target = selectedTarget();
		// The selection's first field is the connection, the second the database and the third the
		// collection; code below treats a null database or collection as a selection that does not
		// reach that level.
		return target == null ? null : (Connection3) target.first;
	}

	private String selectedDatabase() {
		CollectionStats target = selectedTarget();
		return target == null ? null : (String) target.second;
	}

	private String selectedCollection() {
		CollectionStats target = selectedTarget();
		return target == null ? null : (String) target.third;
	}

	private Object firstSelected() {
		// Null when nothing is selected; with a multiple selection only the first node is used.
		Object[] data = tree() == null ? null : tree().getSelectedData();
		return data == null || data.length == 0 ? null : data[0];
	}

	private boolean requireConnection(String title) {
		// Warns and returns false when no connection is selected, so callers can stop right away.
		if (selectedConnection() == null) {
			MessageDialogs.showWarning(shell, title, "Please select a connection, database or collection in the connection tree in the left-hand pane.");
			return false;
		}
		return true;
	}

	private boolean requireDatabase(String title) {
		if (selectedDatabase() == null) {
			MessageDialogs.showWarning(shell, title, "Please select a database or collection in the connection tree in the left-hand pane.");
			return false;
		}
		return true;
	}

	public void deleteSelectedCollections() {
		// Dropping goes through the controller's confirmation; the tree view must exist here.
		controller.confirmDropCollections(tree().getActiveCollections());
	}

	/** Drop Collection from the main menu. */
	public void deleteSelectedItems() {
		deleteSelectedCollections();
	}

	/** Drops the selected views. */
	public void dropSelectedViews() {
		controller.confirmDropCollections(tree().getActiveViews());
	}

	/** Rename View from the connection tree's menu. */
	public void renameSelectedView() {
		Object selected = firstSelected();
		if (selected instanceof ViewNode) {
			controller.viewDocument((ViewNode) selected);
		}
	}

	public void deleteSelectedDatabases() {
		controller.dropDatabases(tree().getDatabases());
	}

	/** Drops the selected indexes. */
	public void dropSelectedIndexes() {
		controller.dropIndexes(tree().getActiveIndexes());
	}

	public void dropSelectedBuckets() {
		// a bucket is its ".files" and ".chunks" collections
		List<CollectionNode3> collections = new ArrayList<>();
		for (t3.utils.treeview.BucketNode bucket : tree().getActiveBuckets()) {
			// Buckets whose collections are not found in their database add nothing to the drop.
			for (String suffix : List.of(".files", ".chunks")) {
				CollectionNode3 collection = bucket.getDatabase().findCollection(bucket.getName() + suffix);
				if (collection != null) {
					collections.add(collection);
				}
			}
		}
		controller.confirmDropCollections(collections);
	}

	/** Clears the selected collections. */
	public void clearSelectedCollections() {
		controller.clearCollections(tree().getActiveCollections());
	}

	/** Renames the selected collection. */
	public void renameSelectedCollection() {
		Object selected = firstSelected();
		if (selected instanceof CollectionNode3) {
			controller.renameCollection((CollectionNode3) selected);
		}
	}

	public void dropCollectionOf(Connection3 connection, String databaseName, String collectionName) {
		// Nothing happens when the controller finds no node.
		CollectionNode3 node = controller.findCollection(connection, databaseName, collectionName);
		if (node != null) {
			controller.confirmDropCollections(List.of(node));
		}
	}

	public void dropViewOf(Connection3 connection, String databaseName, String viewName) {
		// Views are looked up and dropped the same way as collections.
		CollectionNode3 node = controller.findCollection(connection, databaseName, viewName);
		if (node != null) {
			controller.confirmDropCollections(List.of(node));
		}
	}

	/** Duplicates the selected collection within its database. */
	public void copySelectedCollection() {
		List collections = tree().getActiveCollections();
		if (collections.isEmpty()) {
			return;
		}
		// Only the first selected collection is copied; the target is its own database, so
		// copyCollectionsInto gives the copy a new name.
		CollectionNode3 collection = (CollectionNode3) collections.get(0);
		copyIntoTarget(List.of(collection), null, collection.getDatabaseNode());
	}

	/** Add Database. */
	public void addDatabase() {
		Object selected = firstSelected();
		// Walks up from the first selected node to its connection, so a selected database or
		// collection also works.
		for (Object n = selected; n instanceof TreeNode; n = ((TreeNode) n).getParent()) {
			if (n instanceof ConnectionNode) {
				controller.createDatabase((ConnectionNode) n);
				return;
			}
		}
		MessageDialogs.showWarning(shell, "Add Database", "Please select a connection in the connection tree in the left-hand pane.");
	}

	private DatabaseNode selectedDatabaseNode() {
		// Null when the selection is above the database level or empty.
		for (Object n = firstSelected(); n instanceof TreeNode; n = ((TreeNode) n).getParent()) {
			if (n instanceof DatabaseNode) {
				return (DatabaseNode) n;
			}
		}
		return null;
	}

	/** Add Collection, from the menu or the tree. */
	public void createCollection(String source) {
		DatabaseNode database = selectedDatabaseNode();
		if (database == null) {
			MessageDialogs.showWarning(shell, "Add Collection", "Please select a database in the connection tree in the left-hand pane.");
			return;
		}
		addCollectionTo(database, source);
	}

	/** Add Collection for the given database (from an IntelliShell tab). */
	public void openCollectionDialog(Connection3 connection, String databaseName) {
		DatabaseNode database = getResultsView() == null ? null : getResultsView().findNode(connection, databaseName);
		if (database == null) {
			MessageDialogs.showWarning(shell, "Add Collection", "The database " + databaseName + " is not shown in the connection tree.");
			return;
		}
		addCollectionTo(database, "intelliShell");
	}

	private void addCollectionTo(DatabaseNode database, String source) {
		AddCollectionDialog dialog = new AddCollectionDialog(shell, database.getConnection(), database.getName());
		// Any result other than 0 counts as cancelled and creates nothing.
		if (dialog.open() != 0) {
			return;
		}
		// Every option the dialog collected is passed on; the controller creates the collection.
		controller.createCollection(database, dialog.getCollectionName(), dialog.isCapped(), dialog.getMaxSizeBytes(),
				dialog.getMaxDocuments(), dialog.getStorageEngineConfig(), dialog.getCollectionOptions(), dialog.getCollation(),
				dialog.isTimeSeries(), dialog.getExpireAfterSeconds(), dialog.getTimeSeriesOptions(),
				dialog.getClusteredIndexOptions(), source);
	}

	/** Add GridFS Bucket. */
	public void addBucket() {
		// The database node comes from the selection and is null when none is selected.
		controller.addGridFsBucket(selectedDatabaseNode());
	}

	/** Add View: opens the aggregation editor to build the view's pipeline. */
	public void addView() {
		// Needs a database; the selected collection, which may be null, becomes the view's source.
		if (!requireDatabase("Add View")) {
			return;
		}
		openCreateView(selectedConnection(), selectedDatabase(), selectedCollection());
	}

	/** Add Index on the selected collection. */
	public void addIndex() {
		if (selectedCollection() == null) {
			MessageDialogs.showWarning(shell, "Add Index", "Please select a collection in the connection tree in the left-hand pane.");
			return;
		}
		// The index manager checks the selection again and may return null; the add action runs
		// only on an opened tab.
		IndexManagerTab tab = openIndexManager();
		if (tab != null) {
			tab.addIndex();
		}
	}

	/** Edit Index: opens the properties of the selected index. */
	public void editSelectedIndex() {
		Object selected = firstSelected();
		if (selected instanceof IndexNode) {
			IndexNode index = (IndexNode) selected;
			// Opens the properties tab named after the index; other selections do nothing.
			openTab(null, index.getIndexName(), (folder, item) -> app.eldanex.gui.stats.IndexPropertiesTab.create(folder, this,
					index.getConnection(), index.getDatabaseName(), index.getCollectionName(), index.getIndexName(), item));
		}
	}

	/** View details of the selected index. */
	public void viewSelectedIndexDetails() {
		editSelectedIndex();
	}

	public void setIndexHidden(boolean hidden) {
		List indexes = tree().getActiveIndexes();
		// Nothing is sent when no indexes are selected.
		if (!indexes.isEmpty()) {
			controller.refreshIndexes(indexes, hidden);
		}
	}

	public void editValidator() {
		if (selectedCollection() == null) {
			return;
		}
		Connection3 connection = selectedConnection();
		String databaseName = selectedDatabase();
		String collectionName = selectedCollection();
		// The controller loads the current validation settings and calls back with them. An error
		// is shown and stops there; otherwise the dialog opens on them, and OK sends the new
		// options, with a failure reported as an error. The callback returns null because it is a
		// function.
		controller.createCollectionWithOptions(connection, databaseName, collectionName, r -> {
			t3.eldanex.gui.collections.ValidationSettings settings = (t3.eldanex.gui.collections.ValidationSettings) r;
			if (settings.error != null) {
				onCollectionError(settings.error);
				return null;
			}
			t3.eldanex.gui.collections.QueryPanel dialog = new t3.eldanex.gui.collections.QueryPanel(shell, connection, databaseName);
			dialog.setCollectionName(collectionName);
			dialog.setOptions(settings);
			if (dialog.open() == org.eclipse.jface.window.Window.OK) {
				controller.createValidatedCollection(connection, databaseName, collectionName, dialog.getCollectionOptions(), e -> {
					if (e != null) {
						onCollectionError((Throwable) e);
					}
				});
			}
			return null;
		});
	}

	public List<String> listIndexNames(CollectionNode3 collection) {
		List<String> names = new ArrayList<>();
		// Index names in the order the collection lists its index nodes.
		for (Object child : collection.getIndexes()) {
			names.add(((IndexNode) child).getIndexName());
		}
		return names;
	}

	// Statistics and server information

	public void openDatabaseStats() {
		if (!requireDatabase("Database Statistics")) {
			return;
		}
		Connection3 connection = selectedConnection();
		String databaseName = selectedDatabase();
		// The statistics tab gets its database after creation; the tab title names the database.
		openTab(null, databaseName + " - Database Statistics", (folder, item) -> {
			DatabaseStatsTab tab = DatabaseStatsTab.create(folder, this, connection);
			tab.setDbName(databaseName);
			return tab;
		});
	}

	/** Collection Statistics of all collections of the selected database. */
	public void openAllStats() {
		if (!requireDatabase("Collection Statistics")) {
			return;
		}
		Connection3 connection = selectedConnection();
		String databaseName = selectedDatabase();
		openTab(null, databaseName + " - Collection Statistics", (folder, item) -> {
			AllCollectionStatsTab tab = AllCollectionStatsTab.create(folder, this, connection);
			tab.setDbName(databaseName);
			return tab;
		});
	}

	public void openServerStatus() {
		openAllStats();
	}

	public void openCollectionStats() {
		if (selectedCollection() == null) {
			MessageDialogs.showWarning(shell, "Collection Statistics", "Please select a collection in the connection tree in the left-hand pane.");
			return;
		}
		Connection3 connection = selectedConnection();
		String databaseName = selectedDatabase();
		String collectionName = selectedCollection();
		openTab(null, collectionName + " - Collection Statistics", (folder, item) -> {
			CollectionStatsTab tab = CollectionStatsTab.create(folder, this, connection);
			tab.setDbName(databaseName);
			tab.setCollectionName(collectionName);
			return tab;
		});
	}

	private Connection3 connectionFor(ServerAddress2 server) {
		Connection3 connection = selectedConnection();
		// Without a server the selected connection is used; with one, a connection to that member
		// is made from the selected connection's info.
		return connection == null || server == null ? connection : controller.connectBlocking(connection.getInfo(), server);
	}

	/** Server Status of the selected connection. */
	public void showServerStatus() {
		if (requireConnection("Server Status")) {
			Connection3 connection = selectedConnection();
			openTab(null, "Server Status", (folder, item) -> ServerStatusTab.create(folder, this, connection));
		}
	}

	public void runAction() {
		showServerStatus();
	}

	/** Server Status of one member of the selected connection. */
	public void showServerStatusOf(ServerAddress2 server) {
		if (requireConnection("Server Status")) {
			Connection3 connection = connectionFor(server);
			openTab(null, "Server Status", (folder, item) -> ServerStatusTab.create(folder, this, connection));
		}
	}

	public void showServerStatusCharts() {
		if (requireConnection("Server Status Charts")) {
			Connection3 connection = selectedConnection();
			openTab(null, "Server Status Charts", (folder, item) -> ServerStatusChartsTab.create(folder, connection));
		}
	}

	/** Server Status Charts of one member of the selected connection. */
	public void showServerStatusChartsOf(ServerAddress2 server) {
		if (requireConnection("Server Status Charts")) {
			Connection3 connection = connectionFor(server);
			openTab(null, "Server Status Charts", (folder, item) -> ServerStatusChartsTab.create(folder, connection));
		}
	}

	public void showServerInfo() {
		if (requireConnection("Server Build Info")) {
			Connection3 connection = selectedConnection();
			openTab(null, "Server Build Info", (folder, item) -> ServerBuildInfoTab.create(folder, this, connection));
		}
	}

	/** Server Build Info of one member of the selected connection. */
	public void showServerInfoOf(ServerAddress2 server) {
		if (requireConnection("Server Build Info")) {
			Connection3 connection = connectionFor(server);
			openTab(null, "Server Build Info", (folder, item) -> ServerBuildInfoTab.create(folder, this, connection));
		}
	}

	/** Returns the profiler view, or null when nothing suitable is selected. */
	public ProfilerView openQueryProfiler() {
		// The feature check runs first, so when it fails the user sees no selection warning.
		if (!AppInfo.checkFeature(shell, AppFeature.QUERY_PROFILER) || !requireDatabase("Query Profiler")) {
			return null;
		}
		Connection3 connection = selectedConnection();
		String databaseName = selectedDatabase();
		return openTab(null, "Query Profiler - " + databaseName, (folder, item) -> ProfilerView.create(folder, connection, databaseName, item));
	}

	public UsersTab openUsersTabForSelection() {
		if (!requireDatabase("Manage Users")) {
			return null;
		}
		return openUsersTab(selectedConnection(), selectedDatabase(), null);
	}

	public RolesTab openRolesTabForSelection() {
		if (!requireDatabase("Manage Roles")) {
			return null;
		}
		return openRolesTab(selectedConnection(), selectedDatabase(), null);
	}

	/** Add / Edit Stored Functions of the selected database. */
	public StoredFunctionsPanel openFirstSelected() {
		Object selected = firstSelected();
		return openStoredFunction(selected);
	}

	// Toolbar entries

	public void openViewOrFallback(String source) {
		if (tree() != null) {
			tree().openCollection(source);
		}
	}

	public void openViewByName(String source) {
		if (tree() != null) {
			tree().openAggregationEditor(source);
		}
	}

	public void openSqlQuery(String source) {
		if (tree() != null) {
			tree().runSql(source);
		}
	}

	public void openScript(String source) {
		if (tree() != null) {
			tree().openIntelliShell(getTabArea().getActiveFolder(), source);
		}
	}

	public void openSchemaTab() {
		// Needs both an analysis manager and a selected collection; a selected view is analysed as
		// a view, anything else as a collection.
		if (analysisManager != null && selectedCollection() != null) {
			SchemaSource source = firstSelected() instanceof ViewNode
					? SchemaSource.ofView(selectedConnection(), true, selectedDatabase(), selectedCollection())
					: SchemaSource.ofCollection(selectedConnection(), true, selectedDatabase(), selectedCollection());
			openTab(null, "Schema: " + selectedCollection(), (folder, item) -> AnalysisTab.create(folder, analysisManager, source));
		} else {
			MessageDialogs.showWarning(shell, "Schema", "Please select a collection in the connection tree in the left-hand pane.");
		}
	}

	/** Data Compare & Sync: the selected collection's connection on both sides, the collection shown in the source. */
	public void compareSelection() {
		// Without a tree node or a connection, an empty comparison opens instead; that path does
		// its own feature check.
		if (!(firstSelected() instanceof TreeNode node) || selectedConnection() == null) {
			openNewComparison(shell);
			return;
		}
		if (!AppInfo.checkFeature(shell, AppFeature.COMPARE_AND_SYNC)) {
			return;
		}
		Connection4 info = selectedConnection().getInfo();
		// Both sides start on the selected connection's info, and the node is shown in the source.
		openTab(null, TaskType.DCS.getDescription(), (folder, item) -> ComparisonTab.createWithConnection(folder, item, null, info, getCompareTask(), node));
	}

	/** Opens an empty Data Compare & Sync tab. */
	public ComparisonTab openNewComparison(Shell parent) {
		if (!AppInfo.checkFeature(parent, AppFeature.COMPARE_AND_SYNC)) {
			return null;
		}
		return openTab(null, TaskType.DCS.getDescription(), (folder, item) -> ComparisonTab.create(folder, item, null, getCompareTask(), false));
	}

	/** Export from the toolbar: the export wizard for the selection. */
	public void exportSelection() {
		if (tree() != null) {
			tree().exportSelected();
		}
	}

	/** Import from the toolbar. */
	public void openImport() {
		runImport(getTabArea().getActiveFolder());
	}

	/** Opens the import wizard; the chosen import opens in the given folder. */
	public void runImport(TabContainer container) {
		ImportSettings wizard = new ImportSettings();
		// A cancelled wizard or one that returns no format opens nothing; the selection is read
		// only after the wizard has closed.
		if (new ExportWizardDialog(shell, wizard, IMPORT_TASK_TYPES).open() != 0 || wizard.getFormat() == null) {
			return;
		}
		Connection3 connection = selectedConnection();
		String databaseName = selectedDatabase();
		String collectionName = selectedCollection();
		// The format picks the import tab; any format not listed, JSON included, opens the JSON
		// import.
		switch (wizard.getFormat()) {
			case CSV -> openTab(container, null, (folder, item) -> CsvImportTab.createWithTarget(folder, item, null, connection, databaseName, collectionName));
			case SQL -> openTab(container, null, (folder, item) -> SqlImportTab.createFromConnection(folder, item, connection, databaseName, collectionName));
			case BSON_ARCHIVE -> openTab(container, null, (folder, item) -> BsonArchiveImportTab.createFromNames(folder, item, connection, databaseName, collectionName));
			case BSON_FOLDER -> openTab(container, null, (folder, item) -> BsonFolderImportTab.create(folder, item,
					connection == null ? null : new BsonFolderImportTask(null, connection.getId()).getImportJob(), null, ""));
			default -> openTab(container, null, (folder, item) -> JsonImportTab.createForTarget(folder, item, connection, databaseName, collectionName));
		}
	}

	/**
	 * The import task types the wizard offers; runActionCurrent sends the same types to runImport.
	 */
	private static final Set<TaskType> IMPORT_TASK_TYPES = Set.of(TaskType.JSON_IMPORT, TaskType.CSV_IMPORT, TaskType.SQL_IMPORT,
			TaskType.BSON_ARCHIVE_IMPORT, TaskType.BSON_FOLDER_IMPORT, TaskType.COLLECTION_IMPORT);

	/** Opens a new tab of the given task type for the current selection. */
	public void openTask(TaskType type) {
		runActionCurrent(type);
	}

	public void runTask(TaskType type) {
		runActionCurrent(type);
	}

	public void runActionCurrent(TaskType type) {
		// Each task type names the feature it needs; nothing opens when the check fails.
		if (!AppInfo.checkFeature(shell, type.getAppFeature())) {
			return;
		}
		Connection3 connection = selectedConnection();
		List<Pair<String, String>> collections = new ArrayList<>();
		if (tree() != null) {
			// The selected collections become pairs of database and collection name, which the
			// task tabs below receive.
			for (Object node : tree().getActiveCollections()) {
				CollectionNode3 collection = (CollectionNode3) node;
				collections.add(new Pair<>(collection.getDatabaseName(), collection.getName()));
			}
		}
		switch (type) {
			case DATA_MASKING -> openTab(null, null, (folder, item) -> DataMaskingTab.create(folder, item, connection, collections));
			case MIGRATION_TO_SQL -> openTab(null, type.getDescription(), (folder, item) -> MigrationToSqlTab.create(folder, item, connection, collections));
			case MIGRATION_FROM_SQL -> openTab(null, type.getDescription(), (folder, item) -> MigrationFromSqlTab.create(folder, item,
					connection == null ? null : connection.getInfoUuid(), selectedDatabase()));
			case RESCHEMA -> {
				// The reschema pane starts empty and gets one source per selected collection with
				// default scan settings, only when a connection is selected.
				ReschemaPane pane = openTab(null, type.getDescription(), ReschemaPane::createEmpty);
				if (pane != null && connection != null) {
					for (Pair<String, String> collection : collections) {
						pane.addSource(new ScanSettings(), new CollectionSource(connection.getId(), collection.getFirst(), collection.getSecond()));
					}
				}
			}
			case EXPORT -> exportSelection();
			case DCS -> openNewComparison(shell);
			case INTELLISHELL_SCRIPT -> openTab(null, type.getDescription(), IntelliShellScriptTab::create);
			case JSON_IMPORT, CSV_IMPORT, SQL_IMPORT, BSON_ARCHIVE_IMPORT, BSON_FOLDER_IMPORT, COLLECTION_IMPORT -> runImport(null);
			// Types without a case are only logged.
			default -> Logger.warn("No tab opens a new task of type " + type);
		}
	}

	public void openDialog(Shell parent) {
		new AboutDialog(parent, AppInfo.getVersion()).open();
	}

	// ---------------------------------------------------------------------------------------------
	// Copy and paste in the connection tree

	/** Copies whole databases into the target connection, each under its own name. */
	public void copyDatabases(ConnectionNode target, List databases) {
		// Each database is copied into a database of the same name on the target connection.
		for (Object database : databases) {
			DatabaseNode source = (DatabaseNode) database;
			copyCollectionsInto(source.getCollections(), target.getConnection(), source.getName());
		}
	}

	/** Copies all collections of a database into another database. */
	public void copyDatabaseInto(DatabaseNode source, DatabaseNode target, LazyOptionalHolder options) {
		// Collections keep their names unless the name is already taken in the target database.
		copyCollectionsInto(source.getCollections(), target.getConnection(), target.getName());
	}

	/** Copies collections into the same-named databases of the target connection. */
	public void copyCollectionsToTarget(List collections, ConnectionNode target) {
		for (Object node : collections) {
			CollectionNode3 collection = (CollectionNode3) node;
			// Each collection goes into the same-named database on the target connection, one call
			// per collection.
			copyCollectionsInto(List.of(collection), target.getConnection(), collection.getDatabaseName());
		}
	}

	/** Copies collections (or views) into the target database. */
	public void copyIntoTarget(List collections, List views, DatabaseNode target) {
		// Views go through the same copy as collections.
		if (collections != null && !collections.isEmpty()) {
			copyCollectionsInto(collections, target.getConnection(), target.getName());
		}
		if (views != null && !views.isEmpty()) {
			copyCollectionsInto(views, target.getConnection(), target.getName());
		}
	}

	/**
	 * Starts one tracked copy per collection. A collection whose name is taken in the target
	 * database is copied under a new name ("name (copy)", "name (copy 2)" ...).
	 */
	private void copyCollectionsInto(List collections, Connection3 targetConnection, String targetDatabase) {
		// A missing target connection or an empty list starts nothing and refreshes nothing.
		if (collections == null || collections.isEmpty() || targetConnection == null) {
			return;
		}
		// fetched when the connection holds no names for the database yet (a new connection after Refresh All)
		List<String> taken = new ArrayList<>(Futures.getUnchecked(targetConnection.getCollectionNamesFuture(targetDatabase, true, true)));
		for (Object node : collections) {
			CollectionNode3 collection = (CollectionNode3) node;
			String targetName = collection.getName();
			// For a taken name "orders" with "orders (copy)" also taken, i=1 tries "orders (copy)"
			// and i=2 gives "orders (copy 2)".
			for (int i = 1; taken.contains(targetName); i++) {
				targetName = collection.getName() + (i == 1 ? " (copy)" : " (copy " + i + ")");
			}
			// The chosen name is added to the list, so two sources with the same name in one batch
			// get different target names.
			taken.add(targetName);
			// Each copy gets its own tracked operation, which the operations tree shows when it
			// exists.
			ElapsedTimer operation = operations.createTaskBuilder()
					.named("Copy Collection - " + collection.getName())
					.build();
			controller.getImportExportService().copyCollectionToConnection(collection.getConnection(), collection.getDatabaseName(),
					collection.getName(), operation, targetConnection, targetDatabase, targetName,
					ConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH, false, false, false);
			if (getTabSearch() != null) {
				getTabSearch().revealOperation(operation);
			}
		}
		// The target database is refreshed once, after all copies have been started.
		refreshDatabase(targetConnection, targetDatabase);
	}

	/** Copies the documents of the given collections into the target collection. */
	public void copyCollections(List collections, CollectionNode3 target) {
		// A new copier for each call, with the operations, tree, controller, shell and operations
		// view of this window.
		new CollectionCopier(operations, tree(), controller, shell, getTabSearch()).copyCollections(collections, target);
	}

	/** Creates the given indexes on the target collection. */
	public void copyIndexes(List indexes, CollectionRef target) {
		for (Object node : indexes) {
			IndexNode index = (IndexNode) node;
			// Indexes whose name the target already lists are skipped; the others are read from
			// the source server and created on the target.
			if (target.getChildren().contains(index.getIndexName())) {
				continue;
			}
			IndexDefinition definition = MongoUtils.findIndex(index.getConnection().getClient(), index.getDatabaseName(),
					index.getCollectionName(), index.getIndexName());
			controller.createIndex(target.getConnection(), target.getDatabaseName(), target.getCollectionName(),
					definition, definition.isUnique(), null, r -> {
						// A successful index refreshes the target's database; a failure is shown
						// as an error.
						refreshDatabase(target.getConnection(), target.getDatabaseName());
						return null;
					}, e -> onCollectionError((Throwable) e));
		}
	}

	public void pasteIndexes(List indexes, CollectionRef target) {
		copyIndexes(indexes, target);
	}

	// ---------------------------------------------------------------------------------------------
	// Users, roles and functions shown in the tree

	private void refreshDatabaseChildren(Connection3 connection, String databaseName) {
		refreshDatabase(connection, databaseName);
	}

	/** The open users or roles tabs of this connection's database, which a change of a user or role updates. */
	private <T extends AbstractTab> List<T> tabsOf(Class<T> type, Connection3 connection, String databaseName) {
		// Matches tabs by connection identity and database: a roles tab by its database name,
		// other tabs by their tab key. databaseName must not be null, because equals is called on
		// it.
		return streamOpenTabs().filter(type::isInstance).map(type::cast)
				.filter(tab -> tab.getConnection() == connection
						&& databaseName.equals(tab instanceof RolesTab r ? r.getDatabaseName() : tab.getTabKey()))
				.toList();
	}

	public void onChildAdded(Connection3 connection, String databaseName, Object child) {
		refreshDatabaseChildren(connection, databaseName);
		// The tree is refreshed, then every open users tab of that database gets the new user.
		tabsOf(UsersTab.class, connection, databaseName).forEach(t -> t.addLoadedUser((Role) child));
	}

	public void onChildChanged(Connection3 connection, String databaseName, String name, Object child) {
		refreshDatabaseChildren(connection, databaseName);
		tabsOf(UsersTab.class, connection, databaseName).forEach(t -> t.replaceUser(name, (Role) child));
	}

	public void onChildrenRemoved(Connection3 connection, String databaseName, List<String> names) {
		refreshDatabaseChildren(connection, databaseName);
		tabsOf(UsersTab.class, connection, databaseName).forEach(t -> t.removeUsers(names));
	}

	public void addField(Connection3 connection, String databaseName, Object role) {
		refreshDatabaseChildren(connection, databaseName);
		// The tree is refreshed, then every open roles tab of that database gets the new role.
		tabsOf(RolesTab.class, connection, databaseName).forEach(t -> t.onRoleCreated((t3.utils.role.RoleEntry) role));
	}

	public void updateField(Connection3 connection, String databaseName, Object role) {
		refreshDatabaseChildren(connection, databaseName);
		tabsOf(RolesTab.class, connection, databaseName).forEach(t -> t.onRoleUpdated((t3.utils.role.RoleEntry) role));
	}

	public void removeFields(Connection3 connection, String databaseName, List names) {
		refreshDatabaseChildren(connection, databaseName);
		tabsOf(RolesTab.class, connection, databaseName).forEach(t -> t.removeRolesByName(names));
	}

	public void onColumnAdded(Connection3 connection, String databaseName, String oldName, String newName) {
		refreshDatabaseChildren(connection, databaseName);
	}

	public void onColumnsRemoved(Connection3 connection, String databaseName, List names) {
		refreshDatabaseChildren(connection, databaseName);
	}

	// ---------------------------------------------------------------------------------------------
	// Errors reported by background tasks

	public void onCollectionError(Throwable error) {
		// Logged right away on the calling thread; the dialog is queued on the UI thread, so
		// background tasks may call this.
		Logger.error(error);
		SwtUtils.asyncExecIfAlive(shell, () -> MessageDialogs.showError(shell, "Error", error));
	}

	public void onAddDatabaseFailed(Throwable error) {
		Logger.error(error);
		SwtUtils.asyncExecIfAlive(shell, () -> MessageDialogs.showError(shell, "Add Database", error));
	}

	public void onDropDatabaseFailed(Throwable error) {
		Logger.error(error);
		SwtUtils.asyncExecIfAlive(shell, () -> MessageDialogs.showError(shell, "Drop Database", error));
	}

	// ---------------------------------------------------------------------------------------------
	// Jobs

	/** Opens an export tab with the given sources. */
	public ExportTab startExport(List sources, ExportFormat format, String source) {
		return startExport(sources, format, source, null);
	}

	public ExportTab startExport(List sources, ExportFormat format, String source, TabContainer container) {
		// The tab is created through ExportTab::create, and sources are added only when it opened.
		ExportTab tab = openTab(container, "Export", ExportTab::create);
		if (tab != null) {
			tab.addUnits(sources, format);
		}
		return tab;
	}

	public void exportData(ExportJob job, boolean checkJob) {
		controller.getImportExportService().runExport(job, new DefaultServiceFactory(), checkJob);
	}

	private void runImportJob(ImportJob job, boolean checkJob, Runnable finished) {
		controller.getImportExportService().runImport(job, new DefaultServiceFactory(), finished, checkJob);
	}

	public void runImportJob(ImportJob job, boolean checkJob) {
		// The tree is refreshed once the import reports that it has finished.
		runImportJob(job, checkJob, this::refreshTree);
	}


	public void exportSqlScript(MigrationToSqlJob job, boolean automatic) {
		controller.getMigrationExporter().exportToSql(job, automatic);
	}

	/** Runs the enabled units of a migration from SQL (a saved task or one run from its tab). */
	public void importSqlScript(MigrationFromSqlJob job, boolean automatic) {
		controller.getMigrationExporter().importFromSql(job.getEnabledUnits(), job, automatic);
	}

	public void applyDataMasking(DataMaskingJob job, List units, boolean bypassAuth) {
		controller.getDataMaskingTab().runMasking(job, units, bypassAuth);
	}

	public void applyEditorOption(ScriptJob job, boolean scheduled) {
		// The runner gets this window's operations and a supplier of the shell; the tree is
		// refreshed as soon as runScript returns.
		new ScriptRunner(getOperationController(), AppWindow::getShell).runScript(job, scheduled);
		refreshTree();
	}

	// ---------------------------------------------------------------------------------------------
	// Views of the active tab

	/** The view of the given class that is active in the given dock manager, or null. */
	public <T> T getTabView(ExecutionContext ctx, Class<T> viewClass) {
		BaseComposite content = ctx == null ? null : ctx.getCurrentComposite();
		// Null without a context, or when the current tab is of another class.
		return viewClass.isInstance(content) ? viewClass.cast(content) : null;
	}





	public void activateDockManager(ExecutionContext ctx) {
		attachContext(ctx);
	}

	// Menu states of further kinds of tab.

	/** The operations tab: nothing tab-specific. */
	public void applyDefaultOnly(Shell target) {
		applyClearFlags(target);
	}

	/** Statistics tabs. */
	public void applyHideFlags(Shell target) {
		// The statistics, current operations and GridFS states all enable the refresh entry on top
		// of the tree's entries.
		applyMenuState(target, connectionOptions().enableRefreshView());
	}

	/** The current operations tab. */
	public void applyPrintFlags(Shell target) {
		applyMenuState(target, connectionOptions().enableRefreshView());
	}

	/** GridFS bucket tabs. */
	public void applyShowFlags(Shell target) {
		applyMenuState(target, connectionOptions().enableRefreshView());
	}

	/** The stored functions tab. */
	public void applySortFlags(Shell target) {
		// The stored functions tab also enables the file entries.
		applyMenuState(target, connectionOptions().enableFileEditor().enableRefreshView());
	}

	// File menu entries that act on the connection tree's selection.

	/** Search in... */
	public void openSearch(BaseComposite current, String source) {
		if (tree() != null) {
			// Opens the tree's search; the current view and the source are not used.
			tree().openSearch();
		}
	}

	/** Open IntelliShell. */
	public void openIntelliShell(Control control, String source) {
		openScript(source);
	}

	/** Open SQL. */
	public void openSql(BaseComposite target, String source) {
		openSqlQuery(source);
	}

	/** Open Tasks. */
	public TasksTab openTasks(BaseComposite current) {
		return openTasksTab(null);
	}

	/** Create new task. */
	public void newTask() {
		showTabDialog(shell);
	}

	/** Current Operations for a tab's collection. */
	public CurrentOpsTab openResultsTab(ExecutionContext ctx, Connection3 connection, String databaseName, String collectionName) {
		return showCurrentOperations(ctx, connection, databaseName, collectionName);
	}

	public IndexManagerTab openIndexManager() {
		// Needs a selected collection; otherwise a warning is shown and null returned.
		if (selectedCollection() == null) {
			MessageDialogs.showWarning(shell, "Manage Indexes", "Please select a collection in the connection tree in the left-hand pane.");
			return null;
		}
		Connection3 connection = selectedConnection();
		String databaseName = selectedDatabase();
		String collectionName = selectedCollection();
		return openTab(null, collectionName + " - Indexes", (folder, item) -> IndexManagerTab.create(folder, connection, databaseName, collectionName, null));
	}

	// Connecting before a tab opens.

	private void whenDone(ListenableFuture future, Consumer onDone, Consumer onError) {
		// The callback runs on whichever thread completes the future, so both outcomes are passed
		// to the UI thread before the consumers see them.
		Futures.addCallback(future, new FutureCallback() {
			@Override
			public void onSuccess(Object result) {
				SwtUtils.asyncExecIfAlive(shell, () -> onDone.accept(result));
			}

			@Override
			public void onFailure(Throwable t) {
				SwtUtils.asyncExecIfAlive(shell, () -> onError.accept(t));
			}
		}, MoreExecutors.directExecutor());
	}

	/** Hands on the connection of the given tab. */
	public void openViewAsync(BaseComposite source, Consumer onConnection, Consumer onError, String key) {
		// Tabs that are not connection-bound use the tree selection's connection. One callback is
		// called before this method returns, on the caller's thread.
		Connection3 connection = source instanceof ConnectionBound ? ((ConnectionBound) source).getConnection() : selectedConnection();
		if (connection == null) {
			onError.accept(new IllegalStateException("The tab has no connection"));
		} else {
			onConnection.accept(connection);
		}
	}

	/** Opens IntelliShell on the target's database with the target query written out as shell code. */
	public IntelliShellTab openInIntelliShell(ExecutionContext ctx, Connection3 connection, CollectionInfo target) {
		// The target is turned into shell code; the first existing editor or a new one receives
		// it, and setModified(false) keeps the generated text from counting as an unsaved edit.
		String script = new MongoShellGenerator().generate(target);
		return openShellTab(ctx.getActiveFolder(), connection, target.getDatabaseName(), null, null, null, null,
				tab -> {
					ScriptEditor editor = tab.getScriptEditors().isEmpty() ? tab.createEditor(script, true) : tab.getScriptEditors().get(0);
					editor.setText2(script);
					editor.setModified(false);
				}, null, null, null, "queryCode");
	}

	/** Opens the SQL connection with the given id; the callbacks run on the UI thread. */
	public void openSqlConnection(UUID id, Consumer onOpened, Consumer onError) {
		SqlConnectionManager manager = SqlConnectionManager.getInstance();
		// An id that is not an SQL connection calls onError at once on the caller's thread;
		// otherwise the connection opens asynchronously and whenDone passes the result to the UI
		// thread.
		Object info = manager.getStore().findConnectionByUuid(id);
		if (!(info instanceof SqlConnection)) {
			onError.accept(new IllegalArgumentException("There is no SQL connection with the id " + id));
			return;
		}
		whenDone(manager.connectAsync((SqlConnection) info, null, createSessionFactory()), onOpened, onError);
	}

	public void openConnectionAsync(UUID id, Consumer onOpened, Consumer onError) {
		openSqlConnection(id, onOpened, onError);
	}

	/** Opens the collection a reference points to, with the referenced document as query. */
	public CollectionTab openReference(Connection3 connection, Object id, String databaseName, String collectionName) {
		CollectionTab tab = openCollectionView(connection, databaseName, collectionName, "reference");
		if (tab != null && id != null) {
			// The _id filter is written as a JSON string under the query field, and the whole
			// document is serialized again for the saved query.
			Document query = new Document(QueryField.QUERY.getFieldValue(), new Document("_id", id).toJson());
			tab.loadQuery(new SavedQuery(query.toJson()), true);
		}
		return tab;
	}

	// Binding IntelliShell editors to script task units.

	/** The unit's script goes into the tab's editor, and edits in the editor go back into the unit. */
	public void bindUnitToTab(IntelliShellTab tab, JobUnit unit, Runnable onChange) {
		IDocument document = tab.getActiveEditor().getEditor().getDocument();
		// The unit's script is put in before the listener is added, so loading it neither writes
		// back to the unit nor runs onChange.
		if (unit.getScript() != null) {
			document.set(unit.getScript());
		}
		document.addDocumentListener(new IDocumentListener() {
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
			}

			@Override
			public void documentChanged(DocumentEvent event) {
				// Every change copies the whole editor text into the unit; the listener is not
				// removed here.
				unit.setScript(document.get());
				if (onChange != null) {
					onChange.run();
				}
			}
		});
	}

	public void bindUnitToHost(ExecutionContext ctx, IntelliShellTab tab, JobUnit unit, Runnable onChange) {
		// Makes the given dock the current context before binding.
		attachContext(ctx);
		bindUnitToTab(tab, unit, onChange);
	}

	// Updates of the connection tree after changes made elsewhere.

	public void onBucketChanged(CollectionNode3 collection) {
		refreshDatabase(collection.getConnection(), collection.getDatabaseName());
	}

	public void onNodeUpdated(IndexNode index) {
		refreshDatabase(index.getConnection(), index.getDatabaseName());
	}

	public void refreshTreeEntry(Connection3 connection, DatabaseNode database, CollectionNode3 collection, String newName) {
		refreshDatabase(connection, database.getName());
	}

	public void renameItem(CollectionNode3 collection, String newName) {
		refreshCollectionName(collection, newName);
	}

	public void onFieldRenamed(Connection3 connection, String databaseName, String name) {
		refreshDatabase(connection, databaseName);
	}

	public void refreshCollectionView(Connection3 connection, String databaseName, String collectionName) {
		refreshDatabase(connection, databaseName);
	}

	public void selectNestedNode(Connection3 connection, String databaseName, String collectionName) {
		selectTreePath(connection, databaseName, collectionName);
	}

	/** After a build info was saved to the dashboard the connection's node shows it. */
	public void addServerInfo(Connection3 connection) {
		// A connection is not an index node, so refreshEditorPart refreshes and focuses the tree.
		refreshEditorPart(connection);
	}

	/** After database statistics were saved to the dashboard the database's node shows them. */
	public void addDatabaseStats(Connection3 connection, DatabaseStatsTab tab) {
		refreshDatabase(connection, tab.getDbName());
	}

	/** The connection is added to the tree; nothing more is needed for an SQL script import. */
	public void importSqlScript(ConnectionNode node, boolean enabled) {
		// Only enables or disables the tree and updates the menus.
		setTreeEnabled(enabled);
	}

	/** Closes the progress dialogs open over the main window. */
	public void closeDialog() {
		for (Shell child : shell.getShells()) {
			// JFace windows store themselves as their shell's data, which is how the progress
			// dialogs are found among the main shell's child shells.
			if (child.getData() instanceof ProgressMonitorDialog) {
				((ProgressMonitorDialog) child.getData()).close();
			}
		}
	}
}
