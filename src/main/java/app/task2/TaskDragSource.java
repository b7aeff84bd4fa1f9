package app.task2;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags the selected tasks and folders of a task tree (never the root node); the data is their
 * ids, one per line.
 */
class TaskDragSource implements DragSourceListener {
	final TaskTreePanel panel;

	TaskDragSource(TaskTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		List<Task> selection = panel.getSelectedItems();
		// No drag starts with an empty selection, or when isFolder2 holds for any selected item.
		event.doit = !selection.isEmpty() && selection.stream().noneMatch(Task::isFolder2);
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			List<Task> selection = panel.getSelectedItems();
			// Ids are joined by "\n", and TaskDropTarget splits the dropped text on the same
			// separator.
			event.data = selection.stream().map(task -> task.getLocalId().toString()).collect(Collectors.joining("\n"));
		}
	}

	/**
	 * Nothing to clean up here; the moving is done by the drop target.
	 */
	@Override
	public void dragFinished(DragSourceEvent event) {
	}
}
