/*
 * Wraps a DataMaskingJob as a schedulable task that saves itself to a map with a version number
 * and rebuilds itself from one. canExecute and canSchedule check the job's active units and ask
 * for confirmation. run then opens a data masking tab, and execute hands the job to the
 * application window to do the masking. Most descriptive methods read straight from the job.
 */
package app.task2;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.model.Displayable;
import app.utils.state.AppState;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.dock.tabs.ExecutionContext;

public class DataMaskingTask extends Task {

	/**
	 * Written by toMap and required to match exactly by the map constructor.
	 */
	private static final int VERSION = 1;
	private final DataMaskingJob job;
	
	private static final String TASK_TYPE_NAME = "DataMaskingTask";

	public DataMaskingTask(String name, DataMaskingJob job) {
		super(name);
		this.job = job;
	}

	/**
	 * Restores a task saved by toMap; the whole job is rebuilt from the nested "dataMaskingJob"
	 * map.
	 */
	@SuppressWarnings("unchecked")
	protected DataMaskingTask(Map map) {
		super(map);
		var version = map.get("version");
		
		// VERSION is autoboxed to Integer, so a map holding Integer 1 passes; any other stored
		// version throws instead of loading.
		if (version.equals(VERSION)) {
			Object dmj = map.get("dataMaskingJob");
			job = DataMaskingJob.fromMap((Map) dmj);
		} else {
			throw new IllegalArgumentException("Version " +version + " is not supported");
		}
		
	}

	/**
	 * Callers get the result of job.copy(), not the field itself.
	 */
	public DataMaskingJob getJob() {
		return job.copy();
		
	}

	@Override
	protected Map toMap() {
		var map = super.toMap();
		map.put("version", VERSION);
		map.put("dataMaskingJob", job.toMap());
		return map;
	}
	
	/**
	 * Calls Task.copy, not this class's copy override, so copy() delegating here does not recurse.
	 */
	public DataMaskingTask getParentTask() {
		return (DataMaskingTask) super.copy();
	}

	@Override
	public void run(ExecutionContext context) {
		if (canUseCurrentLicense()) {
			OpenTabManager.getInstance().openDataMasking(context, this);
		}
	}

	@Override
	public boolean canExecute(Shell shell) {

		// With no active units the user sees an error and no confirmation dialog is shown.
		if (job.getActiveUnits().isEmpty()) {
			MessageDialogs.showError(shell, "Failed to Run",
					"You must correct the following issues before proceeding:" + System.lineSeparator().repeat(2)
							+ "There are no data masking units to be run");
			return false;
		}
		
		return ConfirmDialogs.confirmDataMasking(shell, job.getActiveUnits(), JobMode.JOB_EXECUTION);
	}
	
	@Override
	public boolean canSchedule(Shell shell) {
		return ConfirmDialogs.confirmDataMasking(shell, job.getActiveUnits(), JobMode.JOB_SCHEDULING);
	}
	
	@Override
	public void execute(boolean background) {
		// Failures while masking are logged and not rethrown, so callers are not told about them.
		if (canRun()) {
			try {
				AppWindow.getInstance().applyDataMasking(job, job.getActiveUnits(), background);
			} catch (Exception ex) {
				Logger.error(ex, "Error when executing Data Masking");
			}
		
		}
	}
	
	@Override
	public void showLimitNotice(Shell shell) {
		if (DataMaskingUtils.isLicensed()) {
			DataMaskingUtils.showMaskingLimitDialog(shell);
		}
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.DATA_MASKING;
	}
	
	@Override
	public String getDescription() {
		return job.getSummary();
	}

	@Override
	public List getReferencedIds() {
		// A job without a source connection refers to no ids.
		if (job.getSourceConnectionId() == null) {
			return ImmutableList.of();
		}
		return ImmutableList.of(job.getSourceConnectionId());
	}

	@Override
	public Task copyTask() {
		return new DataMaskingTask(getName(), job.copyWithNewId());
	}

	@Override
	public AppState captureState() {
		return new DataMaskingTaskWrapper(this);
	}

	@Override
	public Task copy() {
		return getParentTask();
	}

	@Override
	public Displayable getTypeInfo() {
		return getTaskType();
	}
	
}
