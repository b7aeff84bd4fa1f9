/*
 * Drives one interactive shell tab: it starts and restarts a ScriptExecutor process for the view's
 * Connection3, turns editor input into ShellCommand batches, runs them on a single-thread executor
 * and hands the parsed output back to the view on the UI thread. Input enters through
 * dispatchCommand, which handles the built-in commands itself and otherwise records the text in
 * ScriptHistory and groups its statements with buildStatementGroups before runQueries submits
 * them. connect must run before any query, because it creates both shell and executor. restartWith
 * disposes and reconnects while the restarting flag makes isShellReady report false. runningTask
 * is shared between the UI thread, which checks and cancels it, and the worker, which polls it
 * between statements.
 */
package t3.eldanex.gui.intellishell;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags;
import app.utils.NamedThread;
import app.utils.connman.DeploymentType;
import app.utils.connman.Connection3;
import app.utils.connman.ProgressBarPanel;
import app.utils.parser.tree.SourceElementContext;
import app.utils.schema.CompletionProposalProvider;
import app.utils.schema.ShellMetadataProvider;
import app.utils.settings.AppProperties;
import app.utils.shell.MongoShell;
import app.utils.shell.MongoshHost;
import app.utils.shell.ScriptExecutor;
import app.utils.shell.ShellCommand;
import app.utils.shell.ShellOutput;
import app.utils.shell.ShellStatus;
import app.cyretor.MongoCliTool;
import app.cyretor.ToolException;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.utils.shell2.ToolDescriptor;
import t3.utils.shell2.ToolDescriptorException;
import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.datefilter.ParseException2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.mongo.query.MongoQueryAnalyzer;
import t3.utils.mongo.query.ParsedShellInput;
import t3.utils.mongo.query.ScriptStatement;
import t3.utils.nps.NpsSurveyManager;
import t3.utils.query.result.AggregateQueryRedirect;
import t3.utils.query.result.FindQueryRedirect;
import t3.utils.query.result.RawTextResult;
import t3.utils.query.result.ResultParser;
import t3.utils.settings.QueryAssistSettings;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

public class IntelliShellController {

    /**
     * Computed once when the class loads, so later changes to the feature flag are not seen; when
     * true, dispatchCommand passes t3edit and t3run input on as ordinary commands.
     */
    private static final boolean multiScriptDisabled;

    static {
        multiScriptDisabled = !FeatureFlags.INTELLISHELL_MULTI_SCRIPT_MODE.isEnabled();
    }

    private static final int DEFAULT_LIMIT = 10;

    final IntelliShellTab view;

    private String shellName;

    private final Supplier shellSupplier;
    boolean replicaSet;

    /**
     * Descriptor of the tool that connect last resolved; it keeps its previous value when the view
     * resolves no tool.
     */
    private ToolDescriptor pendingConnection;

    /**
     * Null before connect picks a shell type and after disposeShell; isShellReady, getSessionLabel
     * and similar methods treat null as not ready or empty.
     */
    ScriptExecutor shell;
    /**
     * Volatile because restartWith and its start callbacks update it while other threads call
     * isShellReady, which reports false for the whole restart.
     */
    volatile boolean restarting;
    /**
     * Set by cancelRunning only when it cancelled an unfinished task; read through isCancelled.
     */
    volatile boolean cancelled;

    /**
     * Created by connect with one thread, so submitted batches run strictly one after another in
     * submission order; shut down and nulled by disposeShell.
     */
    private ExecutorService executor;
    /**
     * Future of the latest batch from runQueries; the worker polls its cancelled state, and
     * cancelRunning and disposeShell cancel it with interruption.
     */
    private Future runningTask;

    ShellMetadataProvider shellSession;
    CompletionProposalProvider currentResult;
    CompletionProposalProvider lastResult;

    private final ProgressTracker progressTracker = new ProgressTracker(this);

    private boolean loggingEnabled;

    /**
     * Cleared after the first statement this controller ever runs, not per batch, so the progress
     * tracker gets the first-run hint at most once.
     */
    private boolean firstRun = true;

    public ProgressBarPanel progressDialog;

    private boolean autoRestart;

    /**
     * Combined with each group's enabled flag in buildStatementGroups; while it is false, no
     * ShellCommand built there gets that flag set.
     */
    private boolean redirectQueries = true;

    private JobUnit selectedQuery;

    /**
     * Set by selectQuery and run on demand by runCompletionCallback; it stays null when editors
     * are opened by path, and the call then does nothing.
     */
    private Runnable completionCallback;

    /**
     * Listener that connect registers on the connection to refresh the status bar;
     * removeRefreshCallback detaches it and clears the field.
     */
    private Runnable refreshCallback;

