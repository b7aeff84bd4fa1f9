/*
 * Task tree node that acts as a folder: isFolder is true and the type is FOLDER. Run and execute
 * do nothing, and copyTask, getDescription and captureState return null. Callers must check for a
 * folder before they copy, describe or capture a task.
 */
package app.task2;

import java.util.Map;

import app.model.Displayable;
import app.task.ui.TaskType;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

public class FolderTreeNode extends Task {

	protected FolderTreeNode(String name) {
		super(name);
	}

	protected FolderTreeNode(Map data) {
		super(data);
	}

	@Override
	public Task copyTask() {
		return null;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public void run(ExecutionContext context) {
		// No default behavior
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.FOLDER;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public AppState captureState() {
		return null;
	}

	@Override
	public void execute(boolean interactive) {

	}

	@Override
	public Displayable getTypeInfo() {
		return getTaskType();
	}
}
