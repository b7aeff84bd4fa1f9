/*
 * Wraps a MigrationToSqlJob as a task that can be stored, restored, run in a tab or executed
 * directly. toMap writes the base task map plus a version number and the job's own map, and the
 * private map constructor reads both back. toStorage and the state constructor also carry the
 * source and target connections under separate keys, because they are set on the job apart from
 * its map. create and fromStoredMap call activate after construction. run opens the migration tab,
 * while execute passes the job straight to the main window's SQL script export.
 */
package app.task2;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license2.DebugSettings;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import t3.eldanex.gui.migration.MigrationToSqlTab;
import app.model.Displayable;
import t3.veltavio.connection.SqlConnection;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.utils.connman.Connection4;
import app.utils.connman.SqlConnectionManager;
import t3.utils.pylo.ResumePoint;
import t3.utils.pylo.PyloRegistry;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.MigrationToSqlJob;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.dock.tabs.ExecutionContext;

public final class MigrationToSqlTask extends Task {

   /**
    * This is the version toMap writes and the only version the map constructor accepts; any other
    * stored value throws IllegalArgumentException.
    */
   private static final int SUPPORTED_VERSION = 1;
   private final MigrationToSqlJob job;
   private static final String TYPE_NAME = "MigrationToSqlTask";

   public static MigrationToSqlTask create(String taskName, MigrationToSqlJob job) {
      MigrationToSqlTask task = new MigrationToSqlTask(taskName, job);
      task.activate();

      return task;
   }

   public MigrationToSqlTask(String taskName, MigrationToSqlJob job) {
      super(taskName);

      this.job = job;
   }

   static MigrationToSqlTask fromStoredMap(Map map) {
      MigrationToSqlTask task = new MigrationToSqlTask(map);
      task.activate();

      return task;
   }

   private MigrationToSqlTask(Map map) {
      super(map);

      // The cast unboxes, so a map with no "version" entry fails here with a NullPointerException
      // before the job is read.
      int version = (Integer) map.get("version");

      if (version == SUPPORTED_VERSION) {
         job = MigrationToSqlJob.fromMap((Map) map.get("migrationToSqlJob"));
      } else {
         throw new IllegalArgumentException("Version " + version + " is not supported.");
      }
   }

   @Override
   public TaskType getTaskType() {
      return TaskType.MIGRATION_TO_SQL;
   }

   /**
    * The task map must be parsed first, because this(...) has to come first; the connections are
    * then attached to the job it built.
    */
   MigrationToSqlTask(MigrationToSqlTaskState ms, KeyValues keys) {
      this((Map) ms.get("migrationToSqlTaskMap"));

      job.setSourceConnection((Connection4) ms.get("sourceMongoConnectionInfo"));
      job.setTargetConnection((SqlConnection) ms.get("targetSqlConnectionInfo"));
   }

   public MigrationToSqlJob getMigrationJob() {
      return job.copy();
   }

   @Override
   public boolean canRun() {
      UUID targetConnectionId = job.getTargetConnectionId();

      // An export to a file only needs the base check. An export to a server also needs the target
      // connection id to be registered, so a deleted target connection makes the task unrunnable.
      return super.canRun() && (!job.isExportToServer() || SqlConnectionManager.getInstance().findConnection(targetConnectionId) != null);
   }

   @Override
   public List getReferencedIds() {
      // Guava's ImmutableList rejects null elements, so a job with no source id yields an empty
      // list.
      if (job.getSourceConnectionId() == null) {
         return ImmutableList.of();
      }

      return ImmutableList.of(job.getSourceConnectionId());
   }

   @Override
   public void run(ExecutionContext gc) {
      // Without a usable license the tab is not opened at all.
      if (!canUseCurrentLicense()) {
         return;
      }

      OpenTabManager.getInstance().openMigrationToSql(gc, this);
   }

   @Override
   public void showLimitNotice(Shell shell) {
      // The document limit notice appears only when the debug settings ask for the trial dialog.
      if (DebugSettings.shouldShowTrialDialog()) {
         MigrationToSqlTab.showDocumentLimitNotice(shell);
      }
   }

   @Override
   public boolean canExecute(Shell shell) {
      // The confirmation is given the number of enabled export units; canSchedule asks the same
      // thing in scheduling mode.
      return ConfirmDialogs.confirmMigrationTo(shell, job.getEnabledExportUnits().size(), JobMode.JOB_EXECUTION);
   }

   @Override
   public boolean canSchedule(Shell shell) {
      return ConfirmDialogs.confirmMigrationTo(shell, job.getEnabledExportUnits().size(), JobMode.JOB_SCHEDULING);
   }

   @Override
   public void execute(boolean saveTask) {
      // The check is repeated here because execute can be reached without run.
      if (!canRun()) {
         return;
      }

      try {
         AppWindow.getInstance().exportSqlScript(job, saveTask);
      } catch (Exception e) {
         // Failures are only logged, so the caller gets no sign that the export failed.
         Logger.error(e, "Error when executing migration from SQL");
      }
   }

   @Override
   public boolean requiresFeature() {
      // True only when incremental options are shown and at least one unit has incremental
      // execution on, checked in unit order and stopping at the first match.
      if (job.isShowIncrementalExecutionOptions()) {
         for (ExportUnit item : job.getExportUnits()) {
            if (item.isIncrementalExecutionEnabled()) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public boolean hasValidState() {
      // Invalid while any unit has a resume point that could not be decrypted. With no resume
      // point, a unit counts as valid.
      if (job.isShowIncrementalExecutionOptions()) {
         for (ExportUnit item : job.getExportUnits()) {
            ResumePoint resumePoint = PyloRegistry.getInstance().getField(item.getId());

            if (resumePoint != null && !resumePoint.isEncrypted()) {
               return false;
            }
         }
      }

      return true;
   }

   @Override
   protected Map toMap() {
      // The keys written here are the ones read back by the map constructor.
      Map<String, Object> map = super.toMap();
      map.put("version", SUPPORTED_VERSION);
      map.put("migrationToSqlJob", job.toMap());

      return map;
   }

   public MigrationToSqlTask getStoredMigration() {
      return (MigrationToSqlTask) super.copy();
   }

   @Override
   public Task copyTask() {
      // Unlike copy, this builds a fresh task from the name and a job copy with a new id;
      // duplicateTask uses it.
      return new MigrationToSqlTask(getName(), job.copyWithNewId());
   }

   @Override
   public String getDescription() {
      return job.describe();
   }

   /**
    * The key under which this task type's state is nested in a parent state.
    */
   public static String getSubordinateStateKey() {
      return "migrationToSqlTask";
   }

   public MigrationToSqlTaskState toStorage() {
      MigrationToSqlTaskState cs = new MigrationToSqlTaskState();
      // The connections are added only when set, and the state constructor reads them back from
      // these same keys.
      cs.put2("migrationToSqlTaskMap", this.toMap());

      if (job.getSourceConnection() != null) {
         cs.put2("sourceMongoConnectionInfo", job.getSourceConnection());
      }

      if (job.getTargetConnection() != null) {
         cs.put2("targetSqlConnectionInfo", job.getTargetConnection());
      }

      return cs;
   }

   @Override
   public Task copy() {
      return getStoredMigration();
   }

   @Override
   public AppState captureState() {
      return toStorage();
   }

   @Override
   public Displayable getTypeInfo() {
      return getTaskType();
   }
}
