/*
 * Hosts an interactive MongoDB shell tab in which script editors sit above a results panel inside
 * a resizable sash, while an IntelliShellController starts the shell process and talks to it. The
 * tab has two layouts. When the controller reports multi-script disabled, one ScriptEditor sits
 * directly in the sash. Otherwise a tab folder holds the shell prompt panel at index 0, followed
 * by closable script tabs that are tracked by editor name and by file. A tab is built either by
 * the static factory, which connects right away when given a connection, or by the state
 * constructor, which first restores editors, layout and the shell executable from a saved
 * ShellState and then connects and starts the shell. Shell callbacks refresh the status bar and
 * the editors, the saved-query and file interfaces act on the active editor, and most changes end
 * in saveOwnState.
 */
package t3.eldanex.gui.intellishell;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.BreadcrumbHeader;
import app.eldanex.gui.AppWindow;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.util.FocusListeners;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.actions.DocumentState;
import t3.eldanex.gui.actions.QueryEditorHost;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.tour.IntelliShellTour;
import app.cyretor.MongoCliTool;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ExportPageSupport;
import app.utils.FeatureFlags;
import app.utils.FileNames;
import app.utils.FileOpenHandler;
import app.utils.Refreshable;
import app.utils.ScriptType;
import app.utils.StartupSettings;
import app.utils.TextUtils2;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ShardedServerDescription;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.DocsChangeListener;
import app.utils.docsview.DocumentViewBase;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.ScriptError;
import t3.utils.shell2.CaFileSource;
import t3.utils.shell2.ShellFactory;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.ToolDescriptor;
import t3.utils.shell2.ToolDescriptorException;
import app.utils.export.ExportScope;
import t3.utils.format.js.JsEscaper;
import app.utils.gui.CloseableTabs;
import app.utils.gui.FocusArea;
import app.utils.gui.InnerTabNavigation;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.locators.MongoShellLocator;
import t3.utils.mongo.query.ParsedShellInput;
import app.utils.shell.ShellStatus;
import t3.utils.history.ActionLocation;
import t3.utils.history.BookmarkState;
import t3.utils.history.QueryController;
import t3.utils.history.TabType;
import t3.utils.history.ToolbarMode;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.Experiment;
import t3.utils.tabs.TabFileActions;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import app.utils.state.StateManager;
import t3.utils.ui.state.EditorState;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

