package app.task2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drops dragged tasks of the same tree: onto a folder moves them into it, onto the root moves them
 * to the top level, before or after a task reorders them around it.
 */
class TaskDropTarget extends ViewerDropAdapter {
	final TaskTreePanel panel;

	TaskDropTarget(TaskTreePanel panel, TreeViewer viewer) {
		super(viewer);
		this.panel = panel;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// Drops on empty space have no Task target and are refused.
		return target instanceof Task && TextTransfer.getInstance().isSupportedType(transferType);
	}

	@Override
	public boolean performDrop(Object data) {
		Task target = (Task) getCurrentTarget();
		List<Task> tasks = new ArrayList<>();
		for (String id : ((String) data).split("\n")) {
			// A line that is not a UUID makes fromString throw IllegalArgumentException; ids with
			// no task are skipped.
			Task task = TaskManager.getInstance().getTaskByUuid(UUID.fromString(id.trim()));
			// The target is left out, so it is never moved relative to itself.
			if (task != null && !task.equals(target)) {
				tasks.add(task);
			}
		}
		if (target == null || tasks.isEmpty()) {
			return false;
		}
		boolean onto = getCurrentLocation() == LOCATION_ON;
		if (target.isFolder2()) {
			// An isFolder2 target sends the items to the top level (null parent), wherever on it
			// they land.
			panel.moveItems(null, tasks);
		} else if (target.isFolder() && onto) {
			panel.moveItems(target.getLocalId(), tasks);
		} else {
			// Reached for a non-folder task, or for a drop beside a folder; a drop onto a task
			// counts as after it.
			panel.reorderItems(target, tasks, getCurrentLocation() == LOCATION_AFTER || onto);
		}
		return true;
	}
}
