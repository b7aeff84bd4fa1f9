/*
 * Fixed tree node named "Local resources" with type LOCALRESOURCESNODE; isFolder2 and isComposite
 * are both true. Run and execute do nothing, and copyTask, getDescription and captureState return
 * null.
 */
package app.task2;

import java.util.Map;

import app.model.Displayable;
import app.task.ui.TaskType;
import app.utils.state.AppState;
import t3.utils.dock.tabs.ExecutionContext;

public final class LocalResourcesNode extends Task {

	public LocalResourcesNode() {
		super("Local resources");
	}

	/**
	 * Unlike the no-argument constructor, this one restores whatever name the base Task map
	 * constructor reads.
	 */
	protected LocalResourcesNode(Map data) {
		super(data);
	}

	@Override
	public boolean isFolder2() {
		return true;
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	@Override
	public Task copyTask() {
		return null;
	}

	@Override
	public void run(ExecutionContext context) {
		//No op
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.LOCALRESOURCESNODE;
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
