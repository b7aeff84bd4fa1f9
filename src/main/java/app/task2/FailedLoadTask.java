/*
 * Represents a saved task file that could not be loaded. It keeps the file's path, reports the
 * FAILED_TO_LOAD type, has no available connections and cannot run; its run and execute do
 * nothing, and copyTask, toMap and getRoot return null.
 */
package app.task2;

import java.nio.file.Path;
import java.util.Map;

import app.model.Displayable;
import app.task.ui.TaskType;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

public final class FailedLoadTask extends Task
{
	/**
	 * The file the load failed on, as passed to the constructor.
	 */
	private Path path;

	private static final String FAILED_TASK_TYPE = "InvalidTask";

	public FailedLoadTask(String name, Path path)
	{
		super(name);
		this.path = path;
	}

	@Override
	public Task copyTask()
	{
		return null;
	}

	@Override
	public TaskType getTaskType()
	{
		return TaskType.FAILED_TO_LOAD;
	}

	@Override
	public boolean hasAvailableConnections()
	{
		return false;
	}

	@Override
	public boolean canRun()
	{
		// false, so code that checks canRun never executes this task.
		return false;
	}

	@Override
	public void run(ExecutionContext executionContext)
	{

	}

	@Override
	public void execute(boolean isScheduled)
	{

	}

	@Override
	protected Map toMap()
	{
		return null;
	}

	public FailedLoadTask getRoot()
	{
		return null;
	}

	@Override
	public String getDescription()
	{
		return "The task could not be loaded.";
	}

	public Path getPath()
	{
		return path;
	}


	@Override
	public AppState captureState()
	{
		// Saved application state wraps this task in an InvalidTaskWrapper.
		return new InvalidTaskWrapper(this);
	}

	@Override
	public Task copy()
	{
		return getRoot();
	}

	@Override
	public Displayable getTypeInfo()
	{
		return getTaskType();
	}
}
