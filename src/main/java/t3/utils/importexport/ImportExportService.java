/*
 * Runs import jobs, export jobs and collection copies as background work. Each is shown as a tree
 * of progress tasks built through an operation controller. runImport and runExport first check the
 * job id with Dialogs and build a parent task. They then pass each unit to a type-specific method,
 * which resolves connections, builds a ScanResult source and a sink, and wraps them in a
 * MigrationTask. runImportTask, runExportTask or submitTask send those tasks to the fixed thread
 * pool and tie one DocsViewEvent id to the TaskRegistry entry, the progress monitor and the
 * callback. The copy methods run a single transfer, or two passes through a temporary collection
 * when source and target are the same collection.
 */
package t3.utils.importexport;

import static t3.utils.ops.ProgressStyle.ADD_PROGRESS_AT_END;
import static t3.utils.ops.ProgressStyle.INDETERMINATE_PROGRESS;
import static t3.utils.ops.ProgressStyle.NO_DONE_MESSAGE_IN_DESCRIPTION;
import static t3.utils.ops.ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN;
import static t3.utils.ops.ProgressStyle.PROGRESS_IN_TITLE;
import static t3.utils.ops.ProgressStyle.SHOW_PROGRESS_PERCENTAGE_ONLY;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import app.task2.TaskManager;
import app.cyretor.RestoreCommand;
import app.cyretor.ToolCommandBuilder;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.SettingsState;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import app.veltavio.SqlFieldTypes;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.LazyConnectionHandle;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ComputingMap;
import app.utils.ExceptionMessages;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.tasks.TaskRegistry;
import app.utils.tasks.ThreadPools;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionLookup;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewTarget;
import app.utils.docsview.ParallelTasks;
import app.utils.docsview.RunnableTask;
import app.utils.docsview.WorkerProgressMonitor;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.export.ConflictPolicy;
import app.utils.export.CopyMode;
import app.utils.export.ExportFormat;
import app.utils.export.ExportJob;
import app.utils.export.ExportOptions;
import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import app.utils.export.ImportJob;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.task.MongoDumpExport;
import t3.utils.export.task.CollectionExportUnit;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.ExportTask;
import t3.utils.export.task.ExcelExport;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CollectionReference;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.importunit.SqlImportUnit;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.locators.RestoreToolLocator;
import t3.utils.pylo.PyloRegistry;
import t3.utils.cursor.CsvSource;
import t3.utils.cursor.ScanResult;
import t3.utils.cursor.SqlQuerySource;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.export.sink.ExportSink;
import t3.utils.export.sink.NotifyingSink;
import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.PausableJob;
import t3.utils.transfer.MigrationTask;
import t3.utils.transfer.TransferFactory;

public class ImportExportService {
    /**
     * Builds every progress task created here except the SQL import's task, which takes its
     * controller from AppWindow.
     */
    private final OperationController taskManager;
    /**
     * Finds connections by UUID through findConnection2. In the import methods a null result goes
     * on to prepareConnectionFlag, and a null prepared connection is reported as "Authentication
     * failed".
     */
    private final ConnectionLookup connectionManager;
    /**
     * Raw Supplier whose value is cast to an SWT Shell at each use. The shell goes to connection
     * preparation and to the restore tool lookup; the supplier itself goes to failure dialogs.
     */
    private final Supplier shellSupplier;

    /**
     * Only stores the collaborators; nothing is resolved or called until a job runs.
     */
    public ImportExportService(OperationController taskManager, ConnectionLookup connectionManager, Supplier shellSupplier) {
        this.taskManager = taskManager;
        this.connectionManager = connectionManager;
        this.shellSupplier = shellSupplier;
    }

