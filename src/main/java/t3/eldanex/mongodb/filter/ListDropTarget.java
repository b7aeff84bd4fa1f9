/*
 * Drop listener for the sort container itself. It decides which row a drag over the list targets
 * and records a container token.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DropListenerBase;
import t3.utils.widgets.SwtUtils;

class ListDropTarget extends DropListenerBase {
	
	final SortContainer owner;
	ListDropTarget(final SortContainer owner, final Consumer action) {
		super(action);
		this.owner = owner;
	}
	
	@Override public void dragEnter(final DropTargetEvent arg0) {
		// With no rows, only a redraw happens; no target or token is set.
		if (owner.items.isEmpty()) {
			owner.redraw();
			return;
		}
		// If the drag point lies above the first row's display origin, that row becomes both
		// target and source. Otherwise the current drag source, if not disposed, becomes the
		// target.
		if (((UndoMenuListener) owner.items.get(0)).toDisplay(0, 0).y > arg0.y) {
			owner.dropTarget = (UndoMenuListener) owner.items.get(0);
			owner.dragSource = owner.dropTarget;
			owner.dragTokens.add(owner);
			owner.redraw();
		}
		else if (!SwtUtils.isWidgetDisposedOrNull(owner.dragSource)) {
			owner.dropTarget = owner.dragSource;
			owner.dragTokens.add(owner);
			owner.redraw();
		}
	}
	
	@Override public void dragLeave(final DropTargetEvent event) {
		
		// The target is handed back as drag source only when this container's token was consumed.
		if (!owner.consumeToken(owner)) return;
		owner.dragSource = owner.dropTarget;
		owner.dropTarget = null;
		owner.redraw();
	}
}