public class IntelliShellTab extends AbstractTab
    implements QueryEditorHost, Validatable, ExportPageSupport, ColorProvider,
        DocsChangeListener, Refreshable, InnerTabNavigation, CloseableTabs, FileOpenHandler {

    /**
     * Every open ScriptEditor in creation order; in single script mode index 0 is the only editor
     * and many methods read it directly, so it must exist before createResultsPanel runs, which
     * hands get(0) to the results panel in that mode.
     */
    private final List<ScriptEditor> scriptEditors;

    /**
     * File-to-tab index for multi-script mode, used by openEditor to return an existing tab for a
     * file; not final because rebuildFileTabMap replaces the whole map from nameTabs after names
     * change.
     */
    private Map<File, CTabItem> fileTabs;

    /**
     * Editor-name-to-tab index; names are unique because nextDefaultName probes this map and
     * updateTabNames rekeys entries on rename. It stays empty in single script mode, since
     * addEditorTab only fills it when multi-script is enabled.
     */
    private final Map<String, CTabItem> nameTabs;

    /**
     * Script tab last chosen through selectActiveEditor, preferred by selectFirstEditor and
     * cleared by closeEditor when that tab closes; the shell tab at index 0 is never stored here.
     */
    private CTabItem activeTab;

    /**
     * Together with databaseName and userName, holds what the status bar last displayed;
     * updateStatusBar compares the shell's current session against these three to decide whether
     * the bar needs redrawing.
     */
    private String connectionName;

    /**
     * Starts as the constructor argument, then follows the shell session's database; saveState
     * writes it as currentDatabaseName and restore switches the shell to it once started.
     */
    private String databaseName;

    private String userName;

    /**
     * Which part of the tab has focus for keyboard tab switching: focus trackers and
     * selectActiveEditor set it, resetFocusArea returns it to TOP_LEVEL_TAB, and
     * selectNextTab/selectPreviousTab branch on it.
     */
    FocusArea focusArea;

    /**
     * Owns the shell process and the mode flags (multi-script disabled, restartable) that most
     * methods branch on; distinct from getController, which returns the DocumentState.
     */
    private final IntelliShellController controller;

    private ConnectionStatusBar statusBar;
    protected ToolItem changeViewItem;
    protected Composite topBar;

    /**
     * The text written by applyInitialCommand; onShellConnected auto-executes only while the
     * active editor's text still equals it.
     */
    private String lastCommand;

    private ScriptHistory queryFilter = ScriptHistory.getInstance();

    /**
     * Store of saved scripts: isStored checks ids against it, updateBookmark writes replacements
     * into it, and query controllers browse it.
     */
    private final ResourceRegistry scriptItemStore = ResourceRegistry.fallback;

    /**
     * Supplies the tab colour through getColor; updateStatusBar sets it to null when the session
     * switches database, after which the tab reports no colour.
     */
    private ColorProvider colorSource;

    /**
     * Splits editors from results; vertical by default, flipped by toggleOrientation, with weights
     * saved both in app history per shell and in this tab's state.
     */
    private final ResizableSashForm editorResultSash;

    /**
     * Both tabFolder and editorPanel are null in single script mode, so every use of them sits
     * behind an isMultiScriptDisabled check.
     */
    private final TabFolder2 tabFolder;

    private final ShellEditorPanel editorPanel;

    /**
     * Built by the first constructor for new tabs, or by the state constructor once the editors
     * are restored; several methods null-check it because shell callbacks can arrive before it
     * exists.
     */
    ShellTabs resultsPanel;

    /**
     * One-shot flag from the launch config; onShellConnected clears it the first time it runs the
     * initial command.
     */
    private boolean autoExecuteDefault;

    /**
     * The DocumentState returned by getController, which tracks the loaded saved query for the
     * QueryEditorHost defaults.
     */
    private DocumentState shellTabHelper;
    private boolean queryAssistOff;

    /**
     * Set only by restoreShellExecutable from saved state and otherwise null; passed to the
     * controller on each connect.
     */
    private ToolDescriptor shellExecutable;

    private static final String SHELL_COMPOSITE_ID = "IntelliShellComposite";

    /**
     * Construction and activation are separate so callers always receive a tab that is already
     * activated; the private constructors do not activate.
     */
    public static IntelliShellTab create(Composite parent, TabItem2 cTabItem,
                                         Connection3 connection, String databaseName,
                                         ShellLaunchConfig shellLaunchConfig, String mongoQueryOrShellCommand,
                                         Supplier<ServerAddress2> preferredConnection, ColorProvider colorSource, boolean shouldQueue) {
        IntelliShellTab tab = new IntelliShellTab(parent, cTabItem, connection, databaseName, shellLaunchConfig, mongoQueryOrShellCommand, preferredConnection, colorSource, shouldQueue);
        tab.activate();
        return tab;
    }

    private IntelliShellTab(Composite parent, TabItem2 cTabItem,
                           Connection3 connection, String databaseName,
                           ShellLaunchConfig shellLaunchConfig, String mongoQueryOrShellCommand,
                           Supplier<ServerAddress2> preferredConnection, ColorProvider colorSource, boolean shouldQueue) {
        // Builds the widget tree first, so that connecting and starting the shell below can reach
        // the editors, status bar and results panel.
        this(parent, cTabItem, databaseName, shellLaunchConfig, mongoQueryOrShellCommand, preferredConnection, colorSource, shouldQueue);

        if (connection != null) {
            setConnection(connection);
            if (shellLaunchConfig != null) {
                // Computed before startShell so that onShellConnected, which runs once the shell
                // is up, can see the flag and auto-run the initial command.
                autoExecuteDefault = shellLaunchConfig.getExecuteAutomaticallySupplier().apply(this);
            }
            controller.connectIgnoringErrors(shellExecutable);
            // A start is attempted only if connecting left the controller with a shell; success
            // runs onShellConnected(true), which highlights this tab, and failures pass through
            // reportShellStartError.
            if (controller.shell != null) {
                controller.startShell(() -> onShellConnected(true), (Consumer<Exception>) this::reportShellStartError);
            }
            // Called after the start request so a query assist switch-off that happened while
            // connecting is announced to the user.
            warnQueryAssistOff();
        }
        showFeatureTour();
    }

    private IntelliShellTab(Composite parent, TabItem2 cTabItem,
                                   String databaseName,
                                   ShellLaunchConfig shellLaunchConfig, String mongoQueryOrShellCommand,
                                   Supplier<ServerAddress2> preferredConnection, ColorProvider colorSource, boolean shouldQueue) {
        // Builds the layout: a status bar, a three-column top bar, then a padded composite whose
        // sash holds the editors above the results panel.
        super(parent, SWT.NONE, null);

        this.databaseName = databaseName;
        this.controller = new IntelliShellController(this, databaseName, preferredConnection, shouldQueue);
        this.colorSource = colorSource;
        this.scriptEditors = new ArrayList<>();
        this.fileTabs = new HashMap<>();
        this.nameTabs = new HashMap<>();
        this.focusArea = FocusArea.TOP_LEVEL_TAB;
        this.queryAssistOff = false;
        this.shellTabHelper = new DocumentState(this, cTabItem);

        setLayout(GridLayoutBuilder.fillDefaults().build());

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        composite.setLayout(GridLayoutBuilder.fillDefaults().build());

        createStatusBar(composite);

        // The theme is applied only for tabs whose controller is not restartable; the restartable
        // variant also hides the status bar and skips sash weight persistence.
        if (!controller.isRestartable()) {
            SwtUtils.applyTheme(composite);
        }

        topBar = new Composite(composite, SWT.NONE);
        topBar.setLayout(GridLayoutBuilder.swtDefaults().columns(3).marginSize(8, 5).spacing(5, 0).build());
        topBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());

        Composite composite2 = new Composite(composite, SWT.NONE);
        composite2.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        composite2.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8, 0, 8).build());

        editorResultSash = new ResizableSashForm(composite2, SWT.VERTICAL);
        editorResultSash.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        // Sash width is DPI-scaled so the drag handle keeps the same visual size on
        // high-resolution screens.
        editorResultSash.setSashWidth(SwtUtils.scaleX(8));

        // While a saved state is being restored, the editors come from that state
        boolean loadDocument = StatefulObject.currentState() != null;

        // The single editor is created here, before the results panel, so it becomes the sash's
        // first child and sits above the results; createResultsPanel also needs it to exist in
        // this mode.
        if (controller.isMultiScriptDisabled()) {
            // Single script mode
            tabFolder = null;
            editorPanel = null;
            if (!loadDocument) {
                ScriptEditor firstEditor = createEditor("", false);
                applyInitialCommand(firstEditor, shellLaunchConfig, Strings.nullToEmpty(mongoQueryOrShellCommand));
            }
        } else {
            // Multiple scripts mode
            tabFolder = SwtUtils.createTabFolder(editorResultSash);
            tabFolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
            // Selection and close events on script tabs are routed back to this tab; closing goes
            // through confirmTabClose, which only script editors can pass.
            tabFolder.addSelectionListener(new ChainSegment(this));
            tabFolder.addCTabFolder2Listener(new TabCloseListener(this));

            FocusListeners.addRecursive(tabFolder, focusTracker(FocusArea.STAGES));
            editorPanel = ShellEditorPanel.getOrCreate(tabFolder, controller);

            editorPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

            // Index 0 is reserved for the shell prompt panel; refreshEditorState and
            // selectActiveEditor rely on that position to tell the panel apart from script tabs.
            CTabItem firstTab = SwtUtils.createTabItem(tabFolder, 0);
            firstTab.setText("Shell");
            firstTab.setControl(editorPanel);
        }

        // During a restore the state constructor builds the results panel only after the saved
        // editors are back, because single script mode passes editor 0 to it.
        if (!loadDocument) {
            createResultsPanel(cTabItem);
        }

        // In multi-script mode the tab folder already occupies the sash's first slot, so the first
        // script tab can be added after the results panel; refreshEditorState then shows the shell
        // tab.
        if (!controller.isMultiScriptDisabled()) {
            if (!loadDocument) {
                ScriptEditor firstEditor = createEditor("", false);
                applyInitialCommand(firstEditor, shellLaunchConfig, Strings.nullToEmpty(mongoQueryOrShellCommand));
            }
            refreshEditorState();
        }
    }

    private void warnQueryAssistOff() {
        if (controller == null) {
            return;
        }
        // The message is posted asynchronously and remembered under its own key, so a user who
        // dismissed it once is not asked again; restartable tabs never show it.
        if (queryAssistOff && !controller.isRestartable()) {
            SwtUtils.asyncExecIfAlive(this, () -> {
                MessageDialogs.showRememberedMessage(getShell(), "Query Assist is turned off on Mongosh",
                        "Query Assist is turned off for a custom mongosh. Querybench currently has limited support for a custom mongosh. " +
                                "Because of this, Query Assist has been turned off in this tab.\n\n" +
                                "To regain editable result views, please use the bundled mongosh executable which has support for Query Assist.",
                        MessageDialog.INFORMATION, "intellishell_disable_query_assist_for_mongosh", new String[]{(IDialogConstants.OK_LABEL)}, 0, -1);
            });
        }
    }

    //Constructor for deserialization
    IntelliShellTab(ShellState state, KeyValues context) {
        // Reuses the layout constructor with no launch config and an empty command; since a state
        // is being restored there, it creates neither editors nor results panel, and the code
        // below supplies both from the state.
        this(
                (Composite) context.get("parent"),
                (TabItem2) context.get("tabItem"),
                (String) state.get("currentDatabaseName"),
                null,
                "",
                state.serverSupplier(),
                state.colorSupplier(),
                false);

        captureControls();

        boolean redirectQueries;
        String clientValue;
        // Version 1 states stored one editor as flat keys; they are converted into a single editor
        // sub-state with the caret at 0 and the query builder collapsed.
        if (state.getVersion() == 1) {
            // migrate from version 1
            StateMap editorState = new StateMap();
            // The editor text lived in a separate EditorState registered with StateManager, found
            // through the id inside the shellInput map.
            AppState input = StateManager.getInstance().getState((String) ((Map) state.get("shellInput")).get("id"));
            if (input instanceof EditorState) {
                editorState.put2("content", input.get("text"));
            }
            String saveLocation = (String) state.get("scriptableControl.location");
            if (saveLocation != null) {
                File file = new File(saveLocation);
                editorState.put2("name", file.getName());
                editorState.put2("file", file.getAbsolutePath());
            }
            editorState.put2("modified", state.get("scriptableControl.modified"));
            editorState.put2("persisted", state.get("scriptableControl.persisted"));

            editorState.put2("intellishellWeight", state.get("intellishellWeight"));
            editorState.put2("visQueryWeight", state.get("visQueryWeight"));
            editorState.put2("showAutomaticProposals", state.get("intelliShellAutoActivationStatus"));
            editorState.put2("caretOffset", 0);
            editorState.put2("queryBuilder.collapsed", true);
            createEditor("", false).restoreState(editorState);
            // Version 1 kept the inverse flag, so rawShellMode true means queries are not
            // redirected; the Boolean is unboxed, so the key must be present.
            redirectQueries = !((Boolean) state.get("rawShellMode"));
            clientValue = (String) state.get("database");
            this.databaseName = clientValue;

        } else {
            // The executable is restored before editors and layout so that shellExecutable is set
            // when the connection callback below connects.
            restoreShellExecutable(state);
            restoreScriptEditors(state);
            // Saved weights are applied only when their count matches the sash's current number of
            // children.
            restoreLayoutState(state);
            redirectQueries = (Boolean) state.get("redirectQueries");
            clientValue = (String) state.get("initialDatabaseName");

            // Both names are read: the initial one becomes the controller's shell name, and the
            // current one is the database the shell switches to after starting.
            this.databaseName = (String) state.get("currentDatabaseName");
        }
        TabItem2 tabItem2 = (TabItem2) context.get("tabItem");
        createResultsPanel(tabItem2);

        // Only states newer than version 1 record the orientation, and toggleOrientation flips
        // from the vertical default, so it is called only when the saved sash was horizontal.
        if (state.getVersion() > 1 && Boolean.TRUE.equals(state.get("horizontalResultSash"))) {
            toggleOrientation();
        }

        // saveState writes this shell name back as initialDatabaseName, so the value survives
        // repeated save and restore cycles.
        controller.setShellName(clientValue);

        // Runs once a connection is available for the saved state: redirect mode is set before
        // connecting, and after a successful start the shell switches to the database that was
        // current when the state was saved.
        withConnection(state, (Consumer<Connection3>) connection -> {
            controller.setRedirectQueries(redirectQueries);
            controller.connectIgnoringErrors(shellExecutable);

            controller.startShell(() -> {
                if (databaseName != null) {
                    controller.useDatabase(databaseName);
                }
            }, (Consumer<Exception>) this::reportShellStartError);

        });

        // Registered last, when the editors and their tabs exist, so each rename callback captures
        // its own editor.
        registerRenameHandlers(context);
    }

    /**
     * The user is asked only while the connection has no auto-execute setting; the answer is saved
     * globally in the application properties, and the result is then read back from the connection
     * settings.
     */
    static boolean askAutoExecute(IntelliShellTab tab) {
        if (tab.getConnection().getSettings().getAutoExecute() == null) {
            boolean proceed = MessageDialogs.confirmOkCancel(
                    tab.getShell(),
                    "Automatically execute queries",
                    "IntelliShell can automatically execute the default query when you open a new IntelliShell tab. Would you like to enable this feature?" +
                            "\n\nYou can always change this setting under Preferences -> IntelliShell.");
            AppProperties.getInstance().setAutoRunDefaultIntelliShellQuery(proceed);
            AppProperties.getInstance().saveProperties();
        }
        return tab.getConnection().getSettings().getAutoExecute();
    }

    private void createResultsPanel(TabItem2 cTabItem) {
        // In single script mode the results panel receives the only editor, which getActivePanel
        // later pairs with the panel's raw output; the panel's focus marks the RESULTS_TAB area.
        resultsPanel = new ShellTabs(editorResultSash, SWT.NONE, controller, controller.isMultiScriptDisabled() ? scriptEditors.get(0) : null, !controller.isRestartable(), cTabItem);
        resultsPanel.setFocusListener(focusTracker(FocusArea.RESULTS_TAB));

        if (!controller.isRestartable()) {
            // Weights are stored per shell fingerprint, and each resize of the results panel
            // writes the current weights back unless the sash has been disposed.
            SwtUtils.restoreSashWeights(editorResultSash.getShell(), "IntelliShellResultSash", editorResultSash, e -> {
            });

            resultsPanel.addControlListener(ControlListener.controlResizedAdapter(e -> {
                if (!editorResultSash.isDisposed()) {
                    AppProperties.getInstance().getHistory().saveWeights("IntelliShellResultSash" + SwtUtils.shellFingerprint(editorResultSash.getShell()), editorResultSash.getWeights());
                }
            }));

            resultsPanel.addListener(SWT.Resize, e -> resultsPanel.redraw());

            // Apply the default weights
            resetSashWeights();
        }
    }

    /**
     * Weights are relative shares: 30/70 gives the results panel 70 percent of the sash when the
     * ROBO flag is on, otherwise editor and results split evenly.
     */
    private void resetSashWeights() {
        if (FeatureFlags.ROBO.isEnabled()) {
            editorResultSash.setWeights(new int[]{30, 70});
        } else {
            editorResultSash.setWeights(new int[]{50, 50});
        }
    }

    @Override
    public boolean setFocus() {
        // Focus goes to the active editor's text; with no live editor the tab composite takes
        // focus instead.
        IntelliShellEditor editor = getActiveEditor();
        if (SwtUtils.isWidgetDisposedOrNull(editor)) {
            return super.setFocus();
        } else {
            return editor.focusEditor();
        }
    }

    void showShellStartError(Throwable error) {
        Shell shell = this.getShell();
        MessageDialogs
            .showError(
                shell,
                "Unable To Start Shell Executable",
                "The shell executable could not be started. Please check your configuration.",
                error
            );
    }

    /**
     * A shell that fails to start says why; a start the user cancelled (a ScriptException) is not an error.
     */
    private void reportShellStartError(Exception error) {
        if (!(error instanceof ScriptException)) {
            showShellStartError(error);
        }
    }

    void showShellNotFound() {
        Shell shell = this.getShell();
        MessageDialogs
            .showError(
                shell,
                "Shell Executable Not Found",
                "The shell executable cannot be found. Please check your configuration."
            );
    }

    @Override
    public void markChanged() {
        // Every change notification saves this tab's state right away.
        saveOwnState();
    }

    @SneakyThrows
    MongoCliTool resolveShellExecutable(ToolDescriptor descriptor) throws
        ToolDescriptorException {
        MongoCliTool shell = null;
        if (descriptor != null) {
            shell = MongoCliTool.fromDescriptor(descriptor);
        }
        Connection3 connection = getConnection();
        Connection4 settings = connection.getSettings();
        if (shell == null) {
            shell = (MongoCliTool) new MongoShellLocator().shellSupplier(getShell(), settings).get();
        }
        // mongosh does not support servers older than 3.6
        if (shell != null && shell.isMongosh()) {
            ServerVersion serverVersion = connection.getServerVersion();
            if (serverVersion != null && serverVersion.isOlderThan(ServerVersion.of(3, 6, 0))) {
                if (controller.isRestartable()) {
                    MessageDialogs.showError(getShell(), "Shell/Server incompatibility detected",
                            "You are connecting to a MongoDB server version " + (serverVersion.getVersionString()) + ", which is not supported by the \u2018mongosh\u2019 shell configured in your " +
                                    (settings.usesGlobalShellSetting() ? "Querybench preferences" : "connection settings") + ".\n\n" +
                                    "Please switch to a legacy MongoDB Shell in your connection settings or global preferences.", false);
                } else {
                    if (MessageDialogs.confirmOkCancel(getShell(), "Shell/Server incompatibility detected",
                            "You are connecting to a MongoDB server version " + (serverVersion.getVersionString()) + ", which is not supported by the \u2018mongosh\u2019 shell configured in your " +
                                    (settings.usesGlobalShellSetting() ? "Querybench preferences" : "connection settings") + ".\n\n" +
                                    "Please switch to a legacy MongoDB Shell in your connection settings or global preferences.\n\n" +
                                    "Do you want to continue by temporarily switching to the bundled legacy MongoDB Shell?")) {
                        shell = MongoCliTool.fromDescriptor(ShellFactory.getBundledShellFor(ShellVersion.V50));
                    }
                }
            }
        }
        return shell;
    }

    public void disableQueryAssist() {
        if (scriptEditors == null) return;
        // The flag is recorded before the editors are told, and warnQueryAssistOff and
        // isQueryAssistEnabled read it later.
        queryAssistOff = true;
        scriptEditors.forEach(IntelliShellEditor::disableQueryAssist);
    }

    public void enableQueryAssist() {
        if (scriptEditors == null) return;
        queryAssistOff = false;
        scriptEditors.forEach(IntelliShellEditor::enableQueryAssist);
    }

    public ShellTabs getResultsPanel() {
        return resultsPanel;
    }

    /**
     * Each tracker, attached to a subtree of controls, sets this tab's focusArea to the given area
     * when one of those controls gains focus.
     */
    private FocusAdapter focusTracker(FocusArea area) {
        return new ItemContext(this, area);
    }

    /**
     * Needed because getController is taken by the QueryEditorHost contract and returns the
     * DocumentState.
     */
    public IntelliShellController getController2() {
        return controller;
    }

    public Composite getTopBar() {
        return topBar;
    }

    public void refreshEditorState() {
        if (controller.isMultiScriptDisabled()) {
            resultsPanel.layout(true, true);
        } else {
            // Redraw is suspended while the shell tab is selected and relaid out, and the finally
            // block turns it back on even if a step throws.
            tabFolder.setRedraw(false);
            try {
                tabFolder.setSelection(0);

                editorPanel.refreshLayout();

                selectActiveEditor();
            } finally {
                tabFolder.setRedraw(true);
            }
        }
    }

    /**
     * Single script mode has no shell prompt panel, so the raw output view of the results panel
     * takes its role; this requires resultsPanel to exist in that mode.
     */
    private ShellPanelActions getActivePanel() {
        if (controller.isMultiScriptDisabled()) {
            return resultsPanel.getRawOutput();
        }

        return editorPanel;
    }

    /**
     * Nothing happens without a launch config or with an empty command. Otherwise the JS-escaped
     * command fills the config's format pattern, the caret lands three characters before the end
     * of the result, and the editor is marked unmodified so generated text is not treated as an
     * unsaved change.
     */
    private void applyInitialCommand(ScriptEditor firstEditor, ShellLaunchConfig shellLaunchConfig, String cmd) {
        if (shellLaunchConfig != null && !Strings.isNullOrEmpty(cmd)) {
            String pattern = String.format(shellLaunchConfig.commandPattern, JsEscaper.escape(cmd));
            firstEditor.setText2(pattern);
            firstEditor.getEditor().getViewer().getTextWidget().setCaretOffset(pattern.length() - 3);
            firstEditor.setModified(false);
            // Kept so onShellConnected can auto-run this text only if the user has not edited it.
            this.lastCommand = pattern;
        }
    }


    /**
     * If the active document view in this tab has data available for export, the export action will get enabled. Otherwise,
     * it will be disabled.
     */
    public void updateExportState() {
        if (isDisposed()) {
            return;
        }

        // The flag passed on is whether the results panel currently has an active result view.
        AppWindow.getInstance().applyFlagsWithRemoval(getShell(), (resultsPanel.getActiveResults() != null));
    }

    public void runActivePanel() {
        getActivePanel().restorePanels();
    }

    public void applyParsedInput(ParsedShellInput parsedShellInput, boolean runNow) {
        // In single script mode the input goes to the only editor, and nothing happens without
        // one; in multi-script mode it replaces the shell prompt's content, not the selected
        // script's, and runs there.
        if (controller.isMultiScriptDisabled()) {
            if (scriptEditors.isEmpty()) {
                return;
            }
            scriptEditors.get(0).applyInput(parsedShellInput, runNow);
        } else {
            editorPanel.clear();
            editorPanel.replaceInput(parsedShellInput.getSource());
            editorPanel.execute(runNow);
        }
    }

    public void setSelectedItems(List selectedItems) {
        getActivePanel().setSelectedItems(selectedItems);
    }

    public List<ScriptEditor> getScriptEditors() {
        return scriptEditors;
    }

    /**
     * In multi-script mode the selected tab's control is cast directly, so every tab control,
     * including the shell panel at index 0, must be an IntelliShellEditor; with no selection the
     * result is null.
     */
    public IntelliShellEditor getActiveEditor() {
        if (controller.isMultiScriptDisabled()) {
            return scriptEditors.isEmpty() ? null : scriptEditors.get(0);
        }

        CTabItem activeTab = tabFolder.getSelection();
        if (activeTab == null) {
            return null;
        }
        Control c = activeTab.getControl();
        return (IntelliShellEditor) c;
    }

    public ScriptEditor findEditorByName(String name) {
        // In single script mode the name is ignored and the only editor is returned.
        if (controller.isMultiScriptDisabled() && !scriptEditors.isEmpty()) {
            return scriptEditors.get(0);
        } else {
            CTabItem cTabItem = nameTabs.get(name);
            if (cTabItem == null) {
                return null;
            }
            return (ScriptEditor) cTabItem.getControl();
        }
    }

    /**
     * @param name Must be the editor name, not the tab name
     */
    public void selectEditorByName(String name) {
        if (controller.isMultiScriptDisabled()) {
            //not support multi script
            return;
        }

        // Unknown names are ignored; a known tab is selected and then expanded through
        // selectActiveEditor.
        CTabItem activeTab = nameTabs.get(name);
        if (activeTab == null) {
            return;
        }

        tabFolder.setSelection(activeTab);
        selectActiveEditor();
    }

    /**
     * @param name Must be the editor name, not the tab name
     */
    public void closeEditor(String name) {
        // The name is removed first on purpose: disposing the tab later fires its dispose
        // listener, which calls closeEditor again with the same name, and that nested call then
        // finds no entry and returns.
        CTabItem cTabItem = nameTabs.remove(name);
        ScriptEditor scriptEditor = null;
        // In single script mode nameTabs is empty, so whatever the name, the only editor is
        // closed.
        if (controller.isMultiScriptDisabled()) {
            //not support multi script
            if (scriptEditors.isEmpty()) {
                return;
            }
            scriptEditor = scriptEditors.get(0);
        } else {
            if (cTabItem == null) {
                return;
            }
            if (cTabItem == activeTab) {
                activeTab = null;
            }
            scriptEditor = (ScriptEditor) cTabItem.getControl();
        }
        if (scriptEditor == null) {
            return;
        }
        // The file index entry goes too, so reopening that file creates a new tab instead of
        // returning the disposed editor.
        File file = scriptEditor.getFile();
        if (file != null) {
            fileTabs.remove(file);
        }
        if (!scriptEditor.isDisposed()) {
            scriptEditor.dispose();
        }
        scriptEditors.remove(scriptEditor);
        if (cTabItem != null) {
            cTabItem.dispose();
        }
        // Display names are recomputed because removing one file can shorten the names of others
        // that shared its file name.
        updateTabNames();
    }

    /**
     * @param name Must be the editor name, not the tab name
     */
    public boolean tryCloseEditor(String name, boolean promptUnsaved) {
        ScriptEditor editor = findEditorByName(name);
        // With prompting on, an editor whose canRun check fails blocks the close and nothing
        // changes; without prompting it is always closed, and state is saved.
        if (editor != null && promptUnsaved && !editor.canRun()) {
            return false;
        }
        closeEditor(name);
        saveOwnState();
        return true;
    }

    public boolean closeAllEditors(boolean promptUnsaved) {
        // Iterates over a copy because each close removes from scriptEditors; the loop stops at
        // the first refusal, and editors already closed stay closed.
        ArrayList<ScriptEditor> copiedEditors = new ArrayList<>(scriptEditors);
        for (ScriptEditor editor : copiedEditors) {
            if (!tryCloseEditor(editor.getName(), promptUnsaved)) {
                return false;
            }
        }
        return true;
    }

    public void selectFirstEditor() {
        if (controller.isMultiScriptDisabled()) {
            //not support multi script
            return;
        }

        // Prefers the last chosen script tab, otherwise the first editor's tab by name; with
        // neither, nothing is selected.
        CTabItem tabItem = (activeTab == null) ?
            scriptEditors.stream().findFirst().map(ScriptEditor::getName).map(nameTabs::get).orElse(null) :
            activeTab;

        if (tabItem == null) {
            return;
        }

        tabFolder.setSelection(tabItem);
        selectActiveEditor();
    }

    private void setTabTitle(String title) {
        // The title belongs to the outer tab that hosts this whole composite, not to a script tab.
        CTabItem tabItem = SwtUtils.findTabItem(this);
        if (tabItem != null) {
            tabItem.setText(title);
        }
    }

    public void updateTitle() {
        if (getConnection() != null) {
            setTabTitle("IntelliShell: " + getConnection().getSettings().getName());
        }
    }

    /**
     * The shell prompt panel exists only in multi-script mode; each script editor reloads its
     * settings and refreshes too, then state is saved.
     */
    void reloadEditors() {
        if (!controller.isMultiScriptDisabled()) {
            editorPanel.reloadSettings();
            editorPanel.refreshState();
        }

        scriptEditors.forEach(e -> {
            e.reloadSettings();
            e.refreshState();
        });

        saveOwnState();
    }

    void updateTabNames() {
        // A restartable tab with unsaved changes gets its script file ensured before names are
        // computed from the files.
        if (controller.isRestartable() && isModified()) {
            controller.ensureScriptFile();
        }
        rebuildFileTabMap();
        // Builds names that tell apart editors whose files share a file name; editors without a
        // file are left out of the calculation.
        Map<File, String> pairs = FileNames.uniqueDisplayNames(
                scriptEditors.stream()
                        .map(ScriptEditor::getFile)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()),
                5);

        // In single script mode the only editor is named after its file, and the outer tab title
        // changes only once the script has been saved.
        if (controller.isMultiScriptDisabled()) {
            if (!scriptEditors.isEmpty()) {
                ScriptEditor entry = scriptEditors.get(0);

                entry.setName(pairs.get(entry.getFile()));
                if (entry.isPersisted()) {
                    setTabTitle(titleFor(entry));
                }
            }
            return;
        }

        // Each editor whose file got a display name is renamed, and its nameTabs entry moves from
        // the old key to the new one so later lookups by name keep working.
        for (File file : pairs.keySet()) {
            CTabItem cTabItem = fileTabs.get(file);
            ScriptEditor scriptEditor = (ScriptEditor) cTabItem.getControl();
            String newName = pairs.get(file);
            String oldName = scriptEditor.getName();
            scriptEditor.setName(newName);
            nameTabs.remove(oldName);
            nameTabs.put(newName, cTabItem);
        }
        // Tab text is the name with a trailing "*" when modified, and the tooltip shows the file's
        // full path.
        for (ScriptEditor scriptEditor : scriptEditors) {
            File file = scriptEditor.getFile();
            String name = scriptEditor.getName();
            CTabItem tab = nameTabs.get(name);
            tab.setText(titleFor(scriptEditor));
            if (file != null) {
                tab.setToolTipText(file.getAbsolutePath());
            }
        }
    }

    /**
     * Hooks a "ScriptEditorRename" data factory on the tab item, which applies the event's text as
     * the editor's new name: the outer tab in single script mode, each script tab otherwise.
     */
    private void registerRenameHandlers(KeyValues context) {
        if (controller.isMultiScriptDisabled()) {
            if (!scriptEditors.isEmpty()) {
                ScriptEditor scriptEditor = scriptEditors.get(0);
                CTabItem tabItem = (CTabItem) context.get("tabItem");
                if (tabItem instanceof TabItem2) {
                    ((TabItem2) tabItem).putDataFactory("ScriptEditorRename", e ->
                        scriptEditor.setName(e.getText()));
                }
            }
        } else {
            scriptEditors.forEach(scriptEditor -> {
                String name = scriptEditor.getName();
                CTabItem tabItem = nameTabs.get(name);
                if (tabItem instanceof TabItem2) {
                    ((TabItem2) tabItem).putDataFactory("ScriptEditorRename", e ->
                        scriptEditor.setName(e.getText()));
                }
            });
        }
    }

    private ContentAssistHelper getTextEditor() {
        return getActiveEditor().getEditor();
    }

    /**
     * Rebuilt from nameTabs so keys follow the editors' current files; a fresh map replaces the
     * old one, which drops stale file keys.
     */
    private void rebuildFileTabMap() {
        if (controller.isMultiScriptDisabled()) {
            return;
        }

        fileTabs = new HashMap<>();
        for (ScriptEditor editor : scriptEditors) {
            File file = editor.getFile();
            if (file != null) {
                String name = editor.getName();
                CTabItem tabItem = nameTabs.get(name);
                fileTabs.put(file, tabItem);
            }
        }
    }

    boolean confirmTabClose(CTabItem item) {
        // Only script editors can be closed, and only when their canRun check passes; the shell
        // prompt tab always refuses.
        Control c = item.getControl();
        if (c instanceof ScriptEditor) {
            return ((ScriptEditor) c).canRun();
        }

        return false;
    }

    void selectActiveEditor() {
        // Selecting an editor also puts keyboard tab switching into script-tab mode.
        focusArea = FocusArea.STAGES;
        if (controller.isMultiScriptDisabled()) {
            if (!scriptEditors.isEmpty()) {
                ScriptEditor entry = scriptEditors.get(0);
                if (!entry.isExpanded()) {
                    // In single script mode the expansion is posted asynchronously and skipped if
                    // the editor is disposed by then.
                    SwtUtils.asyncExecIfAlive(entry, entry::expand);
                }
            }
            return;
        }

        // Index 0 is the shell prompt panel; any other selected tab that holds a ScriptEditor is
        // expanded and remembered as activeTab.
        if (tabFolder.getSelectionIndex() == 0) {
            if (!editorPanel.isExpanded()) {
                editorPanel.setExpanded(true);
            }
        } else {
            if (tabFolder.getSelection() == null) {
                return;
            }

            Control c = tabFolder.getSelection().getControl();
            if (c instanceof ScriptEditor) {
                ScriptEditor entry = (ScriptEditor) c;
                if (!entry.isExpanded()) {
                    entry.expand();
                }
                activeTab = tabFolder.getSelection();
            }
        }
    }

    /**
     * For example "Script (2)" shows as "Script (2)*" while it has unsaved changes; a null editor
     * gives null.
     */
    private String titleFor(ScriptEditor scriptEditor) {
        if (scriptEditor == null) {
            return null;
        }
        if (!scriptEditor.isModified()) {
            return scriptEditor.getName();
        }
        return scriptEditor.getName() + "*";
    }

    public ScriptEditor openEditor(File script, boolean select) throws IOException {
        // The file is read as UTF-8 before any editor is touched, so an IOException leaves the tab
        // unchanged.
        return openEditor(script, FileUtils.readFileToString(script, "UTF-8"), select);
    }

    public ScriptEditor createEditor(String scriptText, boolean select) {
        return openEditor(null, scriptText, select);
    }

    private ScriptEditor openEditor(File script, String scriptText, boolean select) {
        ScriptEditor scriptEditor = null;

        // In single script mode the one editor is reused: its text is replaced and it takes a new
        // default name instead of a second editor being made.
        if (controller.isMultiScriptDisabled()) {
            if (scriptEditors.isEmpty()) {
                scriptEditor = newEditorWith(scriptText);
                addEditorTab(scriptEditor);
            } else {
                scriptEditor = scriptEditors.get(0);
                scriptEditor.setText2(scriptText);
                scriptEditor.setName(nextDefaultName());
            }
        } else {
            // In multi-script mode an editor already open on the same file is returned unchanged,
            // skipping the state updates below.
            CTabItem activeTab = fileTabs.get(script);

            if (activeTab != null) {
                return (ScriptEditor) activeTab.getControl();
            } else {
                if (select) {
                    // When the new editor is going to be selected, a lone empty unsaved script is
                    // closed first so it does not linger next to the opened file.
                    closeStaleEditor();
                }

                scriptEditor = newEditorWith(scriptText);
                addEditorTab(scriptEditor);
            }
        }

        // The tab's DocumentState item and text are cleared so the new editor starts without the
        // previously loaded saved query.
        getController().clearItem();
        getController().clearText();

        updateTitle();

        // Without a script file the editor gets a relative File named after it and is marked not
        // persisted. For example, createEditor("x", false) in a non-restartable tab gives file
        // "Script (n)", persisted false and modified true, because the text is non-empty.
        File saveLocation = script;
        if (saveLocation == null) {
            saveLocation = new File(scriptEditor.getName());
        }
        scriptEditor.setPersisted(saveLocation.equals(script));
        scriptEditor.setFile(saveLocation);
        if (!controller.isRestartable()) {
            scriptEditor.setModified(script == null && scriptText.length() > 0);
        }

        saveOwnState();

        // Single script mode renames the reused editor, so names and the outer title are refreshed
        // here.
        if (controller.isMultiScriptDisabled()) {
            updateTabNames();
        }

        return scriptEditor;
    }

    private ScriptEditor newEditorWith(String text) {
        // The parent depends on the mode: the sash itself in single script mode, the tab folder
        // otherwise.
        ScriptEditor scriptEditor = ScriptEditor.open(controller.isMultiScriptDisabled() ? editorResultSash : tabFolder, controller);
        scriptEditor.setText2(text);
        scriptEditor.setName(nextDefaultName());
        return scriptEditor;
    }

    /**
     * Adds the editor to the list and, in multi-script mode, gives it a closable tab indexed by
     * its current file and name, whose disposal runs closeEditor; then installs focus tracking and
     * relays out the parent.
     */
    private void addEditorTab(ScriptEditor scriptEditor) {
        scriptEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        if (!controller.isMultiScriptDisabled()) {
            CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
            tabItem.setText(scriptEditor.getName());
            tabItem.setShowClose(true);
            tabItem.setControl(scriptEditor);
            tabItem.addDisposeListener(tabItemDisposeEvent -> closeEditor(scriptEditor.getName()));

            fileTabs.put(scriptEditor.getFile(), tabItem);
            nameTabs.put(scriptEditor.getName(), tabItem);
        }

        scriptEditors.add(scriptEditor);

        FocusListeners.addRecursive(scriptEditor, focusTracker(FocusArea.STAGES));

        if (controller.isMultiScriptDisabled()) {
            SwtUtils.relayout(editorResultSash);
        } else {
            SwtUtils.relayout(tabFolder);
        }
    }

    /**
     * Acts only when exactly one script tab exists: that editor is closed if it has no existing
     * file on disk and no text, so opening a script replaces the blank starter editor.
     */
    private void closeStaleEditor() {
        if (nameTabs.size() != 1) {
            return;
        }

        String onlyTabName = nameTabs.keySet().iterator().next();
        ScriptEditor onlyTabEditor = findEditorByName(onlyTabName);
        if ((onlyTabEditor.getFile() == null || !onlyTabEditor.getFile().exists())
                && onlyTabEditor.getText2().length() == 0) {
            closeEditor(onlyTabName);
        }
    }

    /**
     * Returns the lowest "Script (n)" with n from 1 not already in nameTabs; with "Script (1)" and
     * "Script (3)" taken the result is "Script (2)". In single script mode nameTabs is empty, so
     * the result is always "Script (1)".
     */
    private String nextDefaultName() {
        Function<Integer, String> nextName = i -> "Script (" + i + ")";
        int i = 0;
        String name;
        do {
            name = nextName.apply(++i);
        } while (nameTabs.containsKey(name));
        return name;
    }

    public void clearResults() {
        resultsPanel.refreshTabs();
    }

    public void closeResultTab() {
        resultsPanel.closeResultTab();
    }

    public void closeAllResultTabs() {
        resultsPanel.closeAllResultTabs();
    }

    public void showDocuments(List documents) {
        // The busy state is cleared before the documents are shown.
        resultsPanel.setBusy(false);
        resultsPanel.showResults(documents);
    }

    /**
     * Both traversal helpers return false on a disposed tab; otherwise the results panel reports
     * whether it moved.
     */
    private boolean focusNextResult() {
        if (isDisposed()) {
            return false;
        }

        return resultsPanel.traverseNext();
    }

    private boolean focusPreviousResult() {
        if (isDisposed()) {
            return false;
        }

        return resultsPanel.traversePrevious();
    }

    public void showErrorDialog(String errTitle, String errMsg, Throwable t) {
        Shell shell = getShell();
        // When a throwable is given, only its message is appended after a blank line, not the
        // stack trace.
        if (t == null) {
            MessageDialogs.showError(shell, errTitle, errMsg);
        } else {
            MessageDialogs.showError(shell, errTitle, errMsg + ":\n\n" + t.getMessage());
        }
    }

    /**
     * Line offsets are zero-based and shown plus one, and columns are shown as given. With 13
     * errors the first 10 are kept and "..." is added, so 11 lines are shown and pluralize counts
     * 11.
     */
    public void showScriptErrors(List<ScriptError> errors) {
        List<String> messages = errors
            .stream()
            .map(error -> "Error at line "
                + (error.getLineOffset() + 1)
                + ", position "
                + error.getColumnOffset()
                + ": "
                + error.getText()
            )
            .collect(Collectors.toList());

        int numErrorsWeCanDisplay = 10;
        if (messages.size() > numErrorsWeCanDisplay) {
            List<String> truncatedMessages = new ArrayList<>(messages.subList(0, numErrorsWeCanDisplay));
            truncatedMessages.add("...");
            messages.clear();
            messages.addAll(truncatedMessages);
        }

        MessageDialogs
            .showError(
                getShell(),
                "Script contains errors",
                "The script cannot be run as it contains the following "
                    + TextUtils2.pluralize("error", messages.size())
                    + ":\n\n"
                    + Joiner.on('\n').join(messages)
            );
    }

    public void runCurrentScript() {
        // In single script mode the only editor runs, if there is one; in multi-script mode the
        // selected tab runs when its control is an IntelliShellEditor.
        if (controller.isMultiScriptDisabled()) {
            if (!scriptEditors.isEmpty()) {
                scriptEditors.get(0).runScript();
            }
            return;
        }

        Control activeEditorGUI = tabFolder.getSelection().getControl();
        if (activeEditorGUI instanceof IntelliShellEditor) {
            ((IntelliShellEditor) activeEditorGUI).runScript();
        }
    }


    public boolean isExpanded() {
        return findActiveEditorOptional()
            .map(IntelliShellEditor::isExpanded)
            .orElse(false);
    }

    public boolean canExpand() {
        return findActiveEditorOptional()
            .map(IntelliShellEditor::canExpand)
            .orElse(false);
    }

    /**
     * Returns empty when no single editor exists or the selected tab's control is not an editor,
     * so isExpanded and canExpand report false.
     */
    private Optional<IntelliShellEditor> findActiveEditorOptional() {
        if (controller.isMultiScriptDisabled()) {
            return scriptEditors.isEmpty() ? Optional.empty() : Optional.of(scriptEditors.get(0));
        }

        Control activeEditorGUI = tabFolder.getSelection().getControl();
        return activeEditorGUI instanceof IntelliShellEditor ? Optional.of(((IntelliShellEditor) activeEditorGUI)) : Optional.empty();
    }

    /**
     * The bar is always created so other methods can call it, but restartable tabs exclude it from
     * the grid layout, so it takes no space.
     */
    private void createStatusBar(Composite parent) {
        statusBar = new ConnectionStatusBar(parent, SWT.NONE, getDatabaseName());
        statusBar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        if (controller.isRestartable()) {
            ((GridData) statusBar.getLayoutData()).exclude = true;
        }
    }

    /**
     * Any link in the text, when clicked, asks the controller to restart the shell.
     */
    private void showRestartLink() {
        final String linkText = "The shell process has terminated. <a href=\"studio3t-action://restart-shell\">Click here to restart</a>";
        statusBar.showLink(
            linkText,
            (Consumer<String>) href -> controller.restartShell()
        );
    }

    public DocumentViewBase getResultsDocsView() {
        return resultsPanel.getActiveResults();
    }

    @Override
    public void onChange() {
        // Forwarded only when the active result view listens for changes itself; otherwise the
        // user sees that no exportable results exist.
        DocumentViewBase resultsDocView = getResultsDocsView();
        if (resultsDocView instanceof DocsChangeListener) {
            ((DocsChangeListener) resultsDocView).onChange();
        } else {
            MessageDialogs.showError(getShell(), "Export", "No exportable results");
        }
    }

    @Override
    public void onExport(ExportScope source) {
        DocumentViewBase resultsDocView = getResultsDocsView();
        if (resultsDocView instanceof DocsChangeListener) {
            ((DocsChangeListener) resultsDocView).onExport(source);
        }
        // Window actions are re-enabled after every export attempt, whether or not a result view
        // handled it.
        AppWindow.getInstance().enableAllActions();
    }

    public void onShellDisconnected(boolean select) {
        // The status bar is refreshed first, then the prompt panel and every editor are told about
        // the disconnect.
        updateStatusBar(select);
        getActivePanel().redoInActive();
        scriptEditors.forEach(ScriptEditor::onShellDisconnected);
    }

    /**
     * False when no initial command was set, so tabs opened without a command never auto-run.
     */
    private boolean isInitialCommand(String newCommand) {
        return this.lastCommand == null ? false : this.lastCommand.equals(newCommand);
    }

    public void onShellConnected(boolean select) {
        updateTitle();
        // The title, prompt panel, status bar and every editor are updated for the new connection
        // before any auto-run.
        getActivePanel().clearInActive();
        updateStatusBar(select);
        scriptEditors.forEach(ScriptEditor::onShellConnected);

        // Runs the initial command once, and only if its text was left unedited; the flag is
        // cleared before running so a later reconnect does not repeat it.
        if (autoExecuteDefault && isInitialCommand(getActiveEditor().getEditor().getText())) {
            autoExecuteDefault = false;
            getActiveEditor().execute(true);
        }
    }

    public void undoInActive() {
        getActivePanel().undoInActive();
        updateStatusBarNow();
    }

    public void redoInActive() {
        updateStatusBarNow();
        getActivePanel().redoInActive();
        scriptEditors.forEach(ScriptEditor::redo);
    }

    public void selectAllInActive() {
        getActivePanel().selectAllInActive();
        scriptEditors.forEach(ScriptEditor::selectAll);
    }

    public void clearInActive() {
        updateStatusBarNow();
        getActivePanel().clearInActive();
        scriptEditors.forEach(ScriptEditor::clear);
    }

    public void collapseAll() {
        // Redraw is off during the whole pass so the prompt panel and each editor collapse without
        // intermediate repaints; expandAll does the same in the other direction.
        SwtUtils.runWithRedrawDisabled(this, () -> {
            if (!controller.isMultiScriptDisabled()) {
                editorPanel.collapseAll();
            }
            scriptEditors.forEach(IntelliShellEditor::collapseAll);
        });
    }

    public void expandAll() {
        SwtUtils.runWithRedrawDisabled(this, () -> {
            if (!controller.isMultiScriptDisabled()) {
                editorPanel.expandAll();
            }
            scriptEditors.forEach(IntelliShellEditor::expandAll);
        });
    }

    public void updateStatusBar(boolean select) {
        if (statusBar.isDisposed()) {
            return;
        }

        // A shell that is neither ready nor restarting gets the restart link instead of session
        // details.
        if (!controller.isShellReady() && !controller.isRestarting()) {
            showRestartLink();
            return;
        }

        boolean changed = false;
        ShellStatus status = controller.getCurrentSession();
        // With no usable session, the bar counts as changed if it previously showed a database or
        // connection name.
        if (status == null || !status.isStatusOk()) {
            Logger.debug("Status not OK: " + status);
            changed = databaseName != null || !Strings.isNullOrEmpty(connectionName);
        } else {
            // Status OK
            String connectionName = controller.buildHostLabel(status);
            String databaseName = status.getDb();
            String userName = status.getUser();

            if (!Objects.equals(connectionName, this.connectionName)) {
                Logger.debug("Connection has changed from '" + this.connectionName + "' to '" + connectionName + "'.");
                changed = true;
                if (Strings.isNullOrEmpty(status.getHost())) {
                    connectionName = this.connectionName;
                }
            }

            if (!Objects.equals(databaseName, this.databaseName)) {
                Logger.debug("Database has changed from '" + this.databaseName + "' to '" + databaseName + "'.");
                changed = true;
                // A database switch drops the tab colour, so getColor returns null from then on.
                colorSource = null;
            }

            if (!Objects.equals(userName, this.userName)) {
                Logger.debug("User has changed from '" + this.userName + "' to '" + userName + "'.");
                changed = true;
            }

            this.connectionName = connectionName;
            this.databaseName = databaseName;
            this.userName = userName;

        }
        // Unchanged sessions only bring back the info bar; a change rebuilds the label, saves
        // state, redraws the parent and, when select is true, highlights this tab.
        if (!changed) {
            statusBar.showInfoBar();
        } else {
            List<String> servers = status == null ?
                    Collections.emptyList() :
                    controller.buildHostList(status);
            StringBuilder statusLabel = new StringBuilder();
            // With several servers the label lists each on its own indented line, for example
            // "Server(s):\n\ta:27017\n\tb:27017"; with one or none it is the stored connection
            // name.
            if (servers.size() > 1) {
                statusLabel.append("Server(s):");
                servers.forEach(server -> {
                    statusLabel.append("\n\t");
                    statusLabel.append(server);
                });
            } else {
                statusLabel.append(this.connectionName);
            }
            statusBar.showInfo(
                    Strings.nullToEmpty(connectionName),
                    Strings.nullToEmpty(statusLabel.toString()),
                    Strings.nullToEmpty(userName),
                    Strings.nullToEmpty(databaseName),
                    getConnection());
            saveOwnState();
            getParent().redraw();
            if (select) {
                highlight();
            }
        }
    }

    private void updateStatusBarNow() {
        // Highlights the tab only if it is already the selected one in its container.
        updateStatusBar(isSelected());
    }

    private boolean isSelected() {
        TabContainer folder = getTabFolder();
        // True only when this tab's own item is the container's selected tab.
        return folder != null && folder.getSelectedTab() != null && folder.getSelectedTab() == getTabItem();
    }

    private void highlight() {
        TabItem2 item = getTabItem();
        if (item != null) {
            item.setActive(true);
        }
    }

    public void disableQueryAssistInEditor() {
        // Single script mode only: features and query assist are turned off, a notice explains
        // this, and queries stop being redirected before the editor refreshes.
        if (controller.isMultiScriptDisabled() && !scriptEditors.isEmpty()) {
            ScriptEditor scriptEditor = scriptEditors.get(0);
            scriptEditor.disableFeatures();
            scriptEditor.addListener(SWT.Close, event -> scriptEditor.canRun());
            scriptEditor.disableQueryAssist();

            scriptEditor.showNotice(Messages.INTELLISHELL_EDITOR_FEATURES, "Query Assist is disabled in this editor.");

            controller.setRedirectQueries(false);
            scriptEditor.refreshState();
        }
    }

    public boolean isAutoExecuteDefault() {
        return autoExecuteDefault;
    }

    public boolean isConnectionBound() {
        return true;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return null;
    }

    @Override
    public Color getColor() {
        // Null when no colour source was given or after a database switch cleared it.
        if (colorSource != null) {
            return colorSource.getColor();
        }
        return null;
    }

    public TabFolder2 getTabFolder2() {
        return tabFolder;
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

        // In script-tab mode with multi-script enabled, the script tabs page forward and the call
        // reports it handled; in the results area the results panel moves; anywhere else false
        // lets the caller move between outer tabs.
        if (!controller.isMultiScriptDisabled() && focusArea == FocusArea.STAGES) {
            tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
            return true;
        } else if (focusArea == FocusArea.RESULTS_TAB) {
            return focusNextResult();
        }

        return false;
    }

    @Override
    public boolean selectPreviousTab() {
        if (isDisposed()) {
            return false;
        }

        if (!controller.isMultiScriptDisabled() && focusArea == FocusArea.STAGES) {
            tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
            return true;
        } else if (focusArea == FocusArea.RESULTS_TAB) {
            return focusPreviousResult();
        }

        return false;
    }

    public boolean prepareClose(boolean requestFocus) {
        // The toolbar is enabled only when focus is not requested, and the controller's answer is
        // returned.
        return controller.setToolbarEnabled(!requestFocus);
    }

    @Override
    public void refresh() {
        DocumentViewBase resultsDocView = getResultsDocsView();
        if (resultsDocView != null) {
            resultsDocView.refresh();
        }
    }

    void showFindDialog() {
        new ProfilerResourceAnchor(getActivePanel().getConnectionTab()).showBanner();
    }

    void showReplaceDialog() {
        new ProfilerResourceAnchor(getActivePanel().getConnectionTab()).showManatee();
    }

    /**
     * Must be created before toggleOrientation runs, since that method changes this item's icon
     * and tooltip.
     */
    ToolItem createChangeViewItem(ToolBar toolbar) {
        changeViewItem = new ToolItem(toolbar, SWT.PUSH);
        changeViewItem.setText("Change view");
        changeViewItem.setImage(IconRegistry2.getIcon(GuiIcon.SplitHorizontally));
        changeViewItem.setToolTipText("Show editor and result tabs horizontally");
        changeViewItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> toggleOrientation()));
        return changeViewItem;
    }

    @Override
    public void notifyChanged() {
        // A change notification opens the saved-scripts browser.
        openBookmarks();
    }

    /**
     * The can-save checks and the located save act on the active editor.
     */
    @Override
    public boolean canSaveQuery() {
        IntelliShellEditor activeEditor = getActiveEditor();
        return activeEditor.canSave();
    }

    @Override
    public boolean saveQuery(ActionLocation location) {
        IntelliShellEditor activeEditor = getActiveEditor();
        return activeEditor.save(location);
    }

    @Override
    public boolean canSaveQueryAs() {
        IntelliShellEditor activeEditor = getActiveEditor();
        return activeEditor.canSaveAs();
    }

    /**
     * Updates the loaded saved script with the editor's text; without one the text is saved as a
     * new saved script.
     */
    @Override
    public boolean saveQuery() {
        // The feature check comes first; a loaded item still present in the store is overwritten
        // with the current text, and the save fails if the current text could not be captured.
        if (!AppInfo.requireFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) return false;
        ScriptHistoryEntry loaded = (ScriptHistoryEntry) getQuery();
        if (isStored(loaded)) {
            ScriptHistoryEntry current = createScriptItem();
            return current != null && updateBookmark(loaded, current, ActionLocation.QUERY_SAVE_BUTTON);
        }
        return getActiveEditor().save(ActionLocation.QUERY_SAVE_BUTTON);
    }

    @Override
    public boolean saveQueryAs() {
        if (!AppInfo.requireFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) return false;
        // Always saves through the active editor as a new script, even when a stored item is
        // loaded.
        return getActiveEditor().save(ActionLocation.QUERY_SAVE_AS_BUTTON);
    }

    public boolean isStored(ScriptHistoryEntry scriptHistoryEntry) {
        // A loaded item counts as stored only while the store still has its id; deleted entries
        // make saves fall back to a new script.
        return scriptHistoryEntry != null && scriptItemStore.contains(scriptHistoryEntry.getId());
    }

    public boolean updateBookmark(ScriptHistoryEntry filterEntry, ScriptHistoryEntry updatedEntry,
                     ActionLocation location) {
        // The fresh entry takes over the stored entry's id, creation time and name so the store
        // replaces it instead of adding one; its target is this connection and database with no
        // collection.
        updatedEntry.setId(filterEntry.getId());
        updatedEntry.setCreatedAt(filterEntry.getCreatedAt());
        updatedEntry.setName(filterEntry.getName());
        updatedEntry.setTarget(new CollectionRef(getConnectionId(), getDatabaseName(), getCollectionName()));
        updatedEntry.markModified();
        BookmarkState savedState = scriptItemStore.update(filterEntry, updatedEntry);

        TelemetryLogger.INSTANCE.logBookmarkEdited(TabType.INTELLI_SHELL,
                location,
                savedState);

        // The updated entry is reapplied in populate-only mode, then a notice is shown; the return
        // value is the store's saved flag.
        applyItem(updatedEntry, true);

        NoticeManager.instance.showNotice(getShell(), NoticeType.INFO, updatedEntry.getDisplayName() + " has been successfully updated.");

        return savedState.isSaved();
    }

    public boolean saveBookmark(ScriptHistoryEntry filterEntry, boolean executed, ActionLocation location) {
        // The new entry copies only the content, stamped with the current time; the dialog applies
        // it to this tab once saved.
        ScriptHistoryEntry newEntry = new ScriptHistoryEntry(filterEntry.getContent(), Instant.now());
        return SaveQueryDialog.showSaveDialog(getShell(), newEntry, executed,
                location, TabType.INTELLI_SHELL, (BiConsumer<ScriptHistoryEntry, Boolean>) this::applyItem,
                new CollectionRef(getConnectionId(), getDatabaseName(), null));
    }

    public ScriptHistoryEntry createScriptItem() {
        // Null when the active editor's text widget is gone, which callers treat as nothing to
        // save or compare.
        if (SwtUtils.isWidgetDisposedOrNull(getTextEditor())) {
            Logger.warn("Text edit is null or disposed, cannot create ScriptItem");
            return null;
        }
        return new ScriptHistoryEntry(getTextEditor().getText(), Instant.now());
    }

    private QueryController createQueryController(boolean isHistoryView) {
        // One builder for both browsers: the mode picks history or saved scripts, applying an item
        // goes to applyBookmark, and the save action saves only ScriptHistoryEntry items.
        return new QueryController(getShell(), TabType.INTELLI_SHELL,
                isHistoryView ? ToolbarMode.HISTORY : ToolbarMode.BOOKMARK,
                Optional.empty(),
                queryFilter,
                scriptItemStore,
                (BiConsumer<HistoryItem, Boolean>) this::applyBookmark,
                null,
                (BiConsumer<ActionLocation, HistoryItem>) (location, item) -> {
                    if (item instanceof ScriptHistoryEntry) {
                        saveBookmark((ScriptHistoryEntry) item, false, location);
                    }
                });
    }

    public void logBookmarkRun() {
        // Logs a run of a loaded saved script together with whether the current text differs from
        // it.
        ScriptHistoryEntry filter = (ScriptHistoryEntry) getQuery();
        if (filter != null) {
            ScriptHistoryEntry newInput = createScriptItem();
            TelemetryLogger.INSTANCE.logBookmarkExecuted(TabType.INTELLI_SHELL.getTabName(), !filter.sameTextAs(newInput));
        }
    }

    @Override
    public BreadcrumbHeader getEditorHost() {
        // The status bar's info bar is the header that shows the loaded query's name.
        return statusBar.getInfoBar();
    }

    @Override
    public void showQuery(HistoryItem item) {
        QueryEditorHost.super.showQuery(item);
        // The header's content changes size, so the status bar is relaid out after both default
        // methods.
        statusBar.layout(true, true);
    }

    @Override
    public void setQueryName(String rawQuery) {
        QueryEditorHost.super.setQueryName(rawQuery);
        statusBar.layout(true, true);
    }

    @Override
    public DocumentState getController() {
        return shellTabHelper;
    }

    public void saveItem(ScriptHistoryEntry bookmarkItem, boolean update) {
        // True overwrites the stored item with the current text; false offers the current text as
        // a new saved script through the dialog.
        if (update) {
            updateBookmark(bookmarkItem, createScriptItem(), ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
        } else {
            saveBookmark(createScriptItem(), false, ActionLocation.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }

    /**
     * Replace the elements in the focused query editor with the elements from the provided {@link HistoryItem}.
     *
     * @param filterEntry history or saved item that provides new elements to be applied to the active editor
     */
    public void applyBookmark(HistoryItem filterEntry, boolean populateOnly) {
        // The active editor's canRun check must pass first; if it fails the item is not loaded.
        if (!getActiveEditor().canRun()) {
            return;
        }

        if (controller.isMultiScriptDisabled()) {
            if (!scriptEditors.isEmpty()) {
                scriptEditors.get(0).loadItem(filterEntry);

                // Reposition the cursor at the beginning
                scriptEditors.get(0).getEditor().getViewer().getTextWidget().setCaretOffset(0);
            }
        } else {
            CTabItem tabItem = tabFolder.getSelection();
            if (tabItem != null) {
                Control c = tabItem.getControl();
                if (c instanceof IntelliShellEditor) {
                    IntelliShellEditor entry = (IntelliShellEditor) c;

                    entry.loadItem(filterEntry);

                    // Reposition the cursor at the beginning
                    entry.getEditor().getViewer().getTextWidget().setCaretOffset(0);
                }
            }
        }
        // After loading, the script is detached from any file and marked clean, then state is
        // saved.
        applyItem((ScriptHistoryEntry) filterEntry, populateOnly);

        saveOwnState();
    }

    private void applyItem(ScriptHistoryEntry item, boolean populateOnly) {
        // Each setter below runs on the UI thread and saves state; together they clear the active
        // editor's file link before the query is applied.
        setPersisted(false);
        setModified(false);
        setScriptPath(null);
        applyQuery(item, populateOnly);
        updateTitle();
    }

    public void openHistory() {
        // Uses checkFeature for opening the history and saved-scripts browsers, where the save
        // paths use requireFeature.
        if (!AppInfo.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createQueryController(true).open();
    }

    public void openBookmarks() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        createQueryController(false).open();
    }

    public void openCollectionDialog() {
        // Opens the collection dialog only for the selected tab with a ready shell, at the current
        // database.
        if (!isSelected() || controller == null || !controller.isShellReady()) {
            return;
        }
        AppWindow.getInstance().openCollectionDialog(controller.getConnection(), databaseName);
    }

    /**
     * Flips the sash orientation, updates the toolbar button's icon and tooltip to offer the
     * opposite layout, relays out and saves the new orientation.
     */
    void toggleOrientation() {
        if (editorResultSash.getOrientation() == SWT.VERTICAL) {
            editorResultSash.setOrientation(SWT.HORIZONTAL);
            changeViewItem.setImage(IconRegistry2.getIcon(GuiIcon.SplitVertically));
            changeViewItem.setToolTipText("Show editor and result tabs vertically");
        } else {
            editorResultSash.setOrientation(SWT.VERTICAL);
            changeViewItem.setImage(IconRegistry2.getIcon(GuiIcon.SplitHorizontally));
            changeViewItem.setToolTipText("Show editor and result tabs horizontally");
        }
        editorResultSash.layout(true, true);
        saveOwnState();
    }

    private void saveLayoutState(ShellState state) {
        // Weights are stored as a list of Integer so they fit the state map; restoreLayoutState
        // reverses the conversion.
        int[] weights = editorResultSash.getWeights();
        List<Integer> weightList = new ArrayList<>();
        for (int weight : weights) {
            weightList.add(weight);
        }
        state.put2("editorResultWeights", weightList);
    }

    private void restoreLayoutState(ShellState state) {
        List<Integer> weightList = (List<Integer>) state.get("editorResultWeights");
        if (weightList != null && weightList.size() == editorResultSash.getWeights().length) {
            editorResultSash.setWeights(weightList.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    public boolean confirmQueryAssist(String capabilities) {
        // Button 0 keeps query assist; any other result turns it off for this run only on the
        // active editor, and the choice is returned.
        boolean enableQueryAssist = MessageDialogs.showMessage(
                getShell(),
                "IntelliShell has detected connection changes",
                capabilities + "\n\nUse of Query Assist can lead to incorrect query results.\n\nWould you like to proceed using Query Assist?",
                MessageDialog.CONFIRM,
                new String[]{"Run with Query Assist", "Run without Query Assist"},
                0
        ) == 0;

        if (!enableQueryAssist) {
            IntelliShellEditor activeEditor = getActiveEditor();
            if (activeEditor != null) {
                activeEditor.disableQueryAssistForRun();
            }
        }

        return enableQueryAssist;
    }

    /**
     * Focuses the editor of the selected script, or the shell prompt.
     */
    void focusActiveEditor() {
        IntelliShellEditor editor = getActiveEditor();
        if (!SwtUtils.isWidgetDisposedOrNull(editor)) {
            editor.focusEditor();
        }
    }

    /**
     * Inverse of queryAssistOff as set by enableQueryAssist and disableQueryAssist.
     */
    boolean isQueryAssistEnabled() {
        return !queryAssistOff;
    }

    void enableControls() {
        // The prompt panel exists only in multi-script mode; every script editor is updated in
        // either mode.
        if (!controller.isMultiScriptDisabled()) {
            editorPanel.enableControls();
        }
        scriptEditors.forEach(IntelliShellEditor::enableControls);
    }

    void disableControls() {
        if (!controller.isMultiScriptDisabled()) {
            editorPanel.selectAll();
        }
        scriptEditors.forEach(IntelliShellEditor::selectAll);
    }

    /**
     * Before the shell (re)starts: the run controls are off and a restarted shell panel starts
     * over.
     */
    void refreshAfterExecute(boolean initialized) {
        disableControls();
        // Restoring panels needs the results panel, because in single script mode getActivePanel
        // reads it.
        if (initialized && resultsPanel != null) {
            getActivePanel().restorePanels();
        }
    }

    /**
     * After the shell started: the run controls follow the shell again and the status bar shows
     * its state.
     */
    void stopExecution(boolean initialized) {
        enableControls();
        // the shell's startup output in the output panel, and the editors' completion on the started shell
        getActivePanel().restorePanels();
        scriptEditors.forEach(ScriptEditor::restorePanels);
        // Passing false refreshes the bar without highlighting this tab.
        updateStatusBar(false);
    }

    /**
     * Shows the raw shell output tab, where a script's output goes in single script mode.
     */
    void revealOutput() {
        // Does nothing until the results panel and its raw output exist.
        if (resultsPanel != null && resultsPanel.getRawOutput() != null) {
            resultsPanel.selectRawOutput();
        }
    }

    /**
     * The legacy shell option of the result panel: on for the legacy mongo shell.
     */
    void setResultsOption(boolean legacyShell) {
        if (resultsPanel != null && resultsPanel.getRawOutput() != null) {
            // The raw output receives the inverse: legacy shell true switches its shell variant
            // off.
            resultsPanel.getRawOutput().setShellVariant(!legacyShell);
        }
    }

    /**
     * For a shell not chosen by version the toggle is off; the tooltip says which settings
     * chose it.
     */
    void setResultsOptions(boolean secureConnection, boolean legacyShell) {
        // Both flags are passed straight to the raw output's legacy item.
        if (resultsPanel != null && resultsPanel.getRawOutput() != null) {
            resultsPanel.getRawOutput().setLegacyItemState(secureConnection, legacyShell);
        }
    }

    public void updateStatusConnection(Connection3 connection) {
        statusBar.setConnection(connection);
    }

    @Override
    public ScriptType getDocument() {
        return ScriptType.INTELLISHELL_SCRIPT;
    }

    /**
     * Only script editors have files; with the shell prompt tab selected the path is null.
     */
    @Override
    public String getScriptPath() {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            final File fileName = ((ScriptEditor) activeEditor).getFile();
            return fileName != null ? fileName.getPath() : null;
        } else {
            return null;
        }
    }

    @Override
    public void setScriptPath(String fullPath) {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            // syncExec blocks the caller until the UI thread has applied the change and saved
            // state, so these setters can be called from other threads.
            getDisplay().syncExec(() -> {
                ((ScriptEditor) activeEditor).setFile(fullPath == null ? null : new File(fullPath));
                saveOwnState();
            });
        }
    }

    public void setScriptName(String name) {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            getDisplay().syncExec(() -> {
                ((ScriptEditor) activeEditor).setName(name);
                saveOwnState();
            });
        }
    }

    @Override
    public String getFileName() {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            final File fileName = ((ScriptEditor) activeEditor).getFile();
            if (fileName != null) {
                return fileName.getName();
            }
        }
        return FileOpenHandler.super.getFileName();
    }

    @Override
    public boolean isPersisted() {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            return ((ScriptEditor) activeEditor).isPersisted();
        } else {
            return false;
        }
    }

    @Override
    public void setPersisted(boolean isPersisted) {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            getDisplay().syncExec(() -> {
                ((ScriptEditor) activeEditor).setPersisted(isPersisted);
                saveOwnState();
            });
        }
    }

    /**
     * A script counts as modified if it has unsaved edits, or if it was saved but its file is
     * missing or gone, for example deleted on disk after saving.
     */
    @Override
    public boolean isModified() {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            ScriptEditor se = (ScriptEditor) activeEditor;
            return (se.isModified() || (se.isPersisted() && (se.getFile() == null || !se.getFile().exists())));
        } else {
            return false;
        }
    }

    @Override
    public void setModified(boolean isModified) {
        IntelliShellEditor activeEditor = getActiveEditor();
        if (activeEditor instanceof ScriptEditor) {
            getDisplay().syncExec(() -> {
                ((ScriptEditor) activeEditor).setModified(isModified);
                saveOwnState();
            });
        }
    }

    @Override
    public void reportError(String title, Exception e) {
        // Logged at once on the calling thread; the dialog is posted to the UI thread and skipped
        // if the tab is disposed by then.
        Logger.error(e, title);
        if (isDisposed()) return;
        SwtUtils.asyncExecIfAlive(this,
                () -> MessageDialogs.showError(
                        getShell(),
                        "Intellishell Script Error",
                        title,
                        e));
    }

    @Override
    public boolean canCopy() {
        return !isDisposed() && getActiveEditor() instanceof ScriptEditor;
    }

    @Override
    public boolean writeFile(String name, String content) {
        if (isDisposed()) {
            return false;
        }
        // Opens the given content in an editor for that file and selects it, waiting for the UI
        // thread; no disk write happens here, and in multi-script mode an editor already on that
        // file is returned instead.
        getDisplay().syncExec(() -> openEditor(new File(name), content, true));
        return true;
    }

    @Override
    public String getScriptText() {
        if (isDisposed()) {
            return null;
        }
        return getActiveEditor().getText();
    }

    @Override
    public boolean writeFileAs(String name, String content) {
        if (isDisposed()) {
            return false;
        }
        // The active editor writes the content to the named file, and its result is returned.
        return getActiveEditor().saveTo(new File(name), content);
    }

    @Override
    public void onFileOpened(String path) {
        TelemetryLogger.INSTANCE.logOpenedFileInIntelliShell(path);
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.INTELLISHELL;
    }

    @Override
    public void dispose() {
        // The widget tree is disposed first, then the results panel, and the shell process is shut
        // down last.
        super.dispose();
        resultsPanel.dispose();
        controller.disposeShell();
    }

    private void showFeatureTour() {
        // Skipped without the visual query builder feature, for restartable tabs, for experiment
        // group "A", and once the tab tour has been shown.
        if (!AppInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER) || controller.isRestartable()
                || AppProperties.getInstance().getToolbarGroup(Experiment.FeatureTour).equals("A")
                || AppProperties.getInstance().getBookmarks().getSetting("feature_tour_intellishell_tab") == 1
            ) {
            return;
        }

        // Marked as shown before the tour starts, so it appears only once.
        AppProperties.getInstance().getBookmarks().setSetting("feature_tour_intellishell_tab", 1);

        IntelliShellTour.init(getShell());

        IntelliShellTour.getInstance().registerStepAction(0, () -> IntelliShellTour.getInstance().showWelcome(), null);
        this.getShell().addControlListener(new LayoutStateListener(this));

        // The welcome step is shown before steps 1 to 6 are registered; each later step targets
        // the active editor's text, toolbar items or the results panel.
        IntelliShellTour.getInstance().showWelcome();

        IntelliShellTour.getInstance().registerStepAction(1, () -> IntelliShellTour.getInstance().showWriteScripts(getTextEditor()), getTextEditor());
        IntelliShellTour.getInstance().registerStepAction(2, () -> IntelliShellTour.getInstance().showVisualBuilder(getActiveEditor().getToolbar(), getActiveEditor().getVisualQueryItem()), getActiveEditor().getToolbar());
        IntelliShellTour.getInstance().registerStepAction(3, () -> IntelliShellTour.getInstance().showGenerateScripts(getActiveEditor().getToolbar(), getActiveEditor().getAiHelperItem()), getActiveEditor().getToolbar());
        IntelliShellTour.getInstance().registerStepAction(4, () -> IntelliShellTour.getInstance().showRunAndSave(getActiveEditor().getToolbar()), getActiveEditor().getToolbar());
        IntelliShellTour.getInstance().registerStepAction(5, () -> IntelliShellTour.getInstance().showExploreResults(resultsPanel), resultsPanel);
        IntelliShellTour.getInstance().registerStepAction(6, () -> IntelliShellTour.getInstance().showFinish(), null);
    }

    /**
     * Captures the initial and current database names, connection, colour, preferred server,
     * children, the prompt panel's sub-state in multi-script mode, sash weights, editors, redirect
     * mode, orientation and executable; the state constructor reads these keys back.
     */
    public final ShellState saveState() {
        ShellState state = new ShellState();

        if (controller.getShellName() != null) {
            state.put2("initialDatabaseName", controller.getShellName());
        }
        if (databaseName != null) {
            state.put2("currentDatabaseName", databaseName);
        }

        addConnectionInfo(state);
        saveColor(state);
        saveServerDescription(state);
        saveChildren(state);

        if (!controller.isMultiScriptDisabled()) {
            editorPanel.saveSubState(state, ShellEditorPanel.getSubordinateStateKey());
        }

        saveLayoutState(state);
        saveScriptEditors(state);
        state.put2("redirectQueries", controller.isRedirectQueries());
        state.put2("horizontalResultSash", editorResultSash.getOrientation() == SWT.HORIZONTAL);
        saveShellExecutable(state);

        return state;
    }

    private void saveColor(ShellState state) {
        Color color = getColor();
        if (color != null) {
            // The colour is stored as one packed RGB integer.
            state.put2("color", SwtUtils.rgbToInt(color.getRGB()));
        }
    }

    private void saveServerDescription(ShellState state) {
        Supplier<ServerAddress2> supplier = controller.getShellSupplier();
        if (supplier != null) {
            ServerAddress2 preferredMember = supplier.get();
            // A class tag and host and port are stored instead of the object, so the restore side
            // can rebuild the preferred server.
            if (preferredMember instanceof ReplicaSetMemberDescription) {
                state.put2("serverDescription.class", "DBReplicaMemberDescription");
            } else if (preferredMember instanceof ShardedServerDescription) {
                state.put2("serverDescription.class", "DBShardedServerDescription");
            } else {
                state.put2("serverDescription.class", "DBServerDescription");

            }
            state.put2("serverDescription.host", preferredMember.getHost());
            state.put2("serverDescription.port", preferredMember.getPort());
        }
    }

    private void saveScriptEditors(ShellState state) {
        List<Map> scriptEditorStates = new ArrayList<>();
        // Each editor writes its own sub-state map, in list order.
        for (ScriptEditor editor : scriptEditors) {
            scriptEditorStates.add(editor.createSubState(state));
        }
        state.put2("scriptEditors", scriptEditorStates);
    }

    /**
     * Existing editors are closed first, over a copy of the keys since closeEditor changes
     * nameTabs; the host key-values give each restored ScriptEditor its parent and controller.
     */
    private void restoreScriptEditors(ShellState state) {
        // closes all editors
        new HashSet<>(nameTabs.keySet())
            .forEach(this::closeEditor);
        // restore editors
        KeyValues kvHost = new KeyValues(
            "parent", controller.isMultiScriptDisabled() ? editorResultSash : tabFolder,
            "controller", controller);
        List<Map> scriptEditorStates = (List) state.get("scriptEditors");
        // Single script mode restores only the first saved editor and makes an empty one if that
        // fails.
        if (controller.isMultiScriptDisabled()) {
            scriptEditorStates
                .stream()
                .findFirst()
                .ifPresent(entryState -> {
                    ScriptEditor editor = (ScriptEditor) StatefulObject.instantiateFromMap(
                        ScriptEditor.class,
                        entryState,
                        kvHost);
                    if (editor != null) {
                        addEditorTab(editor);
                    } else {
                        createEditor("", false);
                    }
                });
        } else {
            // Editors that fail to restore are skipped; if none came back an empty one is created,
            // so at least one script tab always exists.
            AtomicBoolean hasOpenedTabs = new AtomicBoolean(false);
            scriptEditorStates
                .forEach(entryState -> {
                    ScriptEditor entry = (ScriptEditor) StatefulObject.instantiateFromMap(
                        ScriptEditor.class,
                        entryState,
                        kvHost);
                    if (entry != null) {
                        addEditorTab(entry);
                        hasOpenedTabs.set(true);
                    }
                });
            if (!hasOpenedTabs.get()) {
                createEditor("", false);
            }
        }
        // Names are recomputed once all editors are back so that duplicate file names are told
        // apart.
        updateTabNames();
    }

    private void saveShellExecutable(ShellState state) {
        // Saves source, version and path so restoreShellExecutable can rebuild the same
        // executable.
        ToolDescriptor descriptor = controller.getConnectionConfig();
        if (descriptor != null) {
            state.put2("executableShell.source", descriptor.getSource().getPropertiesKey());
            state.put2("executableShell.version", descriptor.getVersion().getPropertyString());
            state.put2("executableShell.path", descriptor.getExecutablePath());
        }
    }

    private void restoreShellExecutable(ShellState state) {
        String source = (String) state.get("executableShell.source");
        String version = (String) state.get("executableShell.version");
        // Source and version must both be present; a bundled shell is chosen by version, a
        // user-specified shell by its saved path, and any other source leaves shellExecutable
        // null.
        if (source != null && version != null) {
            CaFileSource fileSource = CaFileSource.fromPropertiesKey(source);
            ShellVersion preconfiguredVersion = ShellVersion.fromPropertyString(version);
            if (fileSource == CaFileSource.BUNDLED) {
                shellExecutable = ShellFactory.getBundledShellFor(preconfiguredVersion);
            } else if (fileSource == CaFileSource.ON_PATH) {
                shellExecutable = ShellFactory.newOnPathShell();
            } else if (fileSource == CaFileSource.USER_SPECIFIED) {
                shellExecutable = ShellFactory.newUserSpecifiedShell((String) state.get("executableShell.path"));
            }
        }
    }

    @Override
    public void validate(StartupSettings startupSettings) {
        // Validation at startup defers to the shared close-tab prompt.
        TabFileActions.promptCloseTab(this, startupSettings);
    }

    public boolean hasVisualQuery() {
        return false;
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

    /**
     * Restores in the reverse order of saveState: the file part first, then the loaded query part.
     */
    @Override
    public void restoreState(AppState state) {
        FileOpenHandler.super.restoreState(state);
        QueryEditorHost.super.restoreState(state);
    }

    /**
     * Null in single script mode, since no tab folder exists.
     */
    @Override
    public CTabFolder getCTabFolder() {
        return getTabFolder2();
    }

    @Override
    public boolean shouldShareQuery(HistoryItem historyItem) {
        // Only items still in the saved-scripts store are shared.
        return isStored((ScriptHistoryEntry) historyItem);
    }

    @Override
    public void saveQuery(HistoryItem bookmarkItem, boolean executeScript) {
        // The flag is passed on as the update choice: true overwrites the stored item, false saves
        // the text as a new one.
        saveItem((ScriptHistoryEntry) bookmarkItem, executeScript);
    }

}
