/*
 * Runs migrations between a document-store connection and SQL in both directions. exportAll checks
 * license features and then either writes to a SQL server or writes script files to a directory.
 * Each of these paths resolves and authenticates the source connection and builds one parent
 * progress task. It then starts one child task per unit that pairs an ExportJob source with an
 * ExportContext sink inside a MigrationTask. For incremental units, PyloRegistry state feeds query
 * building and the removeData choice; unit success calls pushToHistory and unit failure calls
 * revertField. importFromSql runs the reverse direction, with SqlDatasetReader sources and
 * DocumentExporterToCollection sinks.
 */
package t3.utils.sqlexport;

import static t3.utils.ops.ProgressStyle.ADD_PROGRESS_AT_END;
import static t3.utils.ops.ProgressStyle.NO_DONE_MESSAGE_IN_DESCRIPTION;
import static t3.utils.ops.ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN;
import static t3.utils.ops.ProgressStyle.PROGRESS_IN_TITLE;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license2.DebugSettings;
import app.eldanex.gui.AppWindow;
import app.task2.TaskManager;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.LazyConnectionHandle;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.AppPaths;
import app.utils.mongoimport.ImportConfig;
import app.utils.mongoimport.MigrationFromSqlJob;
import app.utils.mongoimport.ProductEdition;
import t3.utils.al.mapping.SqlDatasetReader;
import t3.utils.widgets.SwtUtils;
import t3.utils.telemetry.TelemetryLogger;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import t3.utils.importexport.AuthenticationException;
import t3.utils.importexport.Dialogs;
import t3.utils.importexport.ImportExportService;
import t3.utils.importexport.PathUtils;
import t3.utils.export.sink.DocumentExporterToCollection;
import t3.utils.export.sink.ExportSink;
import t3.utils.transfer.MigrationTask;
import t3.utils.pylo.PyloRegistry;
import t3.utils.cursor.ExportJob;

/**
 * Provides ability to export arbitrary number of migration units.
 * Units can be associated with different target SQL tables or files on disk.
 * Use exportAll method to start export.
 */
public class MigrationExporter {

    /**
     * Builds the parent task and each export child task; import children instead come from the
     * main window's operation controller.
     */
    private final OperationController taskRunner;
    /**
     * Runs export MigrationTasks against their child tasks; import tasks go through the main
     * window's connection manager service instead.
     */
    private final ImportExportService migrationRunner;
    /**
     * Passed as a supplier to failure dialogs and resolved with get() when the source connection
     * is prepared.
     */
    private final Supplier<Shell> shellProvider;

    public MigrationExporter(OperationController taskRunner, ImportExportService migrationRunner, Supplier<Shell> shellProvider) {
        this.taskRunner = taskRunner;
        this.migrationRunner = migrationRunner;
        this.shellProvider = shellProvider;
    }

    /**
     * Exports only the job's enabled units, with an ExportCompletionHandler bound to this exporter
     * as listener; the returned map is discarded.
     */
    public void exportToSql(MigrationToSqlJob task, boolean automatic) {
        var listener = new ExportCompletionHandler(this);
        exportAll(task.getEnabledExportUnits(), task, listener, automatic);
    }

    /**
     * An unlicensed SQL migration feature or target format ends the call with an empty map before
     * anything starts; otherwise isExportToServer picks the database or directory branch. Those
     * branches may also return null or an empty map on early failure; on success they map each
     * unit to the context of its started export.
     */
    public Map<ExportUnit, RecordSessionContext> exportAll(List<ExportUnit> units, MigrationToSqlJob exportJob,
        final ExportResultListener listener, boolean automatic) {
        if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) {
            Logger.error("Migration To SQL is not available with the current license");
            return Collections.emptyMap();
        }
        if (!MigrationToSqlJob.isFormatAvailable(exportJob.getTargetSqlFormat())) {
            Logger.error(
                "The export target '" + exportJob.getTargetSqlFormat().getDisplayName() + "' is not available with the current license");
            return Collections.emptyMap();
        }

