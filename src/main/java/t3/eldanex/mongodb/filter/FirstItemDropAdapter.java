/*
 * Handles drags over the area at the top of a ConditionGroup. Entering makes the group's first row
 * the drop row, remembers it as the last one and marks the area hovered. Leaving clears the drop
 * row only if the area was still registered as hovered. With no rows, entering does nothing.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DropListenerBase;

class FirstItemDropAdapter extends DropListenerBase {

	final ConditionGroup owner;

	FirstItemDropAdapter(ConditionGroup group, Consumer consumer) {
		super(consumer);
		owner = group;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		if (owner.rows.isEmpty()) {
			return;
		}
		owner.dropRow = owner.rows.get(0);
		owner.lastDropRow = owner.dropRow;
		owner.hoveredAreas.add(owner.firstRowDropArea);
		owner.updateDropMarker();
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		if (!owner.removeHoveredArea(owner.firstRowDropArea))
			return;
		owner.dropRow = null;
		owner.updateDropMarker();
	}

}
