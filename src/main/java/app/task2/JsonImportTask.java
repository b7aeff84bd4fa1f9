/*
 * Specialises FileImportTask for JSON by passing the "JSON" tag to both superclass constructors.
 * Running the task only registers it with OpenTabManager for the given context. copyTask builds a
 * new task with the same name and the import job's copyWithNewJobId result, and captureState wraps
 * the task in a JsonImportTaskWrapper.
 */
package app.task2;

import java.util.Map;

import app.eldanex.gui.OpenTabManager;
import app.task.ui.TaskType;
import app.utils.export.ImportJob;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Task that imports JSON data through an ImportJob.
 */
public final class JsonImportTask extends FileImportTask {

	public JsonImportTask(final String name, final ImportJob importJob) {
		super(name, importJob, "JSON");
	}

	protected JsonImportTask(final Map map) {
		super(map, "JSON");
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.JSON_IMPORT;
	}

	@Override
	public void run(final ExecutionContext executionContext) {
		OpenTabManager.getInstance().register(executionContext, this);
	}

	@Override
	public Task copyTask() {
		return new JsonImportTask(getName(), getImportJob().copyWithNewJobId());
	}

	@Override
	public JsonImportTask copy() {
		// The cast relies on super.copy() returning a JsonImportTask; any other type would throw
		// ClassCastException here.
		return (JsonImportTask) super.copy();
	}

	@Override
	public AppState captureState() {
		return new JsonImportTaskWrapper(this);
	}

}