    public IntelliShellController(
            IntelliShellTab view,
            String name,
            Supplier shellSupplier,
            boolean autoRestart
    ) {
        this.view = view;
        this.shellName = name;
        this.shellSupplier = shellSupplier;
        this.autoRestart = autoRestart;
        // With no connection yet, the replica-set flag is filled in when one arrives, through
        // setReplicaSet, which also reloads the editors; otherwise it is read at once.
        if (view.getConnection() == null) {
            view.setConnectionListener((Consumer<Connection3>) (final Connection3 c) -> setReplicaSet(c
                    .isReplicaSet()));
        } else {
            replicaSet = view.getConnection().isReplicaSet();
        }
        // Disposing the tab cancels any batch, stops the shell process, shuts the executor down
        // and releases the current completion provider.
        view.addDisposeListener((event) -> {
            disposeShell();
            if (currentResult != null) {
                currentResult.dispose();
            }
        });
        loggingEnabled = new QueryAssistSettings().isLoggingEnabled();
    }

    public static int getDefaultLimit() {
        return DEFAULT_LIMIT;
    }

    public boolean isMultiScriptDisabled() {
        return multiScriptDisabled;
    }

    public IntelliShellTab getView() {
        return view;
    }

    public boolean isReplicaSet() {
        return replicaSet;
    }

