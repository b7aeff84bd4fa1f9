/*
 * Starts a data masking job by checking it with the shared Dialogs instance, building a parent
 * progress task, then resolving and authenticating the job's source and target connections for
 * each unit on a background thread. Each unit's export is queued to the display thread as a child
 * task that copies its source collection into its target collection through a state built from the
 * unit's mapping fields and messages. Connection providers are cached per connection id for one
 * run, so units sharing a connection share its provider. The parent task's success handler
 * refreshes the target connection in the workspace.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import app.task2.TaskManager;
import app.eldanex.gui.AppWindow;
import app.utils.AppPaths;
import app.utils.NameSanitizer;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import app.utils.export.ConflictPolicy;
import t3.utils.importexport.AuthenticationException;
import t3.utils.importexport.Dialogs;
import t3.utils.transfer.MigrationTask;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.cursor.ExportJob;
import t3.utils.cursor.ScanResult;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.ops.ProgressStyle;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

public class DataMaskingLauncher {
    /**
     * Supplies the shell for the failure dialog and the shell passed to connection preparation.
     */
    private final Supplier shellSupplier;

    public DataMaskingLauncher(Supplier supplier) {
        this.shellSupplier = supplier;
    }

    /**
     * Same behaviour as runMasking with identical arguments.
     */
    public void start2(DataMaskingJob job, List units, boolean bypassAuth) {
        runMasking(job, units, bypassAuth);
    }

    /**
     * units holds DataMaskingUnit objects; every unit uses the job's source and target connection
     * ids, and only collection names, mapping and messages come from the unit.
     */
    public void runMasking(DataMaskingJob job, List units, boolean bypassAuth) {
        TelemetryLogger.INSTANCE.logDataMaskingExecuted(units);

        // tryStart runs before the bypassAuth test, so it is called in both modes; its result
        // decides whether a dialog or a failure logged on the parent task stops the run.
        boolean cannotStart = !Dialogs.getInstance().tryStart(job.getId());
        if (!bypassAuth && cannotStart) {
            Dialogs.getInstance()
                  .showFailureDialog("Data Masking", "One or more units of this data masking are already running.", shellSupplier);
            return;
        }

        OperationController op = AppWindow.getInstance().getOperationController();
        // On success the target connection is refreshed on the display thread and the job id is
        // registered with Dialogs; on error the id is registered unless the failure is an
        // AuthenticationException.
        ElapsedTimer overall = op.createTaskBuilder().onSuccess((Function<String, Void>) t -> {
            SwtUtils.syncExecOnDisplay(() -> AppWindow.getInstance().getWorkspace().refreshConnection(job.getTargetConnectionId()));
            Dialogs.getInstance().register(job.getId());
            return null;
        }).onError((Consumer<Throwable>) t -> {
            if (!(t instanceof AuthenticationException))
                Dialogs.getInstance().register(job.getId());
        }).named(String.format("Data Masking - %s", TaskManager.getInstance().getTaskPath(job.getId())))
                    .withStyle(ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                    .withDescription("Data Masking " + TextUtils2.formatCount(units.size(), "unit"))
                    .build();

        // With bypassAuth the conflict is reported through the parent task rather than a dialog,
        // which is why this check must come after the task is built.
        if (bypassAuth && cannotStart) {
            Dialogs.getInstance().logFailure("Data Masking", "One or more units of this data masking are already running.", overall);
            return;
        }

        // connection providers are reused per connection id across units
        HashMap pools = new HashMap<>();
        // Read once on the calling thread; the same shell instance is then used for every unit.
        Shell shell = (Shell) shellSupplier.get();

        // Units are handled one after another on this thread, and an exception in one unit does
        // not stop the loop from trying the next.
        new NamedThread(() -> {
            ConnectionManager2 mgr = ConnectionManager2.getInstance();
            for (DataMaskingUnit unit : (List<DataMaskingUnit>) units) {
                try {
                    UUID srcId = job.getSourceConnectionId();
                    UUID dstId = job.getTargetConnectionId();

                    // Connections are looked up again for each unit, so one removed mid-run makes
                    // every remaining unit fail with this message.
                    Connection4 rawSrc = (Connection4) mgr.findConnection(srcId);
                    if (rawSrc == null)
                        throw new Exception("connection no longer exists");

                    // A null result from preparation counts as failed authentication and ends only
                    // the current unit.
                    Connection4 verifiedSrc = ConnectionManager2.getInstance().prepareConnectionFlag(rawSrc, shell, bypassAuth);
                    if (verifiedSrc == null)
                        throw new Exception("Authentication failed");

                    Connection4 activeSrc = verifiedSrc;
                    CachedConnectionProvider srcPool;
                    // Three units on the same source id create one provider and fetch it twice
                    // from the map.
                    if (pools.containsKey(srcId)) {
                        srcPool = (CachedConnectionProvider) pools.get(srcId);
                    } else {
                        srcPool = ConnectionProviders.createProvider(activeSrc);
                    }
                    pools.put(srcId, srcPool);

                    Connection4 rawDst = (Connection4) mgr.findConnection(dstId);
                    if (rawDst == null)
                        throw new Exception("connection no longer exists");

                    Connection4 verifiedDst = ConnectionManager2.getInstance().prepareConnectionFlag(rawDst, shell, bypassAuth);
                    if (verifiedDst == null)
                        throw new Exception("Authentication failed");

                    Connection4 activeDst = verifiedDst;
                    CachedConnectionProvider dstPool;
                    // When source and target ids are equal, this returns the very provider stored
                    // for the source above.
                    if (pools.containsKey(dstId)) {
                        dstPool = (CachedConnectionProvider) pools.get(dstId);
                    } else {
                        dstPool = ConnectionProviders.createProvider(activeDst);
                    }
                    pools.put(dstId, dstPool);

                    // The data connection is taken on the worker thread, while the export is
                    // assembled and launched later inside asyncExec, so the loop does not wait for
                    // the queued block.
                    Connection3 srcDataConn = srcPool.getConnection();
                    SwtUtils.asyncExecOnDisplay(() -> {
                        FindQuery query = FindQuery.create(unit.getSource().getPrimaryName(), unit.getSource().getSecondaryName());
                        // When isLicensed() is true the query is capped at documentLimit
                        // documents; otherwise no limit is set here.
                        if (DataMaskingUtils.isLicensed())
                            query.limit2(DataMaskingUtils.documentLimit);

                        ScanResult exportJob = new ExportJob(srcDataConn, query, true, true);
                        // Writes into the unit's target collection through the cached target
                        // provider, overwriting documents that already exist.
                        DocumentExporterToCollection exporter = new DocumentExporterToCollection(dstPool, unit.getTarget()
                                .getPrimaryName(), unit.getTarget().getSecondaryName(), ConflictPolicy.OVERWRITE_EXISTING);

                        // The name uses the unit's 1-based list position: secondary name orders as
                        // the third unit gives DM_orders_unit_3.log before sanitizing.
                        File logFile = Objects.requireNonNull(
                                AppPaths.getExportLogsFile(NameSanitizer.sanitizeFileName("DM_" + unit.getSource()
                                                                                     .getSecondaryName() + "_unit_" + (units.indexOf(
                                                                                                                 unit) + 1) + ".log")
                                )).toFile();

                        CollectionState collState = ViewerBuilder.create(exporter, unit.getMapping()
                                                                            .getFields(), unit.getMessages())
                                                            .withLogFile(logFile)
                                                            .build();

                        // As a child of the parent task it feeds the parent's finished-children
                        // progress; it can be cancelled on its own and shares the unit's log file.
                        ElapsedTimer child = op.createTaskBuilder()
                                                .child(overall)
                                                .named(exportJob.getDisplayString())
                                                .withStyle(ProgressStyle.ADD_PROGRESS_AT_END,
                                                        ProgressStyle.SHOW_PROGRESS_PERCENTAGE_ONLY)
                                                .withDescription("Masking documents")
                                                .cancelable(true)
                                                .build();

                        child.setLogFile(logFile.toPath());

                        MigrationTask task = new MigrationTask(exportJob, collState);
                        AppWindow.getInstance().getWorkspace().getImportExportService().runExportTask(task, child);
                    });
                } catch (Exception e) {
                    Logger.error(e);
                    // The failure is posted to the display thread and fails the whole parent task,
                    // not only this unit.
                    SwtUtils.asyncExecOnDisplay(() -> overall.fail("Failed to connect", e));
                }
            }
        }, "DataMaskingRunner::runDataMasking").start();

        // Runs right after the worker thread starts, without waiting for any unit.
        AppWindow.getInstance().getOperationsView().restoreOperations();
    }
}
