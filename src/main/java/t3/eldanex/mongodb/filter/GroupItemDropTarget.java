/*
 * Drop listener for a sort field row. Entering makes the row the container's drop target and
 * pushes a drag token for it. Leaving clears the target only when that token is consumed. A drop
 * runs the base action and then clears the target.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DropListenerBase;

class GroupItemDropTarget extends DropListenerBase {
	
	final SortFieldRow owner;
	GroupItemDropTarget(final SortFieldRow owner, final Consumer action) {
		super(action);
		this.owner = owner;
	}
	
	@Override public void dragEnter(final DropTargetEvent arg0) {
		owner.container.setDropTarget(owner);
		owner.container.setDragSource(owner.container.getDropTarget());
		owner.container.pushDragToken(owner);
		owner.container.redraw();
	}
	
	@Override public void dragLeave(final DropTargetEvent event) {
		// When consumeToken(owner) returns false, the container's target and source are left
		// unchanged.
		if (!owner.container.consumeToken(owner)) return;
		owner.container.setDropTarget(null);
		owner.container.setDragSource((UndoMenuListener) owner);
		owner.container.redraw();
	}
	
	@Override public void onDrop(final Object value) {
		super.onDrop(value);
		owner.container.setDropTarget(null);
		owner.container.redraw();
	}
}
