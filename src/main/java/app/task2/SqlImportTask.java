package app.task2;

import java.util.Map;

import app.eldanex.gui.OpenTabManager;
import app.task.ui.TaskType;
import app.utils.export.ImportJob;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Task that imports SQL data through an ImportJob.
 */
public final class SqlImportTask extends FileImportTask {

	public SqlImportTask(final String name, final ImportJob importJob) {
		// "Sql" makes version 1 units "SqlImportUnit"; the description shows it upper-cased as
		// "SQL".
		super(name, importJob, "Sql");
	}

	protected SqlImportTask(final Map map) {
		super(map, "Sql");
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.SQL_IMPORT;
	}

	@Override
	public void run(final ExecutionContext executionContext) {
		OpenTabManager.getInstance().openSqlImport(executionContext, this);
	}

	/**
	 * Builds a new task from the name and a job copy, rather than going through copy().
	 */
	@Override
	public Task copyTask() {
		// The copy gets a new job id, so it does not share identity with the original job.
		return new SqlImportTask(getName(), getImportJob().copyWithNewJobId());
	}

	@Override
	public SqlImportTask copy() {
		// The cast holds only if super.copy() returns an instance of this class; otherwise it
		// throws ClassCastException.
		return (SqlImportTask) super.copy();
	}

	@Override
	public AppState captureState() {
		return new SqlImportTaskAdapter(this);
	}

}
