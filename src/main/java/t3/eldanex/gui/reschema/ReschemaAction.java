/*
 * Runs a reschema. It first claims the reschema's id so the same reschema cannot run twice, then
 * starts a parent progress task and prepares the source and every target connection of each unit
 * on the calling thread. If any preparation fails, the parent task is failed through a background
 * task. Otherwise a background thread opens one cached provider per source connection. For each
 * unit it posts to the UI thread a full scan of the source, a child progress task with its own
 * uniquely named log file, and an export task built from the scan and the unit. When a child task
 * ends, the unit's target connections are refreshed in the connection tree.
 */
package t3.eldanex.gui.reschema;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task2.TaskManager;
import app.utils.ExceptionMessages;
import app.utils.AppPaths;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.tasks.ThreadPools;
import app.utils.tasks.TaskRegistry;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionLookup;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.RunnableViewTask;
import app.utils.docsview.WorkerProgressMonitor;
import t3.utils.importexport.AuthenticationException;
import t3.utils.importexport.Dialogs;
import t3.utils.transfer.MigrationTask;
import t3.utils.cursor.ScanResult;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.ops.ProgressStyle;
import t3.utils.widgets.SwtUtils;
import t3.utils.telemetry.TelemetryLogger;

public class ReschemaAction {
    private final OperationController progressContext;
    private final ConnectionLookup connections;
    private final Supplier shellSupplier;

    public ReschemaAction(
            OperationController progressContext,
            ConnectionLookup connections,
            Supplier shellSupplier
    ) {
        this.progressContext = progressContext;
        this.connections = connections;
        this.shellSupplier = shellSupplier;
    }

