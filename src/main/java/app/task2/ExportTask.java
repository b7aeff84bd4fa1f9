/*
 * Wraps an ExportJob as a runnable task, built either by create from a name and job or by fromMap
 * from a stored map, and both paths call activate before returning. Feature, license, masking,
 * validation and run-readiness checks are answered from the job's export units and global options.
 * toMap nests the job's own map under "exportJob" beside a version marker, which the map
 * constructor uses to tell this layout from the older flat one. captureState wraps that same map
 * in an ExportTaskState.
 */
package app.task2;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.model.Displayable;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.ExportJob;
import t3.utils.export.task.ExportItem;
import t3.utils.pylo.PyloRegistry;
import t3.utils.pylo.ResumePoint;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

public final class ExportTask extends Task {
  /** Version for serialization */
  private static final int VERSION = 1;

  private static final String TASK_TYPE = "ExportTask";

  public static ExportTask create(String name, ExportJob exportJob) {
    var task = new ExportTask(name, exportJob);
    task.activate();
    return task;
  }

  private final ExportJob exportJob;

  private ExportTask(String name, ExportJob exportJob) {
    super(name);
    this.exportJob = exportJob;
  }

  protected static ExportTask fromMap(Map taskMap) {
    var task = new ExportTask(taskMap);
    task.activate();
    return task;
  }

  /**
   * A map with a "version" key holds the job nested under "exportJob"; a map without it is read as
   * the job's own flat map, so both stored layouts load.
   */
  ExportTask(Map taskMap) {
    super(taskMap);

    if (taskMap.containsKey("version")) {
      exportJob = new ExportJob((Map) taskMap.get("exportJob"));
    } else {
      // compatible with older versions
      exportJob = new ExportJob(taskMap);
    }
  }

  @Override
  public boolean requiresFeature() {
    // A feature is required only when incremental options are enabled globally and at least one
    // unit also enables incremental execution; either condition alone gives false.
    if (exportJob.getGlobalOptions().incrementalOptionsEnabled) {
      for (var exportUnit : exportJob.getExportUnits()) {
        if (exportUnit.isIncrementalExecutionEnabled()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean hasValidState() {
    // Jobs without incremental execution are always valid. A unit without a resume point is
    // valid; only a stored point that could not be decrypted makes the state invalid.
    if (exportJob.getGlobalOptions().incrementalOptionsEnabled) {
      for (var exportUnit : exportJob.getExportUnits()) {
        ResumePoint resumePoint = PyloRegistry.getInstance().getField(exportUnit.getId());
        if (resumePoint != null && !resumePoint.isEncrypted()) {
          return false; // a resume point could not be decrypted
        }
      }
    }
    return true;
  }

  @Override
  public boolean hasMaskedData() {
    // Collects each unit's masking settings into an unmodifiable list and lets DataMaskingUtils
    // decide whether any unit is masked.
    return DataMaskingUtils.hasAnyMaskedUnit( //
        exportJob.getExportUnits().stream() //
            .map(ExportItem::getDataMasking).collect(Collectors.toUnmodifiableList()));
  }

  @Override
  public boolean usesDataMasking() {
    return getExportJob().getExportUnits().stream() //
        .anyMatch(ExportItem::isDataMaskingEnabled);
  }

  @Override
  public TaskType getTaskType() {
    return TaskType.EXPORT;
  }

  public ExportJob getExportJob() {
    return exportJob;
  }

  @Override
  public void run(ExecutionContext context) {
    OpenTabManager.getInstance().openExportIn(context, this);
  }

  @Override
  public boolean canRun() {
    // The job must yield no messages from validate2, the same list that getValidationErrors
    // appends to the base messages.
    return super.canRun() && exportJob.validate2().isEmpty();
  }

  @Override
  public boolean canUseCurrentLicense() {
    // Stops at the first feature the license check rejects; this check is handed the application
    // shell, while the trial variant below only queries hasFeature.
    for (var requiredFeature : exportJob.unionOfUnitSets()) {
      // if user does not have access
      if (!AppInfo.checkFeature(AppWindow.getShell(), requiredFeature)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean canUseTrialLicense() {
    return exportJob.unionOfUnitSets().stream().allMatch(feature -> AppInfo.hasFeature(feature));
  }

  @Override
  public List getReferencedIds() {
    // Connection ids are flattened across all units, and duplicates are kept when several units
    // share a connection.
    return (List) exportJob.getExportUnits().stream() //
        .flatMap(item -> item.getConnectionIds().stream()) //
        .collect(Collectors.toList());
  }

  @Override
  public List getValidationErrors() {
    var messages = super.getValidationErrors();
    messages.addAll(exportJob.validate2());
    return messages;
  }

  @Override
  public boolean canExecute(Shell parent) {
    // Only non-stale units are counted for the confirmation, and the long count is narrowed to
    // int.
    return ConfirmDialogs.confirmExport(parent,
        (int) exportJob.getExportUnits().stream() //
            .filter(item -> !item.isStale()).count(),
        JobMode.JOB_EXECUTION);
  }

  @Override
  public boolean canSchedule(Shell parent) {
    return ConfirmDialogs.confirmExport(parent,
        (int) exportJob.getExportUnits().stream() //
            .filter(item -> !item.isStale()).count(),
        JobMode.JOB_SCHEDULING);
  }

  @Override
  public void showLimitNotice(Shell parent) {
    DataMaskingUtils.showExportLimitDialog(parent, exportJob.getExportUnits());
  }

  @Override
  public void execute(boolean enabled) {
    AppWindow.getInstance().exportData(exportJob, enabled);
  }

  @Override
  public String getDescription() {
    return exportJob.describe();
  }

  @Override
  public Task copyTask() {
    // The copy gets a job with a new job id and is not activated here, unlike instances built
    // through create or fromMap.
    return new ExportTask(getName(), exportJob.copyWithNewJobId());
  }

  @Override
  protected Map toMap() {
    var map = super.toMap();
    map.put("version", VERSION);
    map.put("exportJob", exportJob.toMap());
    return map;
  }

  @Override
  public AppState captureState() {
    var serial = new ExportTaskState();
    serial.put2("exportTaskMap", toMap());
    return serial;
  }

  @Override
  public Displayable getTypeInfo() {
    return getTaskType();
  }
}