        if (exportJob.isExportToServer() ) {
            return exportToSqlDatabase(exportJob, units, listener, automatic);
        } else {
            return exportToDirectory(exportJob, units, listener, automatic);
        }
    }

    private Map<ExportUnit, RecordSessionContext> exportToSqlDatabase(MigrationToSqlJob exportJob, Collection<ExportUnit> units,
        ExportResultListener listener, boolean automatic) {

        // A false result from tryStart is treated as already running. Interactive runs report this
        // in a dialog at once, while automatic runs wait until the progress task exists so the
        // failure can be logged against it.
        boolean isRunning = Dialogs.getInstance().tryStart(exportJob.getId());
        if (!automatic && !isRunning) {
            var message = "One or more units of this migration to SQL are already running.";
            Dialogs.getInstance().showFailureDialog("migration to SQL", message, shellProvider);
            return null;
        }

        // An unknown source id aborts with null before any progress task is created.
        var mongoConn = (Connection4) ConnectionManager2.getInstance().findConnection(exportJob.getSourceConnectionId());
        if (mongoConn == null) {
            Logger.error("Could not resolve source connection for export: " + exportJob.getSourceConnectionId());
            return null;
        }
        // A null result means authentication failed; that case is handled only after the progress
        // task is built, so it can be logged there.
        var authConn = ConnectionManager2.getInstance().prepareConnectionFlag(mongoConn, shellProvider.get(), automatic);
        var sqlConn = (SqlConnection) SqlConnectionManager.getInstance().findConnection(exportJob.getTargetConnectionId());
        if (sqlConn == null) {
            Logger.error("Could not resolve target connection for export: " + exportJob.getTargetConnectionId());
            return null;
        }
        // Per-format license checks on the target connection; each unlicensed format ends the
        // export with an empty map.
        if (sqlConn.getSqlFormat().isOracle() && !AppInfo.hasFeature(AppFeature.ORACLE_DB)) {
            Logger.error("Export to Oracle Database is not available with the current license");
            return Collections.emptyMap();
        }
        if (sqlConn.getSqlFormat().isSybase() && !AppInfo.hasFeature(AppFeature.SYBASE_DB)) {
            Logger.error("Export to Sybase Database is not available with the current license");
            return Collections.emptyMap();
        }
        if (sqlConn.getSqlFormat().isDB2() && !AppInfo.hasFeature(AppFeature.DB2)) {
            Logger.error("Export to IBM DB2 Database is not available with the current license");
            return Collections.emptyMap();
        }
        // One lazy handle shared by every unit's ExportDialect in this run.
        var sqlHandle = new LazyConnectionHandle(sqlConn);
        var progressTask = createProgressTask("MongoDB source connection: " + mongoConn.toUriString(true),
            "SQL target connection: " + sqlConn.formatLabel(true), exportJob.getId());

        if (automatic && !isRunning) {
            Dialogs.getInstance().logFailure("migration to SQL", "One or more units of this migration to SQL are already running.", progressTask);
            return null;
        }

        // Authentication failure is reported once, to the listener for one arbitrary unit, not
        // once per unit.
        if (authConn == null) {
            var message = "Authentication failed";
            var authFailedException = new Exception(message);
            Dialogs.getInstance().logException("migration to SQL", authFailedException.getMessage(), progressTask);
            listener.onFailed(units.stream().findAny().get(), authFailedException);
            return null;
        }

        // A single cached provider from the authenticated connection serves every unit's query
        // task.
        var cachedConnProvider = ConnectionProviders.createProvider(authConn);

        // Logs the unit count and how many units are incremental, e.g. 5 units of which 2 are
        // incremental logs 5 and 2.
        TelemetryLogger.INSTANCE.logExecutedMigrationToSql(exportJob.getTargetSqlFormat(), units.size(),
            (int) units.stream().filter(ExportUnit::isIncrementalExecutionEnabled).count());

        Map<ExportUnit, RecordSessionContext> timers = new HashMap<>();
        // Log names come from each mapping spec's name and are made unique within this run, so
        // units with equal names get separate log files.
        Set<String> fileNamesUsed = new HashSet<>();
        for (var unit : units) {
            var logFileName = uniqueFileName(unit.getMongoSchemaMapping().getSpec().getName(), fileNamesUsed) + ".log";
            var timer = createSqlUnitTask(progressTask, unit, cachedConnProvider, sqlHandle, listener, logFileName);
            timers.put(unit, timer);
        }
        return timers;
    }

    /**
     * Appends _1, _2 and so on until the name is unused, then records it in the caller's set.
     * Example: three calls with "orders" give "orders", "orders_1" and "orders_2". The set is
     * changed in place, so one set must be shared across a run.
     */
    private String uniqueFileName(String fileName, Set<String> usedNames) {
        String currentName = fileName;
        int suffix = 1;
        while (usedNames.contains(currentName)) {
            currentName = fileName + "_" + suffix;
            suffix++;
        }
        usedNames.add(currentName);
        return currentName;
    }

    private Map<ExportUnit, RecordSessionContext> exportToDirectory(MigrationToSqlJob exportJob, Collection<ExportUnit> units,
        ExportResultListener listener, boolean automatic) {

        // The emptiness check below applies to the path after placeholder replacement.
        String targetDirectoryPath = PathUtils.replacePlaceholders(exportJob.getTargetDirectoryPath());

        boolean isRunning = Dialogs.getInstance().tryStart(exportJob.getId());
        if (!automatic && !isRunning) {
            var message = "One or more units of this migration to SQL are already running.";
            Dialogs.getInstance().showFailureDialog("migration to SQL", message, shellProvider);
            return null;
        }

        var mongoConn = (Connection4) ConnectionManager2.getInstance().findConnection(exportJob.getSourceConnectionId());
        if (mongoConn == null) {
            Logger.error("Could not resolve source connection for export: " + exportJob.getSourceConnectionId());
            return null;
        }
        var authConn = ConnectionManager2.getInstance().prepareConnectionFlag(mongoConn, shellProvider.get(), automatic);

        // An empty directory path ends with an empty map; this happens after the authentication
        // attempt but before any progress task exists.
        if (StringUtils.isEmpty(targetDirectoryPath)) {
            Logger.error("The target directory path is empty.");
            return Collections.emptyMap();
        }
        var progressTask = createProgressTask("MongoDB source connection: " + mongoConn.toUriString(true),
            "SQL target directory: " + targetDirectoryPath, exportJob.getId());

        if (automatic && !isRunning) {
            Dialogs.getInstance()
                .logFailure("migration to SQL", "One or more units of this migration to SQL are already running.", progressTask);
            return null;
        }
        if (authConn == null) {
            var message = "Authentication failed";
            var mongoAuthFailedException = new Exception(message);
            Dialogs.getInstance().logException("migration to SQL", mongoAuthFailedException.getMessage(), progressTask);
            listener.onFailed(units.stream().findAny().get(), mongoAuthFailedException);
            return null;
        }
        var cachedConnProvider = ConnectionProviders.createProvider(authConn);

        TelemetryLogger.INSTANCE.logExecutedMigrationToSql(exportJob.getTargetSqlFormat(), units.size(),
            (int) units.stream().filter(ExportUnit::isIncrementalExecutionEnabled).count());

        Map<ExportUnit, RecordSessionContext> timers = new HashMap<>();
        // There is no log-name deduplication here: each log sits beside its script and is named
        // from the unit's target file path.
        for (var unit : units) {
            var timer = createFileUnitTask(progressTask, unit, cachedConnProvider, targetDirectoryPath, listener);
            timers.put(unit, timer);
        }
        return timers;
    }

    /**
     * Builds one child task under the run's parent task, creates the unit's source and SQL sink,
     * and starts the transfer through the ImportExportService. Returns a context holding the
     * sink's session, a ProgressSupplier and the sink's callbacks. If the source cannot be built,
     * the child task is failed and null is returned.
     */
    private RecordSessionContext createSqlUnitTask(ElapsedTimer parent, ExportUnit unit, CachedConnectionProvider connProvider,
        LazyConnectionHandle sqlHandle, ExportResultListener listener, String fileName) {

        File logsFile = null;
        if (fileName != null) {
            // requireNonNull throws if AppPaths gives no path for the name, instead of going on
            // without a log.
            logsFile = Objects.requireNonNull(AppPaths.getExportLogsFile(fileName)).toFile();
        }

        var progressRegistry = PyloRegistry.getInstance();
        var task = taskRunner.createTaskBuilder()
            .child(parent)
            .onSuccess(progressHandler(unit, listener))
            .onError(errorHandler(unit, listener))
            .withTitle(new StyledString(unit.getSourceNamespace()).append(" → ").append(unit.describeTargetDatabase()))
            .withStyle(ADD_PROGRESS_AT_END)
            .build();

        if (logsFile != null) {
            task.addLogPath(logsFile.toPath());
        }

        ExportJob source;
        try {
            if (unit.isIncrementalExecutionEnabled()) {
                source = unit.buildQueryTask(connProvider, progressRegistry.getField(unit.getId()));
            } else {
                source = unit.buildQueryTask(connProvider, null);
            }
        } catch (Exception e) {
            task.fail("Could not create document sources", e);
            return null;
        }

        SqlSchemaMapping schemaMapping = prepareMapping(unit.getMongoSchemaMapping());

        var database = unit.getTargetDatabase();
        boolean removeData = true;
        Map options = new HashMap();

        // Data is removed unless the unit is incremental and already has a PyloRegistry field.
        // Such a unit keeps existing rows and passes that field's SQL ids as options.
        if (unit.isIncrementalExecutionEnabled()) {
            removeData = progressRegistry.getField(unit.getId()) == null;
            if (PyloRegistry.getInstance().getField(unit.getId()) != null) {
                options = PyloRegistry.getInstance().getField(unit.getId()).getSqlIds();
            }
        }

        ExportContext target = new ExportDialect(sqlHandle, database, schemaMapping, logsFile, removeData, options);

        ExportSink recordSink = target;
        // The recorder wraps only the sink given to MigrationTask; the returned context still
        // reads the session and callbacks of the unwrapped target.
        if (unit.isIncrementalExecutionEnabled()) {
            recordSink = unit.createExportRecorder(target);
        }
        var exportTask = new MigrationTask(source, recordSink);
        migrationRunner.runExportTask(exportTask, task);
        return new RecordSessionContext(target.getSession(), new ProgressSupplier(source, target, task), target::getCallbacks);
    }

    private RecordSessionContext createFileUnitTask(ElapsedTimer parent, ExportUnit unit,
        CachedConnectionProvider connProvider, String targetDirPath, ExportResultListener listener) {

        // The target file path, source namespace and directory all pass through the unit's
        // quoteIdentifier before being used in File paths and the task name.
        String targetFilePath = unit.quoteIdentifier(unit.getTargetFilePath());

        String sourceName = unit.quoteIdentifier(unit.getSourceNamespace());
        String targetPath = unit.quoteIdentifier(targetDirPath);
        var scriptFile = new File(targetPath, targetFilePath);
        // The log sits in the same directory as the script with .log appended, e.g. a target file
        // orders.sql gives orders.sql.log.
        var logsFile = new File(targetPath, targetFilePath + ".log");
        var task = taskRunner.createTaskBuilder()
            .child(parent)
            .onSuccess(progressHandler(unit, listener))
            .onError(errorHandler(unit, listener))
            .named(String.format("%s → %s", sourceName, targetFilePath))
            .withStyle(ADD_PROGRESS_AT_END)
            .build();

        task.setDataPath(scriptFile.toPath());
        task.addLogPath(logsFile.toPath());

        Object moConn = null;
        ExportJob source;
        try {
            if (unit.isIncrementalExecutionEnabled()) {
                source = unit.buildQueryTask(connProvider, PyloRegistry.getInstance().getField(unit.getId()));
            } else {
                source = unit.buildQueryTask(connProvider, null);
            }
        } catch (Exception e) {
            task.fail("Could not create source", e);
            return null;
        }
        // Uses the same removeData and options rule as the database branch, with a ScriptExporter
        // writing to the script file's absolute path.
        SqlSchemaMapping schemaMapping = prepareMapping(unit.getMongoSchemaMapping());

        boolean removeData = true;
        Map options = new HashMap();
        if (unit.isIncrementalExecutionEnabled()) {
            removeData = PyloRegistry.getInstance().getField(unit.getId()) == null;
            if (PyloRegistry.getInstance().getField(unit.getId()) != null) {
                options = PyloRegistry.getInstance().getField(unit.getId()).getSqlIds();
            }
        }

        ExportContext target = new ScriptExporter(scriptFile.getAbsolutePath(), schemaMapping, logsFile, removeData, options);

        ExportSink recordSink = target;
        if (unit.isIncrementalExecutionEnabled()) {
            recordSink = unit.createExportRecorder(target);
        }
        var exportTask = new MigrationTask(source, recordSink);
        migrationRunner.runExportTask(exportTask, task);
        return new RecordSessionContext(target.getSession(), new ProgressSupplier(source, target, task), target::getCallbacks);
    }

    /**
     * The parent task for a whole run; its progress counts finished children, which each unit task
     * becomes through child(parent).
     */
    private ElapsedTimer createProgressTask(String sourceLabel, String targetLabel, UUID taskId) {
        return taskRunner.createTaskBuilder()
            .named(String.format("MongoDB → SQL Migration - %s", TaskManager.getInstance().getTaskPath(taskId)))
            .withStyle(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
            .onError((Consumer<Throwable>) e -> {
                // Errors other than AuthenticationException register the job id with Dialogs;
                // authentication failures skip this.
                if (!(e instanceof AuthenticationException)) {
                    Dialogs.getInstance().register(taskId);
                }
            })
            .withLabels(sourceLabel, targetLabel)
            .cancelable(true)
            .build();
    }

    /**
     * On a unit's failure, notifies the listener if present, then calls revertField for the unit's
     * id, for incremental and non-incremental units alike.
     */
    private static Consumer<Throwable> errorHandler(ExportUnit unit, ExportResultListener listener) {
        return e -> {
            if (listener != null) {
                listener.onFailed(unit, e);
            }
            PyloRegistry.getInstance().revertField(unit.getId());
        };
    }

    /**
     * On success, passes the message to the listener if present, then calls pushToHistory for the
     * unit's id; returns null to fit Function<String, Void>.
     */
    private static Function<String, Void> progressHandler(ExportUnit unit, ExportResultListener listener) {
        return msg -> {
            if (listener != null) {
                listener.onCompleted(unit, msg);
            }
            PyloRegistry.getInstance().pushToHistory(unit.getId());
            return null;
        };
    }

    /**
     * Builds the export mapping from copyWithoutTable and sets on it the result of copy() on the
     * original's database policy, not the original policy object itself.
     */
    public SqlSchemaMapping prepareMapping(SqlSchemaMapping original) {
        SqlSchemaMapping mapping = original.copyWithoutTable();

        var settings = original.getSchema().getDatabase().getPolicy();

        mapping.getSchema().getDatabase().setPolicy(settings.copy());
        mapping.getModifiedMappings();
        return mapping;
    }

    /**
     * Reverse direction: one parent task, then one child import per configuration, each reading
     * SQL rows and writing documents to a target collection. Early failures only log, show a
     * dialog or call onError, since there is no return value.
     */
    public void importFromSql(List<ImportConfig> configurations, MigrationFromSqlJob task, boolean automatic) {

        // Same running check as export: interactive conflicts show a dialog at once, and automatic
        // ones are logged once the progress task exists.
        boolean isRunning = Dialogs.getInstance().tryStart(task.getId());
        if (!automatic && !isRunning) {
            var message = "One or more units of this migration from SQL are already running.";
            Dialogs.getInstance().showFailureDialog("migration from SQL", message, shellProvider);
            return;
        }

        if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) {
            Logger.error("SQL Migration is not available with the current license");
            return;
        }

        var mainWindow = AppWindow.getInstance();

        // Source-format license checks, mirroring the export side but applied to the SQL source
        // connection.
        var sqlConn = (SqlConnection) SqlConnectionManager.getInstance().findConnection(task.getSourceConnectionId());
        if (sqlConn.getSqlFormat().isOracle() && !AppInfo.hasFeature(AppFeature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (sqlConn.getSqlFormat().isSybase() && !AppInfo.hasFeature(AppFeature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }
        if (sqlConn.getSqlFormat().isDB2() && !AppInfo.hasFeature(AppFeature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }

        var mongo = (Connection4) ConnectionManager2.getInstance().findConnection(task.getTargetConnectionId());
        var authConn = ConnectionManager2.getInstance().prepareConnectionFlag(mongo, shellProvider.get(), automatic);

        // Success and error both end here: on the UI thread the job id is registered with Dialogs,
        // and the target connection is refreshed only if authentication succeeded.
        Function<String, Void> onCompleted = msg -> {
            SwtUtils.runInUiThread(
                () -> {
                    Dialogs.getInstance().register(task.getId());
                    if (authConn != null) {
                        mainWindow.getConnectionManager().refreshConnection(authConn.getId());
                    }
                }
            );
            return null;
        };
        // Errors become a message through ExceptionMessages.withCause and go through onCompleted,
        // so a failed run gets the same register-and-refresh step.
        Consumer<Throwable> onError = e -> onCompleted.apply(ExceptionMessages.withCause("", e));
        var progressTask = taskRunner.createTaskBuilder()
            .onSuccess(onCompleted)
            .onError((Consumer<Throwable>) e -> {
                if (!(e instanceof AuthenticationException)) {
                    onError.accept(e);
                }
            })
            .named(String.format("SQL → MongoDB Migration - %s", TaskManager.getInstance().getTaskPath(task.getId())))
            .withStyle(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
            .withLabels("Source SQL connection: " + sqlConn.formatLabel(true),
                "Target MongoDB connection: " + (authConn == null ? "n/a" : authConn.toUriString(true)))
            .cancelable(true)
            .build();

        if (authConn == null) {
            var message = "Authentication failed";
            var mongoAuthFailedException = new Exception(message);
            onError.accept(mongoAuthFailedException);
            Logger.warn(mongoAuthFailedException);
            Dialogs.getInstance().logException("migration from SQL", mongoAuthFailedException.getMessage(), progressTask);
            return;
        }
        var cachedConnProvider = ConnectionProviders.createProvider(authConn);

        var sqlHandle = new LazyConnectionHandle(sqlConn);

        if (automatic && !isRunning) {
            Dialogs.getInstance()
                .logFailure("migration from SQL", "One or more units of this migration from SQL are already running.", progressTask);
            return;
        }

        TelemetryLogger.INSTANCE.logExecutedMigrationFromSql(sqlConn.getSqlFormat());
        // One child task per configuration; unlike export, no per-unit result map is returned.
        for (var config : configurations) {
            runImportUnit(progressTask, config, sqlHandle, cachedConnProvider);
        }
    }

    private void runImportUnit(ElapsedTimer parent, ImportConfig config, LazyConnectionHandle sqlHandle, CachedConnectionProvider cachedConnProvider) {

        if (config.getCreatedBy() == ProductEdition.HACKOLADE){
            TelemetryLogger.INSTANCE.logHackoladeSqlMigrationStarted();
        }

        AppWindow mainWindow = AppWindow.getInstance();
        // Reading is capped at 1000 documents when DebugSettings says the trial dialog should
        // show; otherwise -1 is passed to SqlDatasetReader.
        int maxDocuments = DebugSettings.shouldShowTrialDialog() ? 1000 : -1;
        var importTask = createImportJob(config, sqlHandle, cachedConnProvider, maxDocuments);

        var task = mainWindow.getOperationController().createTaskBuilder()
            .child(parent)
            .named(String.format("%s → %s.%s", config.getDatasetName(), config.getTargetDatabase(), config.getTargetCollection()))
            .withStyle(ADD_PROGRESS_AT_END)
            .build();
        // Import tasks run through the main window's service, not the migrationRunner field.
        mainWindow.getConnectionManager().getImportExportService().runImportTask(importTask, task);
    }

    /**
     * Pairs a SqlDatasetReader over the shared SQL handle with a DocumentExporterToCollection for
     * the config's database, collection and insertion mode, without starting anything.
     */
    public MigrationTask createImportJob(ImportConfig config, LazyConnectionHandle sqlHandle,
        CachedConnectionProvider cachedConnProvider, int maxDocuments) {

        var source = new SqlDatasetReader(
            sqlHandle,
            config.getImportConfiguration(),
            config.getRowToDocumentOptions(),
            maxDocuments,
            -1);
        DocumentExporterToCollection sink = new DocumentExporterToCollection(
            cachedConnProvider,
            config.getTargetDatabase(),
            config.getTargetCollection(),
            config.getDocumentInsertionMode());
        return new MigrationTask(source, sink);
    }
}
