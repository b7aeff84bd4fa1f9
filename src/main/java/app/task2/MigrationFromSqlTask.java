/*
 * Wraps a migration-from-SQL job as a task that can be run, scheduled, copied and saved. New tasks
 * come from create and stored ones from fromMap10; both call activate after construction. A task
 * can also be restored from saved state, which carries the serialized map plus the source and
 * target connection objects under separate keys. toMap writes the base task fields plus a version
 * and the job's own map, and the map constructor accepts only that exact version.
 */
package app.task2;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license2.DebugSettings;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import t3.eldanex.gui.migration2.MigrationFromSqlTab;
import app.model.Displayable;
import t3.veltavio.connection.SqlConnection;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.utils.connman.Connection4;
import app.utils.connman.SqlConnectionManager;
import t3.utils.dock.tabs.ExecutionContext;
import app.utils.mongoimport.MigrationFromSqlJob;
import app.utils.state.AppState;
import app.utils.state.KeyValues;

public final class MigrationFromSqlTask extends Task {

    /**
     * Written by toMap and required exactly by the map constructor; any other stored value throws.
     */
    private static final int VERSION = 1;
    private MigrationFromSqlJob migrationJob;
    private static final String TYPE_NAME = "MigrationFromSqlTask";

    public static MigrationFromSqlTask create(String name, MigrationFromSqlJob job) {
        MigrationFromSqlTask task = new MigrationFromSqlTask(name, job);
        task.activate();
        return task;
    }

    // create new task
    private MigrationFromSqlTask(String taskName, MigrationFromSqlJob job) {
        super(taskName);
        this.migrationJob = job;
    }

    /**
     * Task.fromMap calls this for the MIGRATION_FROM_SQL type and catches the version exception,
     * logging it and returning null.
     */
    static MigrationFromSqlTask fromMap10(Map map) {
        MigrationFromSqlTask task = new MigrationFromSqlTask(map);
        task.activate();
        return task;
    }

    // deserialize
    private MigrationFromSqlTask(Map map) {
        super(map);

        // The cast unboxes, so a map without a version entry fails with a NullPointerException
        // before the version check.
        int version = (int) map.get("version");

        if (version == VERSION) {
            this.migrationJob = MigrationFromSqlJob.fromMap((Map) map.get("migrationFromSqlJob"));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.MIGRATION_FROM_SQL;
    }

    // restore from a saved state
    MigrationFromSqlTask(MigrationFromSqlTaskState worker, KeyValues keyValues) {
        // The job is rebuilt from the map stored by createState first, and only then are the
        // connection objects from their own state keys set on it.
        this((Map) worker.get("migrationFromSqlTaskMap"));

        this.migrationJob.setSourceConnection((SqlConnection) worker.get("sourceSqlConnectionInfo"));
        this.migrationJob.setTargetConnection((Connection4) worker.get("targetMongoConnectionInfo"));
    }

    public MigrationFromSqlJob getMigrationJob() {
        return this.migrationJob.copyWithId();
    }

    @Override
    public boolean hasAvailableConnections() {
        // The base check covers only the ids from getReferencedIds, which here is just the target,
        // so the SQL source is looked up separately.
        return super.hasAvailableConnections()
                && SqlConnectionManager.getInstance().getConnection(migrationJob.getSourceConnectionId()) != null;
    }

    @Override
    public List getReferencedIds() {
        // With no target id the list is empty, and the base allMatch check then passes for the
        // target.
        return migrationJob.getTargetConnectionId() == null ? ImmutableList.of() : ImmutableList.of(migrationJob.getTargetConnectionId());
    }

    @Override
    public void run(ExecutionContext context) {
        // Without a usable license nothing opens and nothing is shown here.
        if (canUseCurrentLicense()) {
            OpenTabManager.getInstance().openMigrationFromSql(context, this);
        }
    }

    @Override
    public void showLimitNotice(Shell shell) {
        if (DebugSettings.shouldShowTrialDialog())
            MigrationFromSqlTab.showUnitLimitNotice(shell);
    }

    @Override
    public boolean canExecute(Shell shell) {
        // The dialog gets the number of enabled units; canSchedule uses the same dialog in
        // scheduling mode.
        return ConfirmDialogs.confirmMigrationFrom(shell, migrationJob.getEnabledUnits().size(), JobMode.JOB_EXECUTION);
    }

    @Override
    public boolean canSchedule(Shell shell) {
        return ConfirmDialogs.confirmMigrationFrom(shell, migrationJob.getEnabledUnits().size(), JobMode.JOB_SCHEDULING);
    }

    @Override
    public void execute(boolean schedule) {
        // Any exception from the import is logged and swallowed, so callers get no failure result.
        try {
            AppWindow.getInstance().importSqlScript(migrationJob, schedule);
        } catch (Exception ex) {
            Logger.error(ex, "Error when executing migration from SQL");
        }
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("migrationFromSqlJob", migrationJob.toMap(true));
        return map;
    }

    public MigrationFromSqlTask getTaskSnapshot() {
        // Task.copy round-trips toMap through Task.fromMap, so the snapshot keeps the same id, and
        // it is null if deserialization fails.
        return (MigrationFromSqlTask) super.copy();
    }

    @Override
    public Task copyTask() {
        // Unlike copy, this uses the new-task constructor: a fresh random id, no folder, no
        // schedule, a position after the root-level maximum, and activate is not called.
        return new MigrationFromSqlTask(getName(), migrationJob.copyWithoutId());
    }

    @Override
    public String getDescription() {
        return migrationJob.getDescription();
    }

    public static String getSubordinateStateKey() {
        return "migrationFromSqlTask";
    }

    public MigrationFromSqlTaskState createState() {
        MigrationFromSqlTaskState state = new MigrationFromSqlTaskState();
        // Storing the whole map lets the restoring constructor reuse the map constructor,
        // including its version check.
        state.put2("migrationFromSqlTaskMap", this.toMap());

        if (migrationJob.getSourceConnection() != null)
            state.put2("sourceSqlConnectionInfo", migrationJob.getSourceConnection());

        if (migrationJob.getTargetConnection() != null)
            state.put2("targetMongoConnectionInfo", migrationJob.getTargetConnection());

        return state;
    }

    @Override
    public Task copy() {
        return this.getTaskSnapshot();
    }

    @Override
    public AppState captureState() {
        return this.createState();
    }

    @Override
    public Displayable getTypeInfo() {
        return getTaskType();
    }

}
