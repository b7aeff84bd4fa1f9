package app.task2;

import java.util.Map;

import app.eldanex.gui.OpenTabManager;
import app.task.ui.TaskType;
import app.utils.export.ImportJob;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Task that imports CSV data through an ImportJob.
 */
public final class CsvImportTask extends FileImportTask {

	public CsvImportTask(final String name, final ImportJob importJob) {
		super(name, importJob, "CSV");
	}

	protected CsvImportTask(final Map map) {
		super(map, "CSV");
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.CSV_IMPORT;
	}

	/**
	 * Opens the CSV import tab for this task in the given context; the job itself runs through
	 * execute.
	 */
	@Override
	public void run(final ExecutionContext executionContext) {
		OpenTabManager.getInstance().openCsvImport(executionContext, this);
	}

	@Override
	public Task copyTask() {
		// The copy gets a new job id, so it does not share identity with the original job.
		return new CsvImportTask(getName(), getImportJob().copyWithNewJobId());
	}

	@Override
	public CsvImportTask copy() {
		// The cast holds only if super.copy() returns an instance of this class; otherwise it
		// throws ClassCastException.
		return (CsvImportTask) super.copy();
	}

	@Override
	public AppState captureState() {
		return new CsvImportTaskAdapter(this);
	}

}