    public void setReplicaSet(final boolean replicaSet) {
        this.replicaSet = replicaSet;
        // Every call reloads the view's editors, even when the value does not change.
        view.reloadEditors();
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(final boolean enabled) {
        // The choice is stored both as the raw shell output state and in QueryAssistSettings,
        // which the constructor reads for new controllers.
        this.loggingEnabled = enabled;
        AppProperties.getInstance().getIntelliShellState().setShowRawShellOutput(
                enabled);
        new QueryAssistSettings().setLoggingEnabled(enabled);
    }

    public void openPath(final String path, final boolean disableWarning) {
        ScriptEditor editor = view.createEditor(path, disableWarning);
        view.selectEditorByName(editor.getName());
    }

    public void selectQuery(final JobUnit jobUnit, final Runnable completeCallback) {
        // The job unit is kept so ensureScriptFile can write editor text back into it; the editor
        // is created from the job's script text.
        this.selectedQuery = jobUnit;
        this.completionCallback = completeCallback;
        ScriptEditor editor = view.createEditor(jobUnit.getScript(), false);
        view.selectEditorByName(editor.getName());
    }

    public void runCompletionCallback() {
        if (null != completionCallback) {
            completionCallback.run();
        }
    }

    /**
     * The editor-backed accessors below return what one method of the active editor answers, or
     * false or null when no editor is active; the called methods differ in name from the
     * accessors, e.g. isReadOnly returns saveFile() and getUserName returns openFile().
     */
    public boolean isAvailable() {
        IntelliShellEditor editor = view.getActiveEditor();
        if (editor != null) {
            return editor.promptOpenScript();
        }
        return false;
    }

    public String getHostLabel() {
        IntelliShellEditor editor = view.getActiveEditor();
        if (editor != null) {
            return editor.getOpenScriptLabel();
        }
        return null;
    }

    public boolean isReadOnly() {
        IntelliShellEditor editor = view.getActiveEditor();
        if (editor != null) {
            return editor.saveFile();
        }
        return false;
    }

    public String getDatabaseName() {
        IntelliShellEditor editor = view.getActiveEditor();
        if (editor != null) {
            return editor.getDefaultFileName();
        }
        return null;
    }

    public boolean isSecure() {
        IntelliShellEditor editor = view.getActiveEditor();
        if (editor != null) {
            return editor.saveFileAs();
        }
        return false;
    }

    public String getUserName() {
        IntelliShellEditor editor = view.getActiveEditor();
        if (editor != null) {
            return editor.openFile();
        }
        return null;
    }

    public void resetView() {
        view.openBookmarks();
    }

    void openEmpty() {
        openPath("", false);
    }

    /**
     * Returns the new editor's name on success; on IOException it shows an error dialog and
     * returns null, which runEditScript reports as a failure.
     */
    public String openScriptFile(final File file) {
        String filePath = null;
        try {
            ScriptEditor editor = view.openEditor(file, true);
            view.selectEditorByName(editor.getName());
            filePath = editor.getName();
        } catch (IOException e) {
            view.showErrorDialog("Error Opening File",
                    "Could not open file '" + file.getPath() + "'", e);
        }
        return filePath;
    }

    Connection3 getConnection() {
        return view.getConnection();
    }

    /**
     * Returns the descriptor of the resolved shell tool, or null if none has been resolved yet.
     */
    ToolDescriptor getConnectionConfig() {
        return pendingConnection;
    }

    ShellStatus getCurrentSession() {
        if (shell == null) {
            return null;
        } else {
            return shell.getShellStatus();
        }
    }

    String getSessionLabel() {
        if (shell == null) {
            return "";
        } else {
            return shell.getShellStatus().getPrompt();
        }
    }

    /**
     * Worked example: host 'rs0/a:1,b:2' on replica set rs0 of a non-standalone cluster gives 'rs0
     * [' plus the session's read preference mode plus ']'; a single host 'a:1' matching a primary
     * member gives 'a:1 [PRIMARY]'; an empty host falls back to the connection's display name.
     * Requires a non-null shell for the alias lookup.
     */
    String buildHostLabel(final ShellStatus session) {
        StringBuilder label = new StringBuilder();
        final Connection3 connection = getConnection();
        String hostList = Strings.nullToEmpty(session.getHost());

        // The replica set name is shown only when the reported host string carries it as a 'name/'
        // prefix; the prefix is then removed from the host list.
        if (connection.isReplicaSet()) {
            String set = connection.getConfig().getReplicaSetName();
            if (hostList.startsWith(set + "/")) {
                label.append(connection.getConfig().getReplicaSetName());
                hostList = hostList.replace(set + "/", "");
            }
        }

        // Replace the hosts reported by the shell with their aliases, where known.
        Optional aliasMap = shell.getForwarderAddresses();
        // Empty entries from a blank host string or stray commas are dropped, so a missing host
        // gives an empty list.
        final List hosts = Arrays.stream(hostList.split(",")).filter(
                x -> !x.isEmpty()).map(host -> {
            if (aliasMap.isPresent()) {
                return ((Map) aliasMap.get()).getOrDefault(host, host);
            }
            return host;
        }).collect(Collectors.toList());

        // Host names are used only when no replica set name was added above.
        if (label.length() == 0) {
            label.append(StringUtils.join(hosts, ","));
        }

        // Standalone deployments get no role or read preference suffix.
        if (label.length() > 0 && connection.getConfig().getClusterType()
                != DeploymentType.STANDALONE) {
            // A single host is matched as 'host:port' against the connection's servers, and the
            // suffix appears only when the match is a replica set member; with no match the label
            // stays bare.
            if (hosts.size() == 1) {
                // Retrieve the primary/secondary indicator from the current connection
                ((List<ServerAddress2>) connection.getServers()).stream().filter((server) -> hosts.get(0)
                        .equals(String.format("%s:%s", server.getHost(),
                                server.getPort())) && server instanceof ReplicaSetMemberDescription).findFirst()
                        .ifPresent((server) -> {
                            label.append(" [");
                            label.append(((ReplicaSetMemberDescription) server).getStatus()
                                    .isPrimary() ? "PRIMARY" : "SECONDARY");
                            label.append("]");
                        });
            } else {

                // With several hosts no single role applies, so the session's read preference mode
                // is shown instead.
                label.append(" [");
                label.append(session.getReadPrefMode());
                label.append("]");
            }
        }

        if (label.length() == 0) {
            label.append(connection.getDisplayName());
        }

        return label.toString();
    }

    /**
     * Unlike buildHostLabel, the replica set name is dropped rather than shown and each host is
     * checked for a role regardless of cluster type; e.g. 'rs0/a:1,b:2' with a:1 a primary member
     * and b:2 a secondary member gives ['a:1 [PRIMARY]', 'b:2 [SECONDARY]'], while unmatched hosts
     * stay bare.
     */
    List buildHostList(final ShellStatus session) {
        final Connection3 connection = getConnection();
        String hostList = Strings.nullToEmpty(session.getHost());

        if (connection.isReplicaSet()) {
            String set = connection.getConfig().getReplicaSetName();
            if (hostList.startsWith(set + "/")) {
                hostList = hostList.replace(set + "/", "");
            }
        }

        // Replace the hosts reported by the shell with their aliases, where known.
        Optional aliasMap = shell.getForwarderAddresses();
        final List hosts = Arrays.stream(hostList.split(",")).filter(
                x -> !x.isEmpty()).map(host -> {
            if (aliasMap.isPresent()) {
                return ((Map) aliasMap.get()).getOrDefault(host, host);
            }
            return host;
        }).collect(Collectors.toList());

        for (int i = 0; i < hosts.size(); i++) {
            String host = (String) hosts.get(i);
            StringBuilder label = new StringBuilder();
            label.append(host);
            ((List<ServerAddress2>) connection.getServers()).stream().filter((server) -> host.equals(
                    String.format("%s:%s", server.getHost(), server
                            .getPort())) && server instanceof ReplicaSetMemberDescription).findFirst()
                    .ifPresent((server) -> {
                        label.append(" [");
                        label.append(((ReplicaSetMemberDescription) server).getStatus()
                                .isPrimary() ? "PRIMARY" : "SECONDARY");
                        label.append("]");
                    });
            hosts.set(i, label.toString());
        }

        return hosts;
    }

    /**
     * False when nothing was ever submitted or the last batch has finished or was cancelled.
     */
    boolean isTaskRunning() {
        if (runningTask == null) {
            return false;
        }
        return !runningTask.isDone() && !runningTask.isCancelled();
    }

    boolean isReadyForInput() {
        return isShellReady() && !isTaskRunning();
    }

    boolean isShellReady() {
        if (shell == null) {
            return false;
        }
        // always return false if it's restarting shell
        return shell.isRunning() && !isRestarting();
    }

    boolean isRestarting() {
        return restarting;
    }

    /**
     * Returns the shell's startup output, or null without a shell.
     */
    ShellOutput getActiveResult() {
        if (shell == null) {
            return null;
        }
        return shell.getStartupOutput();
    }

    Supplier getShellSupplier() {
        return shellSupplier;
    }

    public String getShellName() {
        return shellName;
    }

    public void setShellName(final String shellName) {
        this.shellName = shellName;
    }

    /**
     * Whether find and aggregate queries are run through Query Assist, so their results show in
     * the result views.
     */
    public boolean isRedirectQueries() {
        return redirectQueries;
    }

    public void setRedirectQueries(final boolean redirectQueries) {
        this.redirectQueries = redirectQueries;
    }

    /**
     * Switches the shell to the database, as "use" typed at the prompt would.
     */
    void useDatabase(final String database) {
        // Does nothing when the shell is not ready or a batch is running, instead of letting
        // executeRaw throw.
        if (isReadyForInput()) {
            executeRaw("use " + database);
        }
    }

    /**
     * In the script job editor the script lives in the selected job unit; the text of the active
     * editor is written back to it.
     */
    void ensureScriptFile() {
        IntelliShellEditor editor = view.getActiveEditor();
        // Skipped when no job unit was selected through selectQuery or no editor is active.
        if (selectedQuery != null && editor != null) {
            selectedQuery.setScript(editor.getText());
        }
    }

    /**
     * ToolException and ToolDescriptorException are discarded; a failed connect leaves shell and
     * executor as they were.
     */
    void connectIgnoringErrors(ToolDescriptor h) {
        try {
            connect(h);
        } catch (ToolException use) {
        } catch (ToolDescriptorException ex) {
        }
    }

    /**
     * Returns view.tryCloseEditor for that editor name and prompt flag; the small methods down to
     * hideLoading likewise forward to one view method each.
     */
    boolean checkDatabase(final String database, final boolean prompt) {
        return view.tryCloseEditor(database, prompt);
    }

    boolean setToolbarEnabled(final boolean enable) {
        return view.closeAllEditors(enable);
    }

    void refreshToolbar() {
        view.refreshEditorState();
    }

    void resetHistory() {
        view.updateTabNames();
    }

    void hideLoading() {
        view.selectFirstEditor();
    }

    ShellMetadataProvider getShellSessionField() {
        return shellSession;
    }

    CompletionProposalProvider getPrimaryResult() {
        return currentResult;
    }

    CompletionProposalProvider getSecondaryResult() {
        return lastResult;
    }

    /**
     * True only while a shell exists and reports itself busy.
     */
    boolean isInputPending() {
        if (shell == null) {
            return false;
        }
        return shell.isBusy();
    }

    /**
     * Readiness is checked before busyness and both before any built-in, so even cls is refused
     * while a batch runs. cls, intellishell and manatee must match the whole source; t3edit and
     * t3run need a following space and multi-script mode, e.g. 't3run "a.js"' passes '"a.js"' to
     * runScriptFile.
     */
    void dispatchCommand(final ParsedShellInput command, final boolean addToHistory)
            throws IllegalStateException {
        if (!isShellReady()) {
            view.showErrorDialog("Shell is not ready",
                    "Cannot run commands because the shell is not running." , null);
        } else if (isTaskRunning()) {
            view.showErrorDialog("Shell is Busy",
                    "Cannot run commands because the shell is busy.", null);
        } else if ("cls".equals(command.getSource())) {
            runClearCommand();
        } else if ("intellishell".equals(command.getSource())) {
            runIntelliShellCommand();
        } else if ("manatee".equals(command.getSource())) {
            runManateeCommand();
        } else if (!isMultiScriptDisabled() && command.getSource().startsWith("t3edit " )) {
            runEditScript(stripPrefix(command.getSource(), "t3edit"));
        } else if (!isMultiScriptDisabled() && command.getSource().startsWith("t3run ")) {
            runScriptFile(stripPrefix(command.getSource(), "t3run"), addToHistory);
        } else {
            processCommand(command, addToHistory);
        }
    }

    /**
     * Assumes the command starts with prefix; surrounding spaces are trimmed, so 't3edit  x.js '
     * gives 'x.js'.
     */
    private String stripPrefix(String command, String prefix) {
        return command.substring(prefix.length()).trim();
    }

    /**
     * Checks that the shell is running and idle, then passes the command to the view.
     *
     * @param command      the command to execute
     * @param addToHistory passed on to the view together with the command
     */
    void executeCommand(final ParsedShellInput command, final boolean addToHistory) {
        // The survey is scheduled even when the command is then refused.
        NpsSurveyManager.getInstance().scheduleSurveyIfNeeded();
        if (!isShellReady()) {
            view.showErrorDialog("Shell is not ready",
                    "Cannot execute commands because the shell is not running.", null);
        } else if (isTaskRunning()) {
            view.showErrorDialog("Shell is Busy",
                    "Cannot execute commands because the shell is busy.", null);
        } else {
            view.applyParsedInput(command, addToHistory);
        }
    }

    void runEscapedScript(final String script) {
        // The script is escaped and quoted so unquoteScript can recover it, e.g. a"b becomes t3run
        // "a\"b", then handed to the view through executeCommand.
        executeCommand(new ParsedShellInput(
                "t3run \"" + StringEscapeUtils.escapeEcmaScript(script) + "\""), true);
    }

    /**
     * Records the command in the script history and runs it, or shows its parse errors
     * instead.
     *
     * @param command      Command to execute.
     * @param addToHistory whether the editor state is refreshed after recording the command.
     */
    private void processCommand(final ParsedShellInput command, final boolean addToHistory) {
        // Help and show commands skip the parse-error check and run as one raw command.
        if (ParsedShellInput.isHelpOrShowCommand(command.getSource())) {
            ScriptHistory.getInstance().add(
                    new ScriptHistoryEntry(command.getSource(), Instant.now()));
            // addToHistory only controls the toolbar refresh; the entry is recorded either way,
            // before the command runs.
            if (addToHistory) {
                refreshToolbar();
            }
            executeRaw(command.getSource());
        } else {
            final List result = command.getErrors();
            // Input with parse errors is neither recorded nor run; only its errors are shown.
            if (!result.isEmpty()) {
                displayResults(result);
            } else {
                ScriptHistory.getInstance().add(
                        new ScriptHistoryEntry(command.getSource(), Instant.now()));
                if (addToHistory) {
                    refreshToolbar();
                }
                executeWithPrompt(command);
            }
        }
    }

    void sendInput(String content) {
        // Input sent with no shell is silently dropped.
        if (shell == null) {
            return;
        }
        shell.sendInput(content, true);
    }

    boolean canRunStatement(final ScriptStatement s) {
        // Needs a non-null shell; buildStatementGroups calls it only after isReplicaSet is true.
        return CursorQueryChecker.isCursorQuery(shellSession, shell.getFunctionElements(), s);
    }

    void displayResults(final List result) {
        view.showScriptErrors(result);
    }

    FindQuery createCommand(final ScriptStatement statement) throws ParseException2 {
        // Returns null for a null statement and for any statement the analyzer does not classify
        // as a find.
        if (statement == null) {
            return null;
        }
        final SourceElementContext context = statement.getStatement();
        final MongoQueryAnalyzer analyzer = new MongoQueryAnalyzer();
        FindQuery command = null;
        if (MongoQueryAnalyzer.isFind(context)) {
            command = (FindQuery) analyzer.analyze(
                    context).create();
        }
        return command;
    }

    /**
     * The three built-ins share one sequence: select everything in the active editor, run the
     * action, then clearInActive; cls additionally runs the active panel and clears earlier
     * results in between.
     */
    private void runClearCommand() {
        view.selectAllInActive();
        view.runActivePanel();
        view.clearResults();
        view.clearInActive();
    }

    private void runIntelliShellCommand() {
        view.selectAllInActive();
        view.showFindDialog();
        view.clearInActive();
    }

    private void runManateeCommand() {
        view.selectAllInActive();
        view.showReplaceDialog();
        view.clearInActive();
    }

    /**
     * Strips matching double or single quotes around the argument and unescapes its content.
     * The argument is returned unchanged if it is not quoted or cannot be unescaped.
     */
    private String unquoteScript(final String script) {
        // The length check keeps a lone quote character, which both starts and ends with a quote,
        // away from substring(1, 0); e.g. "a\"b" with outer double quotes becomes a"b, while 'x"
        // with mismatched quotes is returned as is.
        if (script.length() > 1
                && ((script.startsWith("\"") && script.endsWith("\""))
                || (script.startsWith("'") && script.endsWith("'")))) {
            try {
                return StringEscapeUtils.unescapeEcmaScript(
                        script.substring(1, script.length() - 1));
            } catch (IllegalArgumentException e) {
                // keep the argument as given
            }
        }
        return script;
    }

    private void runEditScript(final String script) {
        // Messages go through printToShell and so run as print statements in the shell;
        // dispatchCommand has already confirmed the shell is ready and idle.
        final Consumer printer = (Consumer<String>) this::printToShell;
        final String unquotedScript = unquoteScript(script);
        if (StringUtils.isBlank(unquotedScript)) {
            printer.accept("ERROR: Please specify a script path.");
        } else {
            // A relative path resolves against the process working directory, and the absolute
            // form is what the messages show.
            final File file = new File(unquotedScript);
            final String absPath = file.getAbsolutePath();
            if (!file.exists()) {
                printer.accept("ERROR: Could not find file '" + absPath + "'.");
            } else if (!file.canRead()) {
                printer.accept("ERROR: Cannot read file '" + absPath + "'.");
            } else {
                final String name = openScriptFile(file);
                if (name != null) {
                    printer.accept("Opened script '" + name + "'.");
                } else {
                    printer.accept(
                            "ERROR: Failed to open script file '" + absPath + "'.");
                }
            }
        }
    }

    private void runScriptFile(final String script, final boolean addToHistory) {
        String content;
        final String unquotedScript = unquoteScript(script);
        // An open editor whose name equals the argument supplies its text; otherwise the argument
        // is treated as a file path for the shell's load function.
        final ScriptEditor editor = view.findEditorByName(unquotedScript);
        if (editor != null) {
            content = editor.getText2();
        } else {
            // e.g. C:\a.js becomes load("C:\\a.js"), since backslashes and quotes are escaped for
            // the script string.
            content = "load(\"" + StringEscapeUtils.escapeEcmaScript(unquotedScript) + "\")";
        }
        // The script is not added to ScriptHistory; addToHistory only refreshes the toolbar.
        if (addToHistory) {
            refreshToolbar();
        }
        final ParsedShellInput parsedScript = ParsedShellInput.parse(content, true);
        final List resultList = parsedScript.getErrors();
        // Parse errors are shown instead of running any part of the script.
        if (!resultList.isEmpty()) {
            displayResults(resultList);
        } else {
            executeWithPrompt(parsedScript);
        }
    }

    private void printToShell(final String message) {
        // e.g. the message say "hi" becomes print("say \"hi\"") followed by a newline.
        executeRaw("print(\"" + StringEscapeUtils.escapeEcmaScript(message) + "\")\n");
    }

    private void executeRaw(String content) throws IllegalStateException {
        // Callers must check isReadyForInput first; dispatchCommand does, and useDatabase checks
        // before calling.
        if (!isReadyForInput()) {
            throw new IllegalStateException("The shell is busy.");
        }
        final List queries = Collections.singletonList(
                new ShellCommand(content, true, true));
        runQueries(queries);
    }

    private void executeWithPrompt(final ParsedShellInput command) throws IllegalStateException {
        if (!isReadyForInput()) {
            throw new IllegalStateException("The shell is busy.");
        }
        // Telemetry is logged before grouping, once per prompt submission, with the default
        // collection view setting.
        TelemetryLogger.INSTANCE.logExecutedQueryInIntelliShell("prompt",
                AppProperties.getInstance().getDefaultCollectionView().toString());
        final List queries = buildStatementGroups(command);
        runQueries(queries);
    }

    /**
     * Returns without running the callback when no batch was submitted or the last one already
     * finished; otherwise it cancels with interruption, sets cancelled and then runs the callback
     * outside the lock.
     */
    public void cancelRunning(final Runnable callback) {

        if (runningTask == null) {
            return;
        }

        synchronized (runningTask) {

            if (runningTask.isDone()) {
                return;
            }
            runningTask.cancel(true);
            cancelled = true;
        }
        callback.run();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void removeRefreshCallback() {
        if (refreshCallback == null) {
            return;
        }
        // Detaches the listener added in connect so the connection stops refreshing this view's
        // status bar.
        getConnection().removeChangeListener(refreshCallback);
        refreshCallback = null;
    }

    /**
     * Worked example for plain A, standalone B, replica-set cursor query C and plain D: groups
     * start as [G0]; A joins G0; B gets isolated G1 inserted at the front and an empty G2
     * appended; C gets isolated G3 and then G4 appended; D joins G4. The order [G1{B}, G0{A},
     * G2{}, G3{C}, G4{D}] runs B before A, and the empty G2 is skipped.
     */
    private List buildStatementGroups(final ParsedShellInput command) {
        StatementGroup currentGroup = new StatementGroup(false);
        LinkedList statementGroups = new LinkedList<>(Collections.singletonList(currentGroup));
        int groupInsert = 0;

        // Standalone statements get their own groups at the front; cursor queries on a
        // replica set get their own group in place. Everything else is grouped together.
        for (final ScriptStatement s : command.getStatements()) {
            // Reads as standalone, or replica set and cursor query; canRunStatement is not
            // evaluated off replica sets.
            if (s.isStandalone() || isReplicaSet() && canRunStatement(s)) {
                currentGroup = new StatementGroup(true);
                if (s.isStandalone()) {
                    // groupInsert counts standalone groups already placed, so several standalone
                    // statements keep their relative order ahead of every other group.
                    statementGroups.add(groupInsert++, currentGroup);
                } else {
                    statementGroups.add(currentGroup);
                }
                currentGroup.items.add(s);
                // The fresh plain group always goes to the end of the list, so later plain
                // statements follow the isolated group.
                currentGroup = new StatementGroup(false);
                statementGroups.add(currentGroup);
            } else {
                currentGroup.items.add(s);
            }
        }

        final String content = command.getSource();
        List queries = new ArrayList<>();
        for (StatementGroup group : (LinkedList<StatementGroup>) statementGroups) {
            List groupStmts = group.items;
            // Empty groups produce no ShellCommand.
            if (groupStmts.isEmpty()) {
                continue;
            }
            StringBuilder commandString = new StringBuilder();
            StringBuilder scriptString = new StringBuilder();
            // The group is tagged with the line of its first statement.
            int start = ((ScriptStatement) groupStmts.get(0)).getLine();
            for (ScriptStatement statement : (List<ScriptStatement>) groupStmts) {
                // Offsets index into the full command source, so each statement's text is cut from
                // the original input.
                final String text = content.substring(statement.getStartOffset(),
                        statement.getEndOffset());
                final SourceElementContext context = statement.getStatement();
                // Statements are joined with newlines, with no separator before the first.
                if (commandString.length() > 0) {
                    commandString.append('\n');
                    scriptString.append('\n');
                }
                // The same text is rendered twice by sourceText, with the flag true for the
                // command form and false for the script form.
                commandString.append(MongoQueryAnalyzer.sourceText(text,
                        context, true));
                scriptString.append(MongoQueryAnalyzer.sourceText(text,
                        context, false));
            }
            final String commandText = commandString.toString();
            final String scriptText = scriptString.toString();
            // The fourth argument is true only for an isolated group while redirectQueries is set,
            // and the last is true only for plain groups.
            queries.add(new ShellCommand(commandText, scriptText, start, group.enabled && redirectQueries, true,
                    !group.enabled));

        }

        return queries;
    }

    private void runQueries(final List statements) {
        // The collector publishes to the view through its display and ignores results once the
        // view is disposed.
        ResultCollector collector = new ResultCollector(view.getDisplay(), (Consumer<List>) (results) -> {
            if (view.isDisposed()) {
                return;
            }
            view.setSelectedItems(results);
        });
        // Runs on the executor thread, so view work inside is posted through SwtUtils rather than
        // done directly.
        runningTask = executor.submit(() -> {

            final List results = new ArrayList<>();
            for (final ShellCommand statement : (List<ShellCommand>) statements) {
                Consumer consumer = collector.start();
                // The tracker is told whether the connection changed and, on the very first
                // statement, whether the shell has a non-blank redirect message.
                progressTracker.update(shell.checkConnectionChanged(), (firstRun && !shell
                        .isRedirectMessageBlank()));
                firstRun = false;
                // Execution checks the future's cancelled state as it runs, and shell errors are
                // shown as dialogs on the UI thread.
                final ShellOutput output = shell.execute(statement, consumer,
                        () -> runningTask.isCancelled(),
                        (title, message, throwable) -> SwtUtils.runInUiThread(
                                () -> MessageDialogs.showError(view.getShell(), (String) title,
                                        (String) message, (Throwable) throwable)));
                // Output containing 'SyntaxError:' cancels the whole batch, so no later statement
                // runs, and an information dialog explains why.
                if (output.getText().contains("SyntaxError:")) {
                    runningTask.cancel(true);
                    SwtUtils.runInUiThread(() -> MessageDialogs.showInformation(view.getShell(),
                            "Query execution interrupted",
                        "A syntax error was detected at the runtime." +
                                " Please consider using a higher shell version or" +
                                " use the syntax supported by your current shell."));
                }
                // A cancelled batch, from this check or from cancelRunning, clears the active
                // editor and returns null without parsing this output.
                if (runningTask.isCancelled()) {
                    SwtUtils.asyncExecIfAlive(view, view::clearInActive);
                    return null;
                }

                // Only real result tabs count toward the limit; raw text and find or aggregate
                // redirects are excluded.
                long numResultsSoFar = results.stream()
                        .filter(result -> !(result instanceof RawTextResult)
                                && !(result instanceof FindQueryRedirect)
                                && !(result instanceof AggregateQueryRedirect)).count();
                QueryAssistSettings qaSettings = new QueryAssistSettings();
                // e.g. with a maximum of 10 tabs and 3 counted results, 7 more are allowed; with
                // the limit off, Integer.MAX_VALUE is passed.
                long allowedResults = qaSettings.isShouldLimitIntelliShellResultTabs()
                        ? (qaSettings.getMaxNumOfIntelliShellOutputTabs() - numResultsSoFar)
                        : Integer.MAX_VALUE;
                final List parsedOutputs = ResultParser.parseResults(this.isIntelliShellMode(), statement,
                        output, getConnection(),
                        allowedResults,
                        (BiConsumer<String, String>) (title, message) -> SwtUtils.runInUiThread(
                                () -> MessageDialogs.showInformation(view.getShell(),
                                        title, message)));

                // Hide any loading label or progress bar.
                SwtUtils.syncExecIfAlive(view, () -> {
                    hideRunningDialog();
                    view.showDocuments(parsedOutputs);
                });
                SwtUtils.asyncExecIfAlive(view, view::reloadEditors);
                // Results accumulate across statements so each later statement's limit accounts
                // for the tabs already produced.
                results.addAll(parsedOutputs);
            }

            // Reached only when every statement ran without cancellation.
            SwtUtils.asyncExecIfAlive(view, view::clearInActive);
            return results;
        });
        // These run on the calling thread right after submission, not after the batch completes.
        view.clearResults();
        view.selectAllInActive();
    }

    public void enableControls() {
        view.enableControls();
    }

    public void disableControls() {
        view.disableControls();
    }

    public boolean isRestartable() {
        return autoRestart;
    }

    public JobUnit getSelectedQuery() {
        return selectedQuery;
    }

    public boolean isIntelliShellMode() {
        // True only for the MongoshHost shell type; ResultParser receives this as its mode flag.
        return shell instanceof MongoshHost;
    }

    private void connect(ToolDescriptor h)
            throws ToolDescriptorException, ToolException {
        // Passed to the shell as its ready callback; it calls view.redoInActive on the UI thread
        // unless the view is disposed.
        Runnable onReady = () -> SwtUtils.asyncExecIfAlive(view, view::redoInActive);

        Connection3 connection = getConnection();
        MongoCliTool tool = view.resolveShellExecutable(h);
        if (tool != null) {
            // pendingConnection keeps its previous descriptor when no tool resolves.
            pendingConnection = tool.getDescriptor();
        }

        // The listener refreshes the status bar asynchronously on the display whenever the
        // connection reports a change.
        refreshCallback = () -> SwtUtils.asyncExecOnDisplay(() -> this.view.updateStatusBar(
                false));
        connection.addChangeListener(refreshCallback);
        view.setConnection(connection);

        if (tool != null) {
            boolean hasSecureConnection = connection.getConfig().isSslEnabled();
            // An explicitly versioned tool sets the results option from its legacy flag alone;
            // otherwise the connection's SSL setting is passed along too.
            if (tool.isExplicitVersion()) {
                view.setResultsOption(tool.isLegacyMongo());
            } else {
                view.setResultsOptions(
                        hasSecureConnection, tool.isLegacyMongo());
            }
        }
        // Query Assist is disabled first and re-enabled only when the tool reports both isMongosh
        // and isMongoshAutoDetect.
        view.disableQueryAssist();
        if (tool != null && tool.isMongosh()) {
            shell = new MongoshHost(connection, shellName, onReady, tool, shellSupplier);
            if (tool.isMongoshAutoDetect()) {
                view.enableQueryAssist();
            }
        } else if (tool != null && tool.isLegacyMongo()) {
            shell = new MongoShell(connection, shellName, onReady, tool, shellSupplier);
        } else {
            // With no tool or an unknown kind it logs and returns before creating the executor.
            Logger.error("Unknown shell input. Aborting IntelliShell progress");
            return;
        }
        // Created last, only after a shell object exists for this connect.
        executor = Executors.newSingleThreadExecutor(
                r -> new NamedThread(r, "IntelliShellExecutorService"));
    }

    /**
     * The running batch is cancelled before the shell stops, and shell and executor are nulled so
     * isShellReady reports false afterwards.
     */
    void disposeShell() {
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        if (shell != null) {
            shell.stop(true);
            shell = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void showRunningDialog() {
        // Each call creates a new panel; its cancel button leads to confirmDiscard.
        progressDialog = new ProgressBarPanel(getView());
        progressDialog.showMessage("Running");
        progressDialog.setCancelAction((Consumer<SelectionEvent>) (SelectionEvent v) -> confirmDiscard());
    }

    public void hideRunningDialog() {
        // Does nothing until showRunningDialog has run; runQueries calls it after every
        // statement's output.
        if (progressDialog == null) {
            return;
        }
        progressDialog.updateMessage("Running", true, false);
        progressDialog.finish();
    }

    private void confirmDiscard() {
        // The dialog can be remembered under the key 'cancel_warning_intellishell'; button 0 is
        // 'Discard Execution' and button 1 is cancel.
        int choice = MessageDialogs.showRememberedMessage(view.getShell(),
                "Discard Operation",
                "IntelliShell runs on top of a MongoDB Shell process. To discard your current"
                        + " operation, the underlying MongoDB Shell process will be terminated"
                        + " and relaunched.\n"
                        + "\n"
                        + "Please note that this may not actually cancel the current operation on"
                        + " the server. Please consider using Querydeck's Current Operations"
                        + " monitor to explicitly kill long-running, discarded operations.",
                3, "cancel_warning_intellishell",
                new String[] {"Discard Execution", IDialogConstants.CANCEL_LABEL}, 0, 1);
        // Discarding cancels the batch and, only if a batch was still running, finishes the
        // progress panel and restarts the shell process.
        if (choice == 0) {
            cancelRunning(() -> {
                this.progressDialog.finish();
                this.progressDialog.finish2();
                this.restartShell();
            });
        }
    }

    /**
     * Starts the shell on its own named thread so the caller is not blocked; ShellStartTask is
     * given this controller, the view and both handlers.
     */
    public void startShell(final Runnable callback, final Consumer errorHandler) {
        (new NamedThread(new ShellStartTask(this, view,
                callback, errorHandler), "IntelliShellController - Start Shell")).start();
    }

    void restartShell() {
        restartWith(null);
    }

    /**
     * restarting is set before disposal so isShellReady reports false during the restart; it is
     * cleared by the start callback, the error handler, or either catch block.
     */
    void restartWith(final ToolDescriptor config) {
        try {
            restarting = true;
            disposeShell();
            connect(config);
            startShell(() -> restarting = false, (Consumer<Exception>) (ex) -> {
                restarting = false;
                // ScriptException and null errors are not shown; any other error produces a
                // dialog.
                if (!(ex instanceof ScriptException) && ex != null) {
                    view.showErrorDialog("Error Starting Shell", "Unable to restart shell", ex);
                }
            });
        } catch (ToolException ex) {
            restarting = false;
            view.redoInActive();
            view.showShellStartError(ex);
        } catch (ToolDescriptorException t3) {
            restarting = false;
            view.redoInActive();
            view.showShellNotFound();
        }
    }

    void resetUi() {
        view.runActivePanel();
    }
}