    /**
     * Starts an import job and routes it to one import method. isJobCheckRequired decides how a
     * duplicate run is reported: false shows a dialog and returns before any task exists, while
     * true builds the parent task and logs the failure on it. finishedCallback is never run here
     * directly; it reaches the chosen method wrapped in onSuccess.
     */
    public void runImport(ImportJob workOrder, ServiceFactory instance, Runnable finishedCallback, boolean isJobCheckRequired) {

        // A false result from tryStart leads to the "already running" failure in both modes; a
        // true result lets the import go ahead.
        boolean isOperationRunning = Dialogs.getInstance().tryStart(workOrder.getJobId());
        // Without the job check, the duplicate is shown in a dialog before any progress task is
        // built.
        if (!isJobCheckRequired && !isOperationRunning) {
            Dialogs.getInstance().showFailureDialog("Import", "This import is already running.", shellSupplier);
            return;
        }

        // The parent task counts finished child tasks as its progress. Its description gives the
        // unit count of the whole job, even when the chosen method imports only the first unit.
        ElapsedTimer bgOp = this.taskManager.createTaskBuilder()
                .named(String.format("Import - %s",
                        TaskManager.getInstance().getTaskPath(workOrder.getJobId())))
                .onSuccess((String t) -> {
                    // On success the running mark is cleared. On error it is kept only when the
                    // error is AuthenticationException, which marks a duplicate run.
                    Dialogs.getInstance().register(workOrder.getJobId());
                    return null;
                })
                .onError(e -> {
                    if (!(e instanceof AuthenticationException)) {
                        Dialogs.getInstance().register(workOrder.getJobId());
                    }
                })
                .withStyle(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription(
                        "Importing " + workOrder.getImportUnits().size() + TextUtils2.pluralize(" unit", workOrder.getImportUnits().size()))
                .build();

        // In this mode the failure is logged against the task just built, so the duplicate run
        // leaves a record in the task list instead of a dialog.
        if (isJobCheckRequired && !isOperationRunning) {
            Dialogs.getInstance().logFailure("import", "This import is already running.", bgOp);
            return;
        }


        // The job must hold at least one unit, because get(0) throws on an empty list. The first
        // unit's type alone picks the path. The JSON and BSON paths then walk every unit of the
        // job, while the SQL, CSV and collection paths read only the first unit.
        ImportUnit importUnit = workOrder.getImportUnits().get(0);

        // The chosen method calls this from its child task's success handler and from its error
        // handler. Either way the running mark is cleared and finishedCallback runs, whichever way
        // that child ends.
        Runnable onSuccess = () -> {
            Dialogs.getInstance().register(workOrder.getJobId());
            finishedCallback.run();
        };

        // A unit of any other type matches no branch, so nothing is submitted and the parent task
        // has no children.
        if (importUnit instanceof BsonImportUnit) {
            importFromBson(workOrder, onSuccess, instance, bgOp, isJobCheckRequired);

        } else if (importUnit instanceof JsonImportUnit) {
            importFromJson(workOrder, onSuccess, instance, bgOp, isJobCheckRequired);

        } else if (importUnit instanceof CollectionImportUnit) {
            importCollection(workOrder, onSuccess, instance, bgOp, isJobCheckRequired);

        } else if (importUnit instanceof CsvImportUnit) {
            importFromCsv(workOrder, onSuccess, instance, bgOp, isJobCheckRequired);

        } else if (importUnit instanceof SqlImportUnit) {
            importFromSql(workOrder, onSuccess, instance, bgOp, isJobCheckRequired);
        }
    }

    /**
     * Starts an export job. It runs the same duplicate check as runImport, then a license check
     * for incremental units, then one start per non-stale unit. All units of the job share one
     * provider map, so units that read from the same connection reuse one
     * CachedConnectionProvider. Only MongoDumpExport units go through exportFromSource; every
     * other type goes through exportWithImporterExporter.
     */
    public void runExport(ExportJob workOrder, final ServiceFactory instance, boolean isJobCheckRequired) {
        boolean isOperationRunning = Dialogs.getInstance().tryStart(workOrder.getJobId());
        // As in runImport, without the job check a duplicate is shown in a dialog before any task
        // is built.
        if (!isJobCheckRequired && !isOperationRunning) {
            Dialogs.getInstance().showFailureDialog("export", "This export is already running.", shellSupplier);
            return;
        }

        // Same handlers as the import parent: success clears the running mark, and an error clears
        // it unless the error is an AuthenticationException.
        ElapsedTimer bgOp = this.taskManager.createTaskBuilder()
                .named(String.format("Export - %s", TaskManager.getInstance().getTaskPath(
                        workOrder.getJobId())))
                .onSuccess((String t) -> {
                    Dialogs.getInstance().register(workOrder.getJobId());
                    return null;
                })
                .onError(e -> {
                    if (!(e instanceof AuthenticationException)) {
                        Dialogs.getInstance().register(workOrder.getJobId());
                    }
                })
                .withStyle(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription(
                        "Exporting " + workOrder.getExportUnits().size() + TextUtils2.pluralize(" unit", workOrder.getExportUnits().size()))
                .build();
        // The check runs after the build so that the logged failure has a task to attach to.
        if (isJobCheckRequired && !isOperationRunning) {
            Dialogs.getInstance().logFailure("export", "This export is already running.", bgOp);
            return;
        }
        // One enabled unit is enough: the loop stops at the first one, and the whole job then
        // needs the PYLO feature.
        boolean usesIncrementalFeature = false;
        for (ExportItem unit : workOrder.getExportUnits()) {
            if (unit.isIncrementalExecutionEnabled()) {
                usesIncrementalFeature = true;
                break;
            }
        }
        // Without the feature the parent task fails before any unit starts, so no unit of this job
        // is exported.
        if (usesIncrementalFeature && !AppInfo.hasFeature(AppFeature.PYLO)) {
            bgOp.fail("Incremental execution", new Throwable("One or more units in this export have incremental execution enabled which is only available in DataForge Premier. If you wish to use this feature, please upgrade to a DataForge Premier license."));
            return;
        }

        // Keyed by connection UUID and filled by exportWithImporterExporter. It lives only for
        // this job, so providers are not reused across jobs.
        HashMap cachedProviders = new HashMap();
        List summary = new ArrayList();
        for (ExportItem unit : workOrder.getExportUnits()) {
            // Stale units are neither started nor listed in the telemetry summary.
            if (unit.isStale()) {
                continue;
            }
            if (unit instanceof MongoDumpExport) {
                exportFromSource(bgOp, (MongoDumpExport) unit, instance, isJobCheckRequired);

            } else {
                exportWithImporterExporter(workOrder, bgOp, unit, cachedProviders, instance, isJobCheckRequired);
            }
            // describe() is taken once the unit has been started. exportWithImporterExporter
            // returns as soon as it has launched its thread, so the summary reflects what was
            // dispatched, not what finished.
            summary.add(unit.describe());
        }
        // One telemetry entry is logged per job, right after every unit has been dispatched.
        TelemetryLogger.INSTANCE.logExecutedExport(workOrder, summary);
    }

    /**
     * Runs a dump unit as one child of the job's parent task, titled "<source> -> <Format>".
     * Errors thrown while building or starting the runner, and errors passed to the failure
     * consumer, end the same way: a warning log, then reportFailure on this child.
     */
    private void exportFromSource(final ElapsedTimer parent, final MongoDumpExport unit, final ServiceFactory instance, final boolean isJobCheckRequired) {
        ElapsedTimer bgOp = this.taskManager.createTaskBuilder().child(parent)
                .withTitle(unit.getSource().getStyledLabel().append(" -> ").append(StringUtils.capitalize(unit.getFormat2().userFriendlyString)))
                .withStyle(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Exporting from 1 source")
                .build();
        Consumer failure = (Consumer<Exception>) t -> {
            Logger.warn(t);
            reportFailure(bgOp, t.getMessage(), t);
        };
        try {
            // export(...) builds the runner from the factory's error handler and IO resolver.
            // start then receives this service, a fresh connection object, the controller, the
            // child task, the failure consumer and the job-check flag.
            unit.export(instance.createErrorHandler(), instance.createIoResolver()).start(this, instance.createConnection(), this.taskManager, bgOp, failure, isJobCheckRequired);
        } catch (final Exception e) {
            failure.accept(e);
        }
    }

    /**
     * Runs one non-dump export unit. The child task's handlers keep PyloRegistry in step for this
     * unit id: success pushes the id to history and error reverts its field. Connection lookup,
     * source expansion and submission run on a separate named thread, so this method returns at
     * once. Each expanded source becomes its own auto-closing grandchild task and MigrationTask.
     */
    private void exportWithImporterExporter(final ExportJob workOrder, final ElapsedTimer parent, final ExportItem unit, Map connectionMap, final ServiceFactory instance, boolean isJobCheckRequired) {
        final UUID id = unit.getId();
        ElapsedTimer bgOp = this.taskManager.createTaskBuilder().child(parent)
                .withTitle(unit.getSource().getStyledLabel())
                .withStyle(PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Preparing export...")
                .onSuccess((Function<String, Void>) s -> {
                    PyloRegistry.getInstance().pushToHistory(id);
                    return null;
                })
                .onError((Consumer<Throwable>) throwable -> PyloRegistry.getInstance().revertField(id))
                .build();
        // The shell is read here, on the calling thread before the worker starts, and captured for
        // prepareConnectionFlag inside the worker.
        final Shell shell = (Shell)shellSupplier.get();
        new NamedThread(() -> {
                Exception kickEx;
                List sourcePathsGroups = new ArrayList();
                kickEx = null;
                try {
                    CachedConnectionProvider connectionProvider = null;
                    // Only connection-tree sources need a provider; every other source reaches
                    // collectExportUnits with a null provider.
                    if (unit.getSource() instanceof ConnectionTreeSource) {
                        final UUID connectionId = ((ConnectionTreeSource) unit.getSource()).getConnectionId();
                        final Connection4 connection;
                        // A connection id with no match throws here and is caught below like any
                        // other failure.
                        if ((connection = connectionManager.findConnection2(connectionId)) == null) {
                            throw new Exception("connection no longer exists");
                        }
                        final Connection4 prepared;
                        // A null from prepareConnectionFlag is treated as failed authentication.
                        if ((prepared = ConnectionManager2.getInstance().prepareConnectionFlag(connection, shell, isJobCheckRequired)) == null) {
                            throw new Exception("Authentication failed");
                        }
                        final Connection4 overriden = prepared;
                        // The map belongs to runExport's job, so later units on the same
                        // connection reuse the provider made for the first of them.
                        if (connectionMap.containsKey(connectionId)) {
                            connectionProvider = (CachedConnectionProvider) connectionMap.get(connectionId);
                        } else {
                            connectionProvider = ConnectionProviders.createProvider(overriden, instance.createConnection());
                            connectionMap.put(connectionId, connectionProvider);
                        }
                    }
                    // collectExportUnits returns one ImportTask per expanded source. It can throw,
                    // which leaves this list empty.
                    sourcePathsGroups.addAll(collectExportUnits(workOrder.getGlobalOptions(), unit, connectionProvider, instance));
                } catch (Exception e) {
                    kickEx = e;
                    Logger.warn(e);
                }
                // reportFailure applies the message and cause to bgOp from a pool thread, not from
                // this worker.
                if (kickEx != null) {
                    reportFailure(bgOp, kickEx.getMessage(), kickEx);
                }
                // An empty list also fails bgOp with the "source doesn't exist" message, whether
                // it comes from an exception above or from a unit that expands to nothing. The
                // loop below then has nothing to start.
                if (sourcePathsGroups.size() == 0) {
                    bgOp.fail("Export Operation Failed", new Throwable("Export has failed because source doesn't exist."));
                }
                // For example, three expanded sources give a status built from formatCount(3,
                // "source").
                bgOp.setStatus("Exporting from " + TextUtils2.formatCount(sourcePathsGroups.size(), "source"));
                for (final ImportTask item : (List<ImportTask>) sourcePathsGroups) {
                    ScanResult source = item.getScanResult();
                    // Each source gets a child named "<source> -> <type>" that shows only a
                    // percentage and is set to close automatically.
                    final ElapsedTimer migrationElapsedTimer = this.taskManager.createTaskBuilder()
                            .child(bgOp)
                            .named(source.getDisplayString() + " -> " + item.getType())
                            .withStyle(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                            .withDescription("Exporting documents")
                            .setAutoClose(true)
                            .build();
                    // Items built with a target file path pass that path on to their task.
                    if (item.hasPath()) {
                        migrationElapsedTimer.setPath(item.getPath());
                    }
                    // runExportTask gives the transfer an EXPORT callback and submits it to the
                    // fixed pool under a new event id.
                    runExportTask(new MigrationTask(source, item.getSink()), migrationElapsedTimer);
                }
        }, "ImportExportService::exportWithImporterExporter").start();
    }

    /**
     * Imports one SQL table into a collection. The dialect license checks return with only an
     * error log, before any task is built, so finishedCallback does not run and the parent gets no
     * child. After that it follows the steps shared with the CSV and collection imports: prepare
     * the target connection, build a child task whose success and error handlers both run
     * finishedCallback, then submit a MigrationTask from a row source to a masking-aware sink.
     */
    public void importFromSql(ImportJob workOrder, Runnable finishedCallback, ServiceFactory instance, ElapsedTimer taskHandle, boolean isJobCheckRequired) {
        SqlImportUnit importUnit = (SqlImportUnit) workOrder.getImportUnits().get(0);
        SqlConnection connection = (SqlConnection) SqlConnectionManager.getInstance().findConnection(importUnit.getConnectionId());

        if (connection.getSqlFormat().isOracle() && !AppInfo.hasFeature(AppFeature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (connection.getSqlFormat().isSybase() && !AppInfo.hasFeature(AppFeature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }
        if (connection.getSqlFormat().isDB2() && !AppInfo.hasFeature(AppFeature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }
        LazyConnectionHandle source = new LazyConnectionHandle(connection);
        // A null target connection is kept so the title can show "n/a". It becomes an
        // authentication failure only after the task exists.
        Connection4 targetConnection = ConnectionManager2.getInstance()
                .prepareConnectionFlag(connectionManager.findConnection2(importUnit.getTargetConnectionId()), (Shell)shellSupplier.get(), isJobCheckRequired);
        AppWindow mainWindow = AppWindow.getInstance();
        // The string passed to function is ignored. The consumer turns a throwable into a message
        // and calls the same function, so finishedCallback runs on success and on error alike.
        Function function = (Function<String, Void>) s -> {finishedCallback.run(); return null;};
        java.util.function.Consumer consumer = (java.util.function.Consumer<Throwable>) throwable -> function.apply(ExceptionMessages.withCause("", throwable));
        // The title gives the catalog- and schema-qualified table, the source dialect and
        // connection name, then the target database, collection and server address.
        String taskTitle = String.format("Import from SQL: %s.%s from %s (%s) → %s.%s@%s", SqlFieldTypes.joinQualifiedName(importUnit.getSourceCatalog(), importUnit.getSourceSchema()),
                importUnit.getSourceTableName(),connection.getSqlFormat().getDisplayName(), connection.getName(),
                importUnit.getTargetDatabase(), importUnit.getTargetCollection(), targetConnection == null? "n/a" : targetConnection.getServerAddress());
        // This builder comes from the main window's controller, not the service's own field;
        // otherwise it matches the other import children.
        ElapsedTimer backgroundTask = mainWindow.getOperationController().createTaskBuilder()
                .child(taskHandle)
                .onSuccess(function)
                .onError(consumer)
                .named(taskTitle)
                .withStyle(ADD_PROGRESS_AT_END)
                .withDescription("Importing documents")
                .setAutoClose(true)
                .build();
        // The consumer is called directly because no transfer will run, so finishedCallback still
        // fires; reportFailure then marks the child as failed.
        if (targetConnection == null) {
            Exception ex = new Exception("Authentication failed");
            consumer.accept(ex);
            Logger.warn(ex);
            reportFailure(backgroundTask, ex.getMessage(), ex);
            return;
        }
        // Each import builds its own provider; only runExport shares providers between units.
        CachedConnectionProvider provider = ConnectionProviders.createProvider(targetConnection, instance.createConnection());
        ConfigNode maskingSpec = importUnit.getTarget().getMaskingUnit().getMapping();
        DocumentExporterToCollection sink = new DocumentExporterToCollection(provider, importUnit.getTargetDatabase(), importUnit.getTargetCollection(), importUnit.getInsertionMode());
        List patterns = new ArrayList();
        boolean hasMasking = false;
        // Masking patterns apply only with the ultimate feature and a mapping present. hasMasking
        // needs at least one masked field, so a mapping with zero masked fields still passes its
        // field list through but leaves the row limit off.
        if (DataMaskingUtils.isUltimateFeatureEnabled() && maskingSpec != null) {
            patterns = maskingSpec.getFields();
            hasMasking = maskingSpec.getMaskedFieldCount() > 0;
        }
        // The last argument is the row limit: -1 unless masking is on and
        // DataMaskingUtils.isLicensed() is true, in which case DataMaskingUtils.documentLimit caps
        // the rows. For example, hasMasking true with isLicensed true gives documentLimit, while
        // hasMasking false gives -1 whatever the license says.
        ScanResult scanResult = new SqlQuerySource(source, importUnit.getSourceCatalog(), importUnit.getSourceSchema(), importUnit.getSourceTableName(), importUnit.getFieldSpecs(),
                importUnit.getRowToDocumentOptions(), (!hasMasking || !DataMaskingUtils.isLicensed()) ? -1 : DataMaskingUtils.documentLimit);
        // ViewerBuilder wraps the sink with the masking patterns and withReadOnly() before the
        // transfer writes through it.
        MigrationTask task = new MigrationTask(scanResult, ViewerBuilder.create(sink, patterns, null).withReadOnly().build());
        // runImportTask marks the new event as this child's active operation and submits the
        // transfer with an IMPORT callback.
        runImportTask(task, backgroundTask);
    }

    /**
     * Imports one CSV source into a collection, with the same steps as importFromSql but no
     * license checks. If CsvSource cannot open the input, the child fails with "File not found"
     * and nothing is submitted.
     */
    public void importFromCsv(ImportJob workOrder, Runnable finishedCallback, ServiceFactory instance, ElapsedTimer taskHandle, boolean isJobCheckRequired) {
        CsvImportUnit importUnit = (CsvImportUnit)workOrder.getImportUnits().get(0);
        ExportUnit sourceUnit = importUnit.getSource();
        // Prepared before the task is built so the title can show the server address, or "n/a"
        // when preparation returned null.
        Connection4 connection = ConnectionManager2.getInstance().prepareConnectionFlag(
                connectionManager.findConnection2(importUnit.getTarget().getConnectionId()), (Shell)shellSupplier.get(), isJobCheckRequired);
        String targetCollection = importUnit.getTarget().getCollection();
        String targetDatabase = importUnit.getTarget().getDatabase();
        ConflictPolicy insertionMode = importUnit.getTarget().getInsertionMode();
        ConfigNode maskingSpec = importUnit.getTarget().getMaskingUnit().getMapping();
        // Same handler pair as the other imports: success and error both end in finishedCallback.
        java.util.function.Function function = (Function<String, Void>) s -> {
            finishedCallback.run();
            return null;
        };
        java.util.function.Consumer consumer = (java.util.function.Consumer<Throwable>) throwable -> function.apply(ExceptionMessages.withCause("", throwable));
        ElapsedTimer backgroundTask = this.taskManager.createTaskBuilder()
                .child(taskHandle)
                .onSuccess(function)
                .onError(consumer)
                .named("Import from CSV:" + sourceUnit + " → " + targetDatabase + "." + targetCollection + "@" +
                       (connection == null? "n/a" : connection.getServerAddress()))
                .withStyle(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                .withDescription("Importing documents")
                .setAutoClose(true)
                .build();

        // An authentication failure runs the error consumer at once and then fails the child
        // through reportFailure.
        if (connection == null) {
            Exception ex = new Exception("Authentication failed");
            consumer.accept(ex);
            Logger.warn(ex);
            reportFailure(backgroundTask, ex.getMessage(), ex);
            return;
        }
        CachedConnectionProvider provider = ConnectionProviders.createProvider(connection, instance.createConnection());
        DocumentExporterToCollection sink = new DocumentExporterToCollection(provider, targetDatabase, targetCollection, insertionMode);
        List patterns = new ArrayList();
        boolean hasMasking = false;
        // Same masking rule as the SQL import: patterns need the feature and a mapping, and the
        // limit needs a masked field.
        if (DataMaskingUtils.isUltimateFeatureEnabled() && maskingSpec != null) {
            patterns = maskingSpec.getFields();
            hasMasking = maskingSpec.getMaskedFieldCount() > 0;
        }
        ScanResult scanResult;
        try {
            // A limit of -1 means no cap; documentLimit applies only when masked fields exist and
            // the license check passes. The constructor may throw IOException.
            scanResult = new CsvSource(sourceUnit, importUnit.getCsvOptions(), (!hasMasking || !DataMaskingUtils.isLicensed()) ? -1 : DataMaskingUtils.documentLimit);
        } catch (IOException e) {
            Logger.warn(e);
            // The task shows "File not found" as its message, and the IOException is kept as the
            // cause.
            reportFailure(backgroundTask, "File not found", e);
            return;
        }
        MigrationTask task = new MigrationTask(scanResult, ViewerBuilder.create(sink, patterns, null).withReadOnly().build());
        runImportTask(task, backgroundTask);
    }


    /**
     * Imports every JSON unit of the job, each as its own child of one "Import JSON" task, all
     * through the connection of the first unit. An empty unit list returns before any task is
     * built, so finishedCallback does not run. Telemetry is guarded so that a logging error does
     * not stop the import.
     */
    public void importFromJson(ImportJob workOrder, Runnable finishedCallback, ServiceFactory instance, ElapsedTimer taskHandle, boolean isJobCheckRequired) {
        List<ImportUnit> importUnits = workOrder.getImportUnits();
        if (importUnits.isEmpty()) {
            return;
        }

        // Only the first unit's target connection is prepared, and every JSON unit shares the
        // provider made from it.
        Connection4 rawConnection = ConnectionManager2.getInstance()
                .prepareConnectionFlag(connectionManager.findConnection2(importUnits.get(0).getTarget().getConnectionId()),
                        (Shell)shellSupplier.get(), isJobCheckRequired);

        java.util.function.Function function = (Function<String, Void>) s -> {
            finishedCallback.run();
            return null;
        };
        java.util.function.Consumer consumer = (java.util.function.Consumer<Throwable>) throwable -> function.apply(ExceptionMessages.withCause("", throwable));
        // The label shows the target connection name, or "n/a" when preparation returned null.
        String[] titles = new String[] { String.format("Target: %s", rawConnection == null? "n/a" : rawConnection.getName()) };

        // The task shows in its title the count of finished children, one child per JSON unit, and
        // adds no done message to the description.
        ElapsedTimer backgroundTask = this.taskManager.createTaskBuilder()
                .child(taskHandle)
                .onSuccess(function)
                .onError(consumer)
                .named("Import JSON")
                .withStyle(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withLabels(titles)
                .setAutoClose(true)
                .build();

        // As in the other imports, a null connection fails the task before any unit is started.
        if (rawConnection == null) {
            Exception ex = new Exception("Authentication failed");
            consumer.accept(ex);
            Logger.warn(ex);
            reportFailure(backgroundTask, ex.getMessage(), ex);
            return;
        }

        CachedConnectionProvider connection = ConnectionProviders.createProvider(rawConnection, instance.createConnection());

        // Telemetry errors are logged at debug level and otherwise ignored.
        try {
            TelemetryLogger.INSTANCE.logExecutedImport(ExportFormat.JSON_MONGO_SHELL.toString(), false);
        } catch (Exception ex) {
            Logger.debug(ex, "Error attempting to log executed import.");
        }

        // Units of other types in the same job are skipped, and the event lists returned per unit
        // are not used here.
        for (ImportUnit importUnit : importUnits) {
            if (importUnit instanceof JsonImportUnit) {
                collectJsonImportResults(connection, backgroundTask, (JsonImportUnit) importUnit);
            }
        }
    }

    /**
     * Starts the import of one JSON unit under parent and returns the event ids it registers. With
     * validation it makes a per-file task with two children, and the import starts from the
     * validation callback. Without validation, one child runs the import at once.
     */
    private List collectJsonImportResults(CachedConnectionProvider cachedConnection, ElapsedTimer parent, final JsonImportUnit importUnit) {
        List result = new ArrayList();
        ExportUnit sourceUnit = importUnit.getSource();
        String targetCollection = importUnit.getTarget().getCollection();
        String targetDatabase = importUnit.getTarget().getDatabase();
        ConflictPolicy insertionMode = importUnit.getTarget().getInsertionMode();
        ConfigNode maskingSpec = importUnit.getTarget().getMaskingUnit().getMapping();

        // Validation applies only to file sources whose unit asks for it; every other source is
        // imported without it.
        boolean needsValidation = sourceUnit instanceof FileContentSource && importUnit.isValidateJson();
        if (needsValidation) {
            // The path string serves both as part of the task title and as the argument to
            // importFromFile.
            String path = ((FileContentSource) sourceUnit).getPath().toString();

            // The per-file task counts its two children, validation and import, as its progress.
            ElapsedTimer backgroundTask = this.taskManager.createTaskBuilder()
                    .child(parent)
                    .named(path + " → " + targetDatabase + "." + targetCollection)
                    .withStyle(ADD_PROGRESS_AT_END, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                    .setAutoClose(true)
                    .build();
            ElapsedTimer forValidationTask = this.taskManager.createTaskBuilder()
                    .child(backgroundTask)
                    .named("Validating JSON file -")
                    .withStyle(PROGRESS_IN_TITLE, SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .setAutoClose(true)
                    .build();
            // Built now, but nothing is submitted under it until validation finishes.
            ElapsedTimer importTask = this.taskManager.createTaskBuilder()
                    .child(backgroundTask)
                    .named("Importing documents -")
                    .withStyle(PROGRESS_IN_TITLE, SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .setAutoClose(true)
                    .build();

            // the import starts only after the file has been validated
            forValidationTask.onFinished(success -> {
                // The import event is attached to both the import child and the per-file task. It
                // is added to result only when this callback runs, which may be after the list has
                // been returned to the caller.
                DocsViewEvent event = runImportTask(
                        OperationFactory.createWithMasking(sourceUnit, cachedConnection, targetDatabase, targetCollection, insertionMode, maskingSpec), importTask);
                importTask.attach(event);
                backgroundTask.attach(event);
                result.add(event);
                return null;
            });
            // A failure in either validation or import removes the whole parent task, including
            // its sibling child. The import never starts after a failed validation, so the parent
            // is failed first: otherwise the job's tasks above it would never end.
            forValidationTask.onFailed(throwable -> {
                backgroundTask.fail("JSON validation failed", throwable);
                this.taskManager.removeTask(backgroundTask);
            });
            // An import failure removes the per-file task without calling fail on it, unlike a
            // validation failure.
            importTask.onFailed(throwable -> this.taskManager.removeTask(backgroundTask));
            // Validation is submitted last, after both handlers are in place, so its completion
            // cannot arrive before they are registered; importFromFile attaches its event first.
            DocsViewEvent event = importFromFile(path, forValidationTask);
            // The validation event is attached to the per-file task too, so that task ends up
            // holding both events.
            backgroundTask.attach(event);
            result.add(event);

        } else {
            // Without validation, one task names the transfer and also runs it.
            ElapsedTimer backgroundTask = this.taskManager.createTaskBuilder()
                    .child(parent)
                    .named(sourceUnit + " → " + targetDatabase + "." + targetCollection)
                    .withStyle(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .withDescription("Importing documents")
                    .setAutoClose(true)
                    .build();
            // createWithMasking builds the transfer from the unit source, the provider, the target
            // names, the insertion mode and the masking mapping.
            DocsViewEvent event = runImportTask(
                    OperationFactory.createWithMasking(sourceUnit, cachedConnection, targetDatabase, targetCollection, insertionMode, maskingSpec), backgroundTask);
            backgroundTask.attach(event);
            result.add(event);
        }
        return result;
    }

    /**
     * Imports the job's BSON units with the external restore tool. The target connection comes
     * from the first unit and is prepared with the shell; a null result fails the "BSON Import"
     * task. Running the tool and building the per-database and per-collection tasks are left to
     * importBsonUnits.
     */
    public void importFromBson(ImportJob workOrder, Runnable finishedCallback, ServiceFactory instance, ElapsedTimer taskHandle, boolean isJobCheckRequired) {

        UUID connectionId = workOrder.getImportUnits().get(0).getTarget().getConnectionId();
        // Same success and error handlers as the other imports, both ending in finishedCallback.
        java.util.function.Function function = (Function<String, Void>) s -> {
            finishedCallback.run();
            return null;
        };
        java.util.function.Consumer consumer = (java.util.function.Consumer<Throwable>) throwable -> function.apply(ExceptionMessages.withCause("", throwable));
        Connection4 rawConnection = ConnectionManager2.getInstance()
                .prepareConnectionFlag(connectionManager.findConnection2(connectionId), (Shell)shellSupplier.get(), isJobCheckRequired);
        String[] titles = new String[] { String.format("Target: %s", rawConnection == null? "n/a" : rawConnection.getName()) };

        ElapsedTimer backgroundTask = this.taskManager.createTaskBuilder()
                .child(taskHandle)
                .onSuccess(function)
                .onError(consumer)
                .named("BSON Import")
                .withStyle(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withLabels(titles)
                .setAutoClose(true)
                .build();

        if (rawConnection == null) {
            Exception ex = new Exception("Authentication failed");
            consumer.accept(ex);
            Logger.warn(ex);
            reportFailure(backgroundTask, ex.getMessage(), ex);
            return;
        }

        // The locator is given the factory's error handler. The supplier it returns is bound to
        // this shell and connection, and is called inside importBsonUnits.
        RestoreToolLocator restoreSupplierFactory = new RestoreToolLocator(instance.createErrorHandler());
        Supplier restoreSupplier = restoreSupplierFactory
                .executableSupplier((Shell)shellSupplier.get(), rawConnection);

        try {
            TelemetryLogger.INSTANCE.logExecutedImport(ExportFormat.BSON_ARCHIVE.toString(), false);
        } catch (Exception ex) {
            Logger.debug(ex, "Error attempting to log executed import.");
        }

        // The returned event list is not used.
        this.importBsonUnits(rawConnection, restoreSupplier, backgroundTask, workOrder);
    }

    /**
     * Copies one collection from a source connection into a target collection as an import. Both
     * connections are prepared before the task is built so the title can show both server
     * addresses, with "n/a" for either null one. A failure of either stops the import after the
     * task exists.
     */
    public void importCollection(ImportJob workOrder, Runnable finishedCallback, ServiceFactory instance, ElapsedTimer taskHandle, boolean isJobCheckRequired) {
        CollectionImportUnit importUnit = (CollectionImportUnit) workOrder.getImportUnits().get(0);
        CollectionReference collectionReference = importUnit.getSource();
        String targetCollection = importUnit.getTarget().getCollection();
        String targetDatabase = importUnit.getTarget().getDatabase();
        ConflictPolicy insertionMode = importUnit.getTarget().getInsertionMode();
        Connection4 sourceConnection = ConnectionManager2.getInstance()
                .prepareConnectionFlag(connectionManager.findConnection2(importUnit.getSource().getConnectionId()), (Shell)shellSupplier.get(), isJobCheckRequired);
        Connection4 targetConnection = ConnectionManager2.getInstance()
                .prepareConnectionFlag(connectionManager.findConnection2(importUnit.getTarget().getConnectionId()), (Shell)shellSupplier.get(), isJobCheckRequired);
        java.util.function.Function function = (Function<String, Void>) s -> {
            finishedCallback.run();
            return null;
        };
        java.util.function.Consumer consumer = (java.util.function.Consumer<Throwable>) throwable -> function.apply(ExceptionMessages.withCause("", throwable));

        String taskTitle = "Import collection: "+ collectionReference.getDatabase() + "." + collectionReference.getCollection() + "@" +
                (sourceConnection == null? "n/a" : sourceConnection.getServerAddress()) + " → " +
                targetDatabase + "." + targetCollection + "@" + (targetConnection == null? "n/a" : targetConnection.getServerAddress());
        ElapsedTimer backgroundTask = this.taskManager.createTaskBuilder()
                .child(taskHandle)
                .onSuccess(function)
                .onError(consumer)
                .named(taskTitle)
                .withStyle(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                .withDescription("Importing documents")
                .setAutoClose(true)
                .build();

        // Both connections must be prepared; one null is enough to fail with "Authentication
        // failed".
        if (sourceConnection == null || targetConnection == null) {
            Exception ex = new Exception("Authentication failed");
            consumer.accept(ex);
            Logger.warn(ex);
            reportFailure(backgroundTask, ex.getMessage(), ex);
            return;
        }
        // Source and target each get their own provider from their own fresh connection object.
        CachedConnectionProvider inputProvider = ConnectionProviders.createProvider(sourceConnection, instance.createConnection());
        CachedConnectionProvider outputProvider = ConnectionProviders.createProvider(targetConnection, instance.createConnection());
        DocumentExporterToCollection sink = new DocumentExporterToCollection(outputProvider, targetDatabase, targetCollection, insertionMode);
        List patterns = new ArrayList();
        boolean hasMasking = false;
        ConfigNode maskingSpec = importUnit.getTarget().getMaskingUnit().getMapping();
        // Same masking rule as the SQL and CSV imports.
        if (DataMaskingUtils.isUltimateFeatureEnabled() && maskingSpec != null) {
            patterns = maskingSpec.getFields();
            hasMasking = maskingSpec.getMaskedFieldCount() > 0;
        }
        // Reads the source collection through a find query built from only its database and
        // collection names.
        t3.utils.cursor.ExportJob collectionScan = new t3.utils.cursor.ExportJob(inputProvider, FindQuery.createWithConnection(null, collectionReference.getDatabase(), collectionReference.getCollection()), true, true);
        // Here the masking limit is set on the query itself. With no masked fields or no license
        // the limit is not set, which matches the -1 used by the other imports.
        if (hasMasking && DataMaskingUtils.isLicensed()) {
            ((FindQuery) collectionScan.collection).limit2(DataMaskingUtils.documentLimit);
        }
        MigrationTask task = new MigrationTask(collectionScan, ViewerBuilder.create(sink, patterns, null).withReadOnly().build());
        // The event returned by runImportTask is attached to the child, tying the task to the
        // running transfer.
        backgroundTask.attach(this.runImportTask(task, backgroundTask));
    }

    /**
     * Reports a failure on a task from a pool thread. A one-off task under a fresh event id clears
     * the handle and then fails it with the given message and cause, and it is monitored against
     * that same handle. The caller returns at once; the handle changes only when the pool runs the
     * task.
     */
    private void reportFailure(final ElapsedTimer handle, final String causeMessage, final Throwable cause) {
        DocsViewEvent event = new DocsViewEvent();
        this.submitTask(RunnableTask.wrap(() -> {
            handle.clear();
            handle.fail(causeMessage, cause);
        }), event, handle);
    }

    /**
     * Wraps a sink for incremental export. For each DocumentField2 that the NotifyingSink hands to
     * the consumer, the unit's configured field is looked up and, when present, recorded in
     * PyloRegistry under the unit id. Values without that field record nothing. Records use the
     * same unit id that exportWithImporterExporter's handlers pass to PyloRegistry.
     */
    private NotifyingSink createDocumentWriter(ExportItem unit, ExportSink sink) {
        return new NotifyingSink(
                sink,
                (Consumer<DocumentField2>) k -> {
                    DocumentField field = k.findField(unit.getPyloFieldName());
                    if (field != null) {
                        PyloRegistry.getInstance().createField(unit.getId(), unit.getPyloFieldName(), field);
                    }
                }
        );
    }

    /**
     * Expands an export unit into ImportTask items, one per (identifier, ScanResult) pair from
     * openExportStream, each with a sink picked by the unit's type and target. Incremental units
     * get their sink wrapped by createDocumentWriter. Dump units and unsupported types log an
     * error and return an empty list, which the caller reports as a missing source.
     */
    private List collectExportUnits(final ExportOptions globalOptions, final ExportItem unit,
                                    final CachedConnectionProvider cachedConnectionProvider, final ServiceFactory instance) throws Exception {
        ArrayList listenersList = new ArrayList();
        ConfigNode configNode = unit.getDataMasking().getMapping();
        // Record limiting applies when the mapping exists, has at least one masked field, and
        // masking is enabled on the unit.
        boolean limitRecords = configNode != null && configNode.getMaskedFieldCount() != 0 && unit.isDataMaskingEnabled();
        List expandedSources = unit.openExportStream(cachedConnectionProvider, globalOptions, limitRecords, true);
        ImportTask listener = null;
        if (unit instanceof CollectionExportUnit) {
            // The loop's update clause adds the listener built in the body, so each pair adds
            // exactly one entry.
            for (Iterator iterator = expandedSources.iterator(); iterator.hasNext(); listenersList.add(listener)) {
                Pair currentSource = (Pair) iterator.next();
                ScanResult scanResult = (ScanResult)currentSource.getSecond();
                // Each pair gets its own sink, made from a fresh connection object.
                ExportSink sink = ((CollectionExportUnit)unit).createSink(instance.createConnection());
                if (unit.isIncrementalExecutionEnabled()) {
                    sink = createDocumentWriter(unit, sink);
                }
                listener = new ImportTask(
                        unit.getFormat().getDescriptionTitle(), scanResult, sink);
            }
        } else if (unit instanceof ExportTask) {
            // File targets get one output path per pair; every other target shares the unit's own
            // target descriptor.
            if (unit.getTarget().getContainer() instanceof FileContentSource) {
                for (Iterator iterator = expandedSources.iterator(); iterator.hasNext(); listenersList.add(listener)) {
                    Pair currentSource = (Pair) iterator.next();
                    final String identifier = (String)currentSource.getFirst();
                    Path rootPath = ((FileContentSource) unit.getTarget().getContainer()).getPath();

                    Path currentPath;
                    // A null or empty identifier writes straight to the root path. Otherwise the
                    // name is joined under the root: with root "/out", identifier "orders" and an
                    // extension of ".json", the path is "/out/orders.json".
                    if (Strings.isNullOrEmpty(identifier)) {
                        currentPath = rootPath;
                    } else {
                        currentPath = Paths.get(rootPath.toString(), (String) currentSource.getFirst() + unit.fileExtension());
                    }

                    // The value from prepareOutputPath, not currentPath, is the one used for both
                    // the sink and the task.
                    Path target = unit.prepareOutputPath(currentPath);
                    // When files are made per identifier, the path listeners get the prepared root
                    // path once for each such pair.
                    if (!Strings.isNullOrEmpty(identifier)) {
                        unit.notifyPathListeners(unit.prepareOutputPath(rootPath));
                    }

                    // The sink writes to a file destination built from the prepared path.
                    ExportSink sink = ((ExportTask)unit).exportNode(new ExportDestination(FileContentSource.fromPath(target)), instance.createIoResolver());
                    if (unit.isIncrementalExecutionEnabled()) {
                        sink = createDocumentWriter(unit, sink);
                    }

                    ScanResult scanResult = (ScanResult)currentSource.getSecond();
                    // The four-argument form carries the target path, which
                    // exportWithImporterExporter reads through hasPath and getPath.
                    listener = new ImportTask(
                            unit.getFormat().getDescriptionTitle(), scanResult, sink, target);
                }
            } else {
                for (Iterator iterator = expandedSources.iterator(); iterator.hasNext(); listenersList.add(listener)) {
                    Pair currentSource = (Pair) iterator.next();
                    // With a non-file target, every pair's sink is made from the same target
                    // descriptor.
                    ExportSink sink = ((ExportTask) unit).exportNode(unit.getTarget(), instance.createIoResolver());

                    if (unit.isIncrementalExecutionEnabled()) {
                        sink = createDocumentWriter(unit, sink);
                    }

                    ScanResult scanResult = (ScanResult)currentSource.getSecond();
                    listener = new ImportTask(
                            unit.getFormat().getDescriptionTitle(), scanResult, sink);
                }
            }
        } else if (unit instanceof MongoDumpExport) {
            // runExport sends dump units to exportFromSource, so here this only logs and the list
            // stays empty.
            Logger.error("Shouldn't receive a BSONExportUnit at this point");

        } else {
            // Excel units with a file target build their list and return early. An Excel unit with
            // any other target falls through to the "Unsupported" log, like any unknown type.
            if (unit instanceof ExcelExport) {
                ExcelExport pUnit = (ExcelExport) unit;
                ExportUnit descriptor = unit.getTarget().getContainer();
                if (descriptor instanceof FileContentSource) {
                    FileContentSource fileContent = (FileContentSource) descriptor;
                    Iterator iterator = expandedSources.iterator();

                    while (iterator.hasNext()) {
                        Pair<String, ScanResult> source = (Pair) iterator.next();
                        final String identifier = source.getFirst();
                        ScanResult scan = source.getSecond();

                        Path rootPath = fileContent.getPath();
                        Path path;
                        if (Strings.isNullOrEmpty(identifier)) {
                            path = rootPath;
                        } else {
                            // Same naming rule as the file branch above: an empty identifier
                            // writes to the root path, otherwise to
                            // "<root>/<identifier><extension>".
                            path = Paths.get(rootPath.toString(), identifier + unit.fileExtension());
                        }
                        Path target = unit.prepareOutputPath(path);
                        if (!Strings.isNullOrEmpty(identifier)) {
                            unit.notifyPathListeners(unit.prepareOutputPath(rootPath));
                        }

                        // Excel sinks are made from the prepared path directly, not through an
                        // ExportDestination.
                        ExportSink sink = pUnit.exportTo(target);
                        if (unit.isIncrementalExecutionEnabled()) {
                            sink = createDocumentWriter(unit, sink);
                        }

                        listenersList.add(new ImportTask(
                                unit.getFormat().getDescriptionTitle(),
                                scan,
                                sink,
                                target));
                    }
                    return listenersList;
                }
            }
            Logger.error("Unsupported export unit: " + unit);
        }
        return listenersList;
    }

    /**
     * Runs one restore-tool command per BSON unit, each under a progress task chosen from the
     * unit's options. Tasks nest as parent, then one per target database, then one per target
     * collection. Any of these tasks' errors runs one shared consumer that fails the parent and
     * cancels every command added so far. Returns a read-only list of the event ids of the
     * submitted commands.
     */
    private List importBsonUnits(Connection4 connection, Supplier commandSupplier, ElapsedTimer backgroundTask, ImportJob workOrder) {
        List result = new ArrayList();
        List backgroundOperations = new ArrayList<>();
        // Stop-on-error is job-wide: one unit asking for it changes the failure message for every
        // unit.
        boolean stopOnErrorFound = false;
        for (ImportUnit unit: workOrder.getImportUnits()) {
            if (unit instanceof BsonImportUnit) {
                BsonImportUnit bUnit = (BsonImportUnit)unit;
                if (bUnit.getFormatOptions().isStopOnError()) {
                    stopOnErrorFound = true;
                }
            }
        }
        final boolean stopOnError = stopOnErrorFound;

        // The list this consumer cancels grows as commands are added below, so a failure cancels
        // all commands created up to that moment.
        Consumer consumer = (Consumer<Throwable>) throwable -> {
            String exceptionMsg;
            if (stopOnError) {
                Logger.debug("--stopOnError: {0}", throwable);
                exceptionMsg = "--stopOnError";
            } else {
                Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
                exceptionMsg = "Failed to operate bson import";
            }
            backgroundTask.fail(exceptionMsg, throwable);
            backgroundOperations.forEach((Consumer<ToolOutputOperation>) ToolOutputOperation::cancel);
        };

        RestoreCommand mongoRestoreCommand = (RestoreCommand)commandSupplier.get();
        // Without a tool command nothing starts: the parent fails through the consumer and an
        // empty list is returned.
        if (mongoRestoreCommand == null) {
            Logger.error("Cannot use mongoRestore for import from BSON. Aborting import operation.");
            consumer.accept(new IllegalStateException("Cannot use mongoRestore for import from BSON. Aborting import operation."));
            return Collections.emptyList();
        }

        // The function given here builds each per-database task, a child of the parent, from the
        // database name used as the lookup key.
        Map databasesMap = new ComputingMap((Function<String, ElapsedTimer>) str ->
                        taskManager.createTaskBuilder()
                                    .child(backgroundTask)
                                    .onError(consumer)
                                    .named(str)
                                    .withStyle(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                                    .setAutoClose(true)
                                    .build());

        for (ImportUnit unit: workOrder.getImportUnits()) {
            if (!(unit instanceof BsonImportUnit)) {
                continue;
            }
            BsonImportUnit bUnit = (BsonImportUnit)unit;

            // Each unit gets a fresh command. The source path is added as an argument unless the
            // unit reads an archive.
            ToolCommandBuilder command = mongoRestoreCommand.newCommand(connection);
            command.addOptions(bUnit.getFormatOptions().getOptions());
            if (!bUnit.getFormatOptions().isArchive()) {
                command.addFlag(bUnit.getSource().toString());
            }
            Map collectionMap = new HashMap();
            for (SourceTargetDescriptor descriptor: bUnit.getSourceTargetDescriptors()) {
                // The key joins target database and collection. A descriptor that repeats a key is
                // logged and skipped, so each target collection gets one task per unit.
                String key = ToolOutputOperation.joinName(descriptor.getTargetDatabase(), descriptor.getTargetCollection());
                if (collectionMap.containsKey(key)) {
                    Logger.warn("Background operations map already contains key {0}", key);
                    continue;
                }
                // The collection task is a child of its database's task, fetched from databasesMap
                // by target database name.
                ElapsedTimer singleCollectionBg = this.taskManager.createTaskBuilder()
                        .child((ElapsedTimer) databasesMap.get(descriptor.getTargetDatabase()))
                        .onError(consumer)
                        .named(descriptor.getTargetCollection())
                        .withStyle(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION)
                        .withDescription("Importing "
                                + descriptor.getSourceDatabase() + "." + descriptor.getSourceCollection()
                                + "  as  "
                                + descriptor.getTargetDatabase() + "." + descriptor.getTargetCollection())
                        .setAutoClose(true)
                        .build();
                collectionMap.put(key, singleCollectionBg);
            }
            ElapsedTimer runningBgOperation;
            // Picks the task the command reports to. With a database named and no archive, a
            // database-wide restore uses that database's task and a single-collection restore uses
            // the matching collection task, falling back to the parent when the key is missing.
            // Archives and runs with no database report to the parent.
            if (!bUnit.getFormatOptions().hasNoDatabase() && !bUnit.getFormatOptions().isArchive()) {
                if (bUnit.getFormatOptions().isDatabase()) {
                    runningBgOperation = (ElapsedTimer)databasesMap.get(bUnit.getFormatOptions().getDatabase());
                } else {
                    String uuid = ToolOutputOperation.joinName(bUnit.getFormatOptions().getDatabase(), bUnit.getFormatOptions().getCollection());
                    if (collectionMap.containsKey(uuid)) {
                        runningBgOperation = (ElapsedTimer)collectionMap.get(uuid);
                    } else {
                        Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
                        runningBgOperation = backgroundTask;
                    }
                }
            } else {
                runningBgOperation = backgroundTask;
            }
            // Seeded with the collection tasks. Other names get an indeterminate child of the
            // chosen task, named through toDisplayName.
            ComputingMap progressIndicatorHandles = new ComputingMap(collectionMap,
                    (Function<String, ElapsedTimer>) str -> this.taskManager.createTaskBuilder()
                                .child(runningBgOperation)
                                .onError(consumer)
                                .named(ToolOutputOperation.toDisplayName(str))
                                .withStyle(INDETERMINATE_PROGRESS, NO_DONE_MESSAGE_IN_DESCRIPTION)
                                .withDescription("")
                                .build());
            // Kept in backgroundOperations so the shared consumer can cancel it.
            ToolOutputOperation cfListener = new ToolOutputOperation(command, runningBgOperation, progressIndicatorHandles);
            backgroundOperations.add(cfListener);
            DocsViewEvent event = new DocsViewEvent();
            // The event is attached to the chosen task, while submitTask monitors it against the
            // parent.
            runningBgOperation.attach(event);
            result.add(event);

            this.submitTask(cfListener, event, backgroundTask);
        }
        // The caller receives a read-only view of the event list.
        return Collections.unmodifiableList(result);
    }

    /**
     * Submits any task under a fresh event id, attaches that id to the handle after submission,
     * and returns the id.
     */
    public DocsViewEvent runOperation(RunnableTask query, ElapsedTimer taskHandle) {
        DocsViewEvent event = new DocsViewEvent();
        this.submitTask(query, event, taskHandle);
        taskHandle.attach(event);
        return event;
    }

    private ImportCallback createCallback(final DocsViewTarget concernedWithId, final DocsViewEvent loggingId, final TransferKind kind) {
        return this.createCallback(concernedWithId, loggingId, true, kind, "");
    }

    private ImportCallback createCallback(final DocsViewTarget concernedWithId, final DocsViewEvent loggingId, final TransferKind kind, String rootName) {
        return this.createCallback(concernedWithId, loggingId, true, kind, rootName);
    }

    /**
     * All three createCallback overloads end here. The two shorter forms allow viewing the result,
     * and the shortest also passes an empty root name. The OperationListener receives this
     * service, the target, the event id, the transfer kind, the view flag and the root name.
     */
    private ImportCallback createCallback(final DocsViewTarget concernedWithId, final DocsViewEvent loggingId, final boolean viewResultAllowed, final TransferKind kind, String rootName) {
        return new OperationListener(this, concernedWithId, loggingId, kind, viewResultAllowed, rootName);
    }

    /**
     * Formats with US digit grouping, so 1234567 gives "1,234,567". Package-private.
     */
    final String formatGrouped(long n) {
        return NumberFormat.getNumberInstance(Locale.US).format(n);
    }

    /**
     * Returns a PausableJob bound to the same event id that the task is submitted under;
     * REPLACE_TARGET mode fills the maintain-order argument.
     */
    public PausableJob copyCollection(DocsViewTarget concernedWithId, SettingsState context) {
        // Source names come from the A side of the settings and the target database from the B
        // side. The label is the target collection, and getExportB() is the conflict policy.
        MigrationTask task = TransferFactory.create(
                context.getConnmanA(),
                context.getDatabaseA().getName(),
                context.getCollectionA().getName(),
                context.getConnmanB(),
                context.getDatabaseB().getName(),
                context.getLabel(),
                context.getExportA() == CopyMode.REPLACE_TARGET,
                context.getExportB(), context.isFlagV(), context.isFlagX());

        // The callback, the PausableJob and the pool registration all share this one event id.
        final DocsViewEvent loggingId = new DocsViewEvent();
        task.setCallback(this.createCallback(concernedWithId, loggingId, TransferKind.COPY));

        // The PausableJob wraps the transfer and is itself what the pool runs. The returned job is
        // the kind startDependentCopy takes in its waiting list.
        PausableJob result = new PausableJob(task, loggingId);
        this.submitTask(result, loggingId, concernedWithId);
        return result;
    }

    /**
     * Same transfer as copyCollection, but submitted without a PausableJob wrapper, so the caller
     * gets only the event id.
     */
    public DocsViewEvent copyCollectionDirect(DocsViewTarget concernedWithId, SettingsState context) {
        DocsViewEvent loggingId = new DocsViewEvent();
        ImportCallback finishCallback = this.createCallback(concernedWithId, loggingId, TransferKind.COPY);
        MigrationTask task = TransferFactory.create(
                context.getConnmanA(),
                context.getDatabaseA().getName(),
                context.getCollectionA().getName(),
                context.getConnmanB(),
                context.getDatabaseB().getName(),
                context.getLabel(),
                context.getExportA() == CopyMode.REPLACE_TARGET,
                context.getExportB(),
                context.isFlagV(),
                context.isFlagX());
        task.setCallback(finishCallback);
        this.submitTask((RunnableTask)task, loggingId, concernedWithId);
        return loggingId;
    }

    /**
     * Copy in two passes for a source that other copies overwrite: source to a temporary collection
     * in the target database, then temporary collection to the target label. The waiting copies
     * (paused jobs from copyCollection) resume once the first pass has failed or been cancelled, or
     * once the second pass ends.
     */
    public DocsViewEvent startDependentCopy(DocsViewTarget concernedWithId, SettingsState context, List waitingCopies) {
        // The temporary name is built from the final label and includes a timestamp and random
        // digits.
        String tempCollectionName = buildTempCollectionName(context.getLabel());
        DocsViewEvent firstPassId = new DocsViewEvent();
        // NullCompletionListener wraps the normal COPY callback, so pass one reports with a "Pass 1/2"
        // prefix.
        ImportCallback toTmpFinishCallback = new NullCompletionListener(this, createCallback(concernedWithId, firstPassId, TransferKind.COPY, "Pass 1/2 (source → temp): "));
        // true keeps the temporary collection when pass one completes, because pass two reads from
        // it.
        ImportCallback writeToTmpDst = createTempSink(context.getConnmanB(), context.getDatabaseB().getName(), tempCollectionName, true, toTmpFinishCallback);
        // Pass one always runs with DROP_EXISTING_COLLECTION on the temporary collection; the
        // user's policy from getExportB() applies only in pass two.
        MigrationTask firstPass = TransferFactory.create(
                context.getConnmanA(),
                context.getDatabaseA().getName(),
                context.getCollectionA().getName(),
                context.getConnmanB(),
                context.getDatabaseB().getName(),
                tempCollectionName,
                context.getExportA() == CopyMode.REPLACE_TARGET, ConflictPolicy.DROP_EXISTING_COLLECTION,
                context.isFlagV(), context.isFlagX());
        // The waiting copies resume when the first pass is aborted or fails, or when the second pass
        // ends in any way.
        firstPass.setCallback(new EventTriggerListener(writeToTmpDst, waitingCopies, ListenerEvent.ON_ABORTED, ListenerEvent.ON_FAILED));
        DocsViewEvent successId = new DocsViewEvent();
        // false drops the temporary collection after pass two ends; its callback reports under the
        // second id.
        ImportCallback dstFinishCallback = createTempSink(context.getConnmanB(), context.getDatabaseB().getName(), tempCollectionName, false, createCallback(concernedWithId, successId, TransferKind.COPY, "Pass 2/2 (temp → target): "));
        MigrationTask secondPass = TransferFactory.create(
                context.getConnmanB(),
                context.getDatabaseB().getName(),
                tempCollectionName,
                context.getConnmanB(),
                context.getDatabaseB().getName(),
                context.getLabel(),
                context.getExportA() == CopyMode.REPLACE_TARGET,
                context.getExportB(),
                context.isFlagV(),
                context.isFlagX());
        secondPass.setCallback(new EventTriggerListener(dstFinishCallback, waitingCopies));

        // Both passes run from one runner submitted as a single future, each pass's event id
        // paired with its transfer.
        ParallelTasks runner = new ParallelTasks(Lists.newArrayList(
                new Pair(firstPassId, firstPass),
                new Pair(successId, secondPass)));
        Future future = ThreadPools.fixedPool.submit(runner);
        // Both ids map to the same future and runner in TaskRegistry.
        TaskRegistry.register(Lists.newArrayList(new DocsViewEvent[]{firstPassId, successId}), future, runner);
        runner.track(concernedWithId, future);
        // The caller tracks the whole copy through the first pass's id.
        return firstPassId;
    }

    /**
     * Copies a collection to another connection. It takes two passes through a temporary
     * collection only when canUseTempCopy is true and order need not be kept; otherwise it runs
     * one transfer with the given policy. For example, copying db.orders onto the same
     * connection's db.orders with a policy other than DROP_EXISTING_COLLECTION takes two passes,
     * while the same copy with maintainOrder true runs as one transfer. The id returned is
     * loggingId in both cases.
     */
    public DocsViewEvent copyCollectionToConnection(Connection3 source, String srcDatabase, String srcCollection, DocsViewTarget concernedWithId, Connection3 dstConn, String dstDatabase, String dstCollection, ConflictPolicy exportB, boolean maintainOrder, boolean a, boolean b) {
        DocsViewEvent loggingId = new DocsViewEvent();
        if (!canUseTempCopy(source, srcDatabase, srcCollection, dstConn, dstDatabase, dstCollection, exportB) || maintainOrder) {
            ImportCallback finishCallback = this.createCallback(concernedWithId, loggingId, TransferKind.COPY);
            MigrationTask task = TransferFactory.create(source, srcDatabase, srcCollection, dstConn, dstDatabase, dstCollection, maintainOrder, exportB, a, b);
            task.setCallback(finishCallback);
            this.submitTask((RunnableTask)task, loggingId, concernedWithId);

        } else {
            // source and target are the same collection: copy through a temporary collection in two passes
            String tempCollectionName = buildTempCollectionName(dstCollection);
            ImportCallback toTmpFinishCallback = createCallback(concernedWithId, loggingId, TransferKind.COPY, "Pass 1/2 (source → temp): ");
            // The first pass writes into the temporary collection; the true flag keeps it when that
            // pass completes (it is dropped on failure or cancel), passing on to the wrapped finish
            // callback.
            ImportCallback writeToTmpDst = createTempSink(dstConn, dstDatabase, tempCollectionName, true, new DiscardingListener(this, toTmpFinishCallback));
            // As in startDependentCopy, pass one runs with DROP_EXISTING_COLLECTION on the
            // temporary collection and pass two uses exportB.
            MigrationTask firstPass = TransferFactory.create(source, srcDatabase, srcCollection, dstConn, dstDatabase, tempCollectionName, maintainOrder, ConflictPolicy.DROP_EXISTING_COLLECTION, a, b);
            firstPass.setCallback(writeToTmpDst);
            DocsViewEvent successId = new DocsViewEvent();
            ImportCallback dstFinishCallback = createCallback(concernedWithId, successId, TransferKind.COPY, "Pass 2/2 (temp → target): ");
            // The false flag drops the temporary collection once the second pass, which reads from
            // it, has ended.
            ImportCallback readFromTmpSrc = createTempSink(dstConn, dstDatabase, tempCollectionName, false, dstFinishCallback);
            MigrationTask secondPass = TransferFactory.create(dstConn, dstDatabase, tempCollectionName, dstConn, dstDatabase, dstCollection, maintainOrder, exportB, a, b);
            secondPass.setCallback(readFromTmpSrc);

            // loggingId doubles as the first pass's id, so the returned id is the main event in
            // either branch.
            ParallelTasks runner = new ParallelTasks(Lists.newArrayList(
                    new Pair(loggingId, firstPass),
                    new Pair(successId, secondPass)));
            Future future = ThreadPools.fixedPool.submit(runner);
            TaskRegistry.register(Lists.newArrayList(new DocsViewEvent[]{loggingId, successId}), future, runner);
            runner.track(concernedWithId, future);
        }
        return loggingId;
    }

    /**
     * Runs the validation step for a file path and reports it under a new id attached to the given
     * target before submission, as runImportTask does.
     */
    public DocsViewEvent importFromFile(String path, DocsViewTarget importerWindowId) {
        DocsViewEvent resultId = new DocsViewEvent();
        importerWindowId.setActiveOperation(resultId);
        // The listener receives this service, the target and the result id, tying the validation's
        // outcome to that id.
        JsonValidationTask runner = new JsonValidationTask(path);
        runner.setCallback(new JsonValidationListener(this, importerWindowId, resultId));
        // Registered and monitored the same way submitTask does it, but written out here.
        Future future = ThreadPools.fixedPool.submit(runner);
        TaskRegistry.register(resultId, future, runner);
        WorkerProgressMonitor.monitor(importerWindowId, runner, future, resultId);
        return resultId;
    }

    /**
     * Marks the new event as the target's active operation before submission, gives the transfer
     * an IMPORT callback, submits it to the fixed pool, and returns the event id.
     */
    public DocsViewEvent runImportTask(MigrationTask task, DocsViewTarget concernedWithId) {
        DocsViewEvent resultId = new DocsViewEvent();
        concernedWithId.setActiveOperation(resultId);
        task.setCallback(this.createCallback(concernedWithId, resultId, TransferKind.IMPORT));
        this.submitTask(task, resultId, concernedWithId);
        return resultId;
    }

    /**
     * Same as runImportTask with an EXPORT callback, except that the active operation is set after
     * submission.
     */
    public DocsViewEvent runExportTask(MigrationTask task, DocsViewTarget concernedWithId) {
        DocsViewEvent resultId = new DocsViewEvent();
        task.setCallback(this.createCallback(concernedWithId, resultId, TransferKind.EXPORT));
        this.submitTask(task, resultId, concernedWithId);
        concernedWithId.setActiveOperation(resultId);
        return resultId;
    }

    /**
     * Runs an export on the cached pool instead of the fixed pool and sets no active operation.
     * viewResultAllowed goes to the callback, with an empty root name.
     */
    public DocsViewEvent runStreamedExport(MigrationTask task, DocsViewTarget concernedWithId, boolean viewResultAllowed) {
        DocsViewEvent resultId = new DocsViewEvent();
        task.setCallback(this.createCallback(concernedWithId, resultId, viewResultAllowed, TransferKind.EXPORT, ""));
        RunnableTask runnable = task;
        Future future = ThreadPools.cachedPool.submit(runnable);
        TaskRegistry.register(resultId, future, runnable);
        WorkerProgressMonitor.monitor(concernedWithId, runnable, future, resultId);
        return resultId;
    }

    /**
     * Shared submission path to the fixed pool: the future is registered under the event id in
     * TaskRegistry and watched by WorkerProgressMonitor against the target.
     */
    private void submitTask(RunnableTask onlyTask, DocsViewEvent loggingId, DocsViewTarget concernedWithId) {
        Future future = ThreadPools.fixedPool.submit(onlyTask);
        TaskRegistry.register(loggingId, future, onlyTask);
        WorkerProgressMonitor.monitor(concernedWithId, onlyTask, future, loggingId);
    }

    /**
     * True only when source and destination are the same collection and the policy is not
     * DROP_EXISTING_COLLECTION. For example, the same connection, database and collection with any
     * other policy gives true; that target with DROP_EXISTING_COLLECTION, or a different
     * collection name, gives false.
     */
    public static boolean canUseTempCopy(Connection3 sourceConn, String sourceDatabase, String sourceCollection, Connection3 dstConn, String dstDatabase, String dstCollection, ConflictPolicy exportB) {
        return sameTarget(sourceConn, sourceDatabase, sourceCollection, dstConn, dstDatabase, dstCollection) && exportB != ConflictPolicy.DROP_EXISTING_COLLECTION;
    }

    /**
     * Connections compare through sameAs; database and collection names compare with equals, so
     * case matters.
     */
    private static boolean sameTarget(Connection3 sourceConn, String sourceDatabase, String sourceCollection, Connection3 dstConn, String dstDatabase, String dstCollection) {
        return sourceConn.sameAs(dstConn) && sourceDatabase.equals(dstDatabase) && sourceCollection.equals(dstCollection);
    }

    /**
     * Despite its name, this builds a callback. The DropCollectionListener holds the database handle, the
     * temporary collection name and whether to keep that collection when its pass completes.
     */
    private static ImportCallback createTempSink(Connection3 sourceConn, String database, String collectionName, boolean keepCollection, ImportCallback callback) {
        // The database handle is taken now from the given connection and handed to the listener
        // with the collection name.
        MongoDatabase databaseObj = sourceConn.getDatabase(database);
        DropCollectionListener tmpSink = new DropCollectionListener(keepCollection, callback, databaseObj, collectionName);
        return tmpSink;
    }

    /**
     * Builds "<label>.temp (... @ <time>.<digits>)". The time is local time to the second,
     * followed by six random digits, so two names built in the same second are told apart by the
     * digits.
     */
    private static String buildTempCollectionName(String dstCollection) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        LocalDateTime currentTime = LocalDateTime.now();
        String formattedTime = formatter.format(currentTime);
        String randomString = RandomStringUtils.randomNumeric(6);
        return String.format("%s.temp (DataForge export @ %s.%s)", dstCollection, formattedTime, randomString);
    }
}
