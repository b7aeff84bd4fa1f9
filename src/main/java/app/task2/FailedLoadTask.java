package app.task2;

import java.nio.file.Path;
import java.util.Map;

import app.model.Displayable;
import app.task.ui.TaskType;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * Placeholder for a task file that failed to load; it is always invalid and never runs, and it
 * keeps the file path for display.
 */
public final class FailedLoadTask extends Task
{
	private Path path;

	private static final String FAILED_TASK_TYPE = "InvalidTask";

	public FailedLoadTask(String name, Path path)
	{
		super(name);
		this.path = path;
	}

	@Override
	public Task copy()
	{
		// Returns null, so callers that copy tasks must handle it.
		return null;
	}

	@Override
	public TaskType getTaskType()
	{
		return TaskType.FAILED_TO_LOAD;
	}

	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public boolean isExecutable()
	{
		return false;
	}

	@Override
	public void dispatchEvent(ExecutionContext executionContext)
	{

	}

	@Override
	public void executeJob(boolean isScheduled)
	{

	}

	@Override
	protected Map toMap()
	{
		// Returns null, so this task produces no saved map.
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
	public AppState createEditor()
	{
		return new InvalidTaskWrapper(this);
	}

	@Override
	public Task getParent()
	{
		return getRoot();
	}

	@Override
	public Displayable getTypeKey()
	{
		return getTaskType();
	}
}