    /**
     * Executes the provided Reschema by migrating data from source collections to target collections,
     * and displaying a progress window during the migration process.
     *
     * @param reschema The Reschema to be migrated.
     * @param showProgress  Passed on to authentication; also decides how an already running operation is reported.
     */
    public void runReschema(final Reschema reschema, boolean showProgress) {
        final UUID reschemaId = reschema.getId();
        // tryStart reports whether this reschema may start; the same id is later passed to
        // register when the parent task succeeds, or fails with anything other than an
        // AuthenticationException.
        boolean isRunning = Dialogs.getInstance().tryStart(reschemaId);

        // Without progress, a duplicate run is reported in a dialog before any task exists; with
        // progress, it is reported later, inside the new task.
        if (!showProgress && !isRunning) {
            Dialogs.getInstance().showFailureDialog(
                    "reschema",
                    "This reschema operation is already running.",
                    shellSupplier
            );
            return;
        }

        final List<MigrationUnit> units = reschema.getUnits();

        // The parent task's progress counts finished child tasks; each unit that reaches the
        // export stage adds one child. The task name uses the reschema's task path.
        final ElapsedTimer progressTimer = progressContext.createTaskBuilder()
                .named(String.format("Reschema - %s", TaskManager.getInstance().getTaskPath(reschema.getId())))
                .withStyle(ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Running " + units.size() + TextUtils2.pluralize(" unit", units.size()))
                .onSuccess(message -> {
                    // Success passes the id to register; the message itself is not used.
                    Dialogs.getInstance().register(reschemaId);
                    return null;
                })
                .onError(t -> {
                    // authentication errors leave the operation registered
                    if (t instanceof AuthenticationException) {
                        return;
                    }

                    Dialogs.getInstance().register(reschemaId);
                })
                .start();

        // With progress, a duplicate run is logged against the just-started parent task and stops
        // here.
        if (showProgress && !isRunning) {
            Dialogs.getInstance().logFailure(
                    "reschema",
                    "This reschema operation is already running.",
                    progressTimer
            );
            return;
        }

        // The unit count is sent to telemetry only once the run is known not to be a duplicate.
        TelemetryLogger.INSTANCE.logExecutedReschema(units.size());

        // Both collections are shared with the runner thread: one cached provider per source
        // connection id, and the log file names already used in this run.
        final Map<UUID, CachedConnectionProvider> providers = new HashMap<>();
        final Set<String> usedLogFiles = new HashSet<>();

        // Every source and target connection is prepared before any data moves, so a failed login
        // on a later unit stops the whole run.
        try {
            for (final MigrationUnit unit : units) {
                Connection4 connection = ConnectionManager2.getInstance().prepareConnectionFlag(
                        connections.findConnection2(unit.getSource().getConnectionId()),
                        (Shell) shellSupplier.get(),
                        showProgress
                );

                if (connection == null) {
                    // A null connection from the preparation is treated as failure.
                    throw new Exception("Authentication failed");
                }

                // Targets are prepared only for the null check; connection is overwritten by each
                // call, and its value is not used afterwards.
                for (final CollectionRef target : unit.getTargets()) {
                    final Connection4 targetConnection = connections.findConnection2(target.getConnectionId());
                    connection = ConnectionManager2.getInstance().prepareConnectionFlag(
                            targetConnection,
                            (Shell) shellSupplier.get(),
                            showProgress
                    );

                    if (connection == null) {
                        throw new Exception("Authentication failed");
                    }
                }
            }
        } catch (Exception exception) {
            Logger.warn(exception);

            // close the progress dialog
            AppWindow.getInstance().closeDialog();

            // The failure is delivered by a small task on the cached pool, registered and
            // monitored like other view tasks, which fails the parent progress task with the
            // exception's message.
            final DocsViewEvent viewEvent = new DocsViewEvent();
            final RunnableViewTask scanner = RunnableViewTask.wrap(() -> progressTimer.fail(exception.getMessage(), exception));
            final Future operation = ThreadPools.cachedPool.submit(scanner);
            TaskRegistry.register(viewEvent, operation, scanner);

            WorkerProgressMonitor.monitor(progressTimer, scanner, operation, viewEvent);
            return;
        }

        // migrate on a background thread; UI work is posted back to the display thread
        new NamedThread(() -> {
            for (final MigrationUnit unit : units) {
                final UUID fromConnectionId = unit.getSource().getConnectionId();
                // Target ids go into a set so each connection is refreshed once per finished task,
                // even when several targets share it.
                final Set<UUID> toConnectionIds = new HashSet<>();
                for (CollectionRef target : unit.getTargets()) {
                    toConnectionIds.add(target.getConnectionId());
                }

                final CachedConnectionProvider provider;
                // Units that share a source connection reuse the provider created for the first of
                // them.
                if (providers.containsKey(fromConnectionId)) {
                    provider = providers.get(fromConnectionId);
                } else {
                    final Connection4 fromConnection =
                            ConnectionManager2.getInstance().findConnection2(fromConnectionId);
                    provider = ConnectionProviders.createProvider(fromConnection);
                    providers.put(fromConnectionId, provider);
                }

                try {
                    // The connection is obtained on the runner thread; if this throws, the parent
                    // task fails with "Failed to connect" and the loop continues with the next
                    // unit.
                    final Connection3 conn = provider.getConnection();

                    // The scan, the child task setup and the export start are posted to the UI
                    // thread.
                    SwtUtils.runInUiThread(() -> {
                        // For a CollectionSource, this is an uncapped find, capped at 1000
                        // documents under the trial check.
                        final ScanResult scanResult = unit.getSource().fetchAll(conn, true);
                        // Success and error both end in the same refresh of every target
                        // connection; the string argument is ignored.
                        final Function<String, Void> updateRefresh = v -> {
                            // refresh the target connections
                            SwtUtils.asyncExecOnDisplay(() -> {
                                for (final UUID connectionId : toConnectionIds) {
                                    AppWindow.getInstance().getConnectionTree().refreshConnection(connectionId);
                                }
                            });
                            return null;
                        };
                        // Errors reuse updateRefresh, passing a message built from the exception.
                        final Consumer<Throwable> updateRefreshErr = e ->
                                updateRefresh.apply(ExceptionMessages.withCause("", e));

                        // The log file is named after the source summary plus ".log", made unique
                        // within this run; a null path from getExportLogsFile throws here.
                        final File exportFile = Objects.requireNonNull(
                                AppPaths.getExportLogsFile(uniqueName(unit.getSource().getSummary() + ".log", usedLogFiles))).toFile();
                        // Cancelable child of the parent task, shown as a percentage only and
                        // named after the scan's display string.
                        final ElapsedTimer timer = progressContext.createTaskBuilder()
                                .child(progressTimer)
                                .onSuccess(updateRefresh)
                                .onError(updateRefreshErr)
                                .named(scanResult.getDisplayString())
                                .withStyle(ProgressStyle.ADD_PROGRESS_AT_END, ProgressStyle.SHOW_PROGRESS_PERCENTAGE_ONLY)
                                .withDescription("Migrating documents")
                                .cancelable(true)
                                .start();

                        timer.setLogFile(exportFile.toPath());

                        // The export receives the log file through unit.export and reports its
                        // progress to the child timer.
                        final MigrationTask exportTask = new MigrationTask(scanResult, unit.export(exportFile));
                        AppWindow.getInstance().getConnectionTree().getImportExportService().runExportTask(exportTask, timer);
                    });
                } catch (Exception exception) {
                    Logger.error(exception);
                    SwtUtils.runInUiThread(() -> progressTimer.fail("Failed to connect", exception));
                }
            }
        }, "ReschemaRunner::run").start();

        // close the dialog once the runner has started
        AppWindow.getInstance().closeDialog();
    }

    /**
     * Appends _1, _2 and so on after the whole name until an unused name is found, then records
     * it. For example, with "users.log" and "users.log_1" already taken, the next call returns
     * "users.log_2".
     */
    private static String uniqueName(String fileName, Set files) {
        String proposedName = fileName;
        int counter = 1;
        while (files.contains(proposedName)) {
            proposedName = fileName + "_" + counter;
            counter++;
        }

        files.add(proposedName);

        return proposedName;
    }
}
