/*
 * Handles drag-and-drop onto a ConditionEditor through its shared context. Entering and leaving
 * mark it as the drop target and count nested enters. A drop turns the registered drag payload
 * into changes in the context and then resets the target and the count.
 */
package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

import app.utils.DragDataRegistry;
import app.utils.document.DocumentField;

/**
 * Drops on the blank row of a projection editor: fields dragged from the schema become included
 * projection fields, and a dragged projection row moves to the end.
 */
class MigrationContext extends DropTargetAdapter {

	final ConditionEditor owner;

	MigrationContext(ConditionEditor owner) {
		this.owner = owner;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		owner.context.setDropTarget(owner);
		owner.context.pushDragEnter(owner);
		owner.context.redraw();
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		// When popDragEnter returns false, the drop target and the highlight stay as they are.
		if (!owner.context.popDragEnter(owner)) {
			return;
		}
		owner.context.setDropTarget(null);
		owner.context.setDragged(owner);
		owner.context.redraw();
	}

	@Override
	public void drop(DropTargetEvent event) {
		// The dropped text is a key passed to DragDataRegistry.take, and the branch depends on the
		// type of the object it returns; any other payload changes nothing beyond the reset below.
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {
			Object value = DragDataRegistry.take((String) event.data);
			if (value instanceof List<?>) {
				for (Object element : (List<?>) value) {
					if (element instanceof DocumentField) {
						owner.context.addIncludedField(((DocumentField) element).getPath());
					}
				}
			} else if (value instanceof ProjectionFieldEditor) {
				// The row is placed relative to the drop target, so the owner is set as the target
				// just before dropRowAboveTarget.
				owner.context.setDropTarget(owner);
				owner.context.dropRowAboveTarget((ProjectionFieldEditor) value);
			}
		}
		// Runs after every drop, whatever the payload, so neither the target nor the enter count
		// outlives the drag.
		owner.context.setDropTarget(null);
		owner.context.clearDragEnter();
		owner.context.redraw();
	}
}
