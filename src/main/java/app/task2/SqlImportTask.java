package app.task2;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskType;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager;
import app.utils.export.ImportJob;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Task that imports SQL data through an ImportJob. The target connection is taken from the first
 * import unit only.
 */
public final class SqlImportTask extends Task {

	private static final int CURRENT_VERSION = 2;

	private final ImportJob importJob;

	private static final String TASK_NAME = "SqlImportTask";

	public SqlImportTask(final String name, final ImportJob importJob) {
		super(name);
		this.importJob = importJob;
	}

	/**
	 * Rebuilds a persisted task. Version 1 stored a bare list of units, and version 2 stores a
	 * whole ImportJob map. Any other version throws IllegalArgumentException.
	 */
	protected SqlImportTask(final Map map) {
		super(map);
		// The cast unboxes, so a map without "version" throws NullPointerException here.
		final int version = (int) map.get("version"); //$NON-NLS-1$
		if (version == 1) {
			final List list = (List) map.get("importUnits"); //$NON-NLS-1$
			final List<ImportUnit> importUnits = new ArrayList<>();
			// Each version 1 unit is rebuilt as a "SqlImportUnit" and wrapped in a new ImportJob.
			for (final Map unitMap : (List<Map>) list) {
				importUnits.add(ImportUnit.create("SqlImportUnit", unitMap)); //$NON-NLS-1$
			}
			this.importJob = new ImportJob(importUnits);
		} else if (version == CURRENT_VERSION) {
			this.importJob = new ImportJob((Map) map.get("importJob")); //$NON-NLS-1$
		} else {
			throw new IllegalArgumentException("Version " + version + " is not supported."); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.SQL_IMPORT;
	}

	@Override
	public List<UUID> getReferencedIds() {
		// An empty job gives an empty list rather than a list holding null.
		if (getConnectionId() == null) {
			return ImmutableList.of();
		}
		return ImmutableList.of(getConnectionId());
	}

	@Override
	public void run(final ExecutionContext executionContext) {
		OpenTabManager.getInstance().openSqlImport(executionContext, this);
	}

	@Override
	public boolean canExecute(final Shell shell) {
		return ConfirmDialogs.confirmImport(shell, importJob.getImportUnits().size(), JobMode.JOB_EXECUTION);
	}

	@Override
	public boolean canSchedule(final Shell shell) {
		return ConfirmDialogs.confirmImport(shell, importJob.getImportUnits().size(), JobMode.JOB_SCHEDULING);
	}

	@Override
	public void execute(final boolean confirm) {
		if (canRun()) {
			// Tasks that were never persisted are dropped on close without saving the job.
			AppWindow.getInstance().runImportJob(importJob, confirm);
		}
	}

	@Override
	protected Map toMap() {
		final Map map = super.toMap();
		// Always writes CURRENT_VERSION, so a version 1 task is saved back in the version 2
		// layout.
		map.put("version", CURRENT_VERSION); //$NON-NLS-1$
		map.put("importJob", importJob.toMap()); //$NON-NLS-1$
		return map;
	}

	@Override
	public void showLimitNotice(final Shell shell) {
		DataMaskingUtils.showImportLimitDialog(shell, importJob.getImportUnits());
	}

	@Override
	public Task copyTask() {
		// The copy gets a new job id, so it does not share identity with the original job.
		return new SqlImportTask(getName(), importJob.copyWithNewJobId());
	}

	@Override
	public SqlImportTask copy() {
		return (SqlImportTask) super.copy();
	}

	public ImportJob getImportJob() {
		return importJob;
	}

	@Override
	public String getDescription() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Import from SQL").append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Target Connection: "); //$NON-NLS-1$
		final ConnectionManager connectionManager = ConnectionManager.getInstance();
		final Connection4 connection = (Connection4) connectionManager.findConnection(getConnectionId());
		sb.append(connection == null ? "<Connection not found>" : connection.getName()); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		// At most 10 units are listed. With 25 units, 10 are shown and then "total 25 sources".
		final List<ImportUnit> subList = importJob.getImportUnits()
				.subList(0, Math.min(10, importJob.getImportUnits().size()));
		for (final ImportUnit importUnit : subList) {
			sb.append("\n").append(importUnit.describe()); //$NON-NLS-1$
		}
		if (importJob.getImportUnits().size() > subList.size()) {
			sb.append("\n").append("And more (total " + importJob.getImportUnits().size() + " sources)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return sb.toString();
	}

	/**
	 * Returns null and logs an error when there are no units, and callers must allow for null.
	 */
	private UUID getConnectionId() {
		if (importJob.getImportUnits().isEmpty()) {
			Logger.error("No import units in SqlImportTask"); //$NON-NLS-1$
			return null;
		}
		return importJob.getImportUnits().get(0).getTarget().getConnectionId();
	}

	@Override
	public boolean usesDataMasking() {
		return true;
	}

	/**
	 * Returns true only when at least one unit's target has a masking unit, as judged by
	 * hasAnyMaskedUnit.
	 */
	@Override
	public boolean hasMaskedData() {
		return DataMaskingUtils.hasAnyMaskedUnit(
				importJob.getImportUnits().stream().map(ImportUnit::getTarget).map(ImportTarget::getMaskingUnit)
						.collect(Collectors.toList()));
	}

	@Override
	public AppState captureState() {
		return new SqlImportTaskAdapter(this);
	}

}
