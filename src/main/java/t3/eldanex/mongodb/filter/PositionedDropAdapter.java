/*
 * Handles drags over a ConditionGroup's row list, choosing which row the drop marker sits on. With
 * no rows, it only refreshes the marker.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DropListenerBase;
import t3.utils.widgets.SwtUtils;

class PositionedDropAdapter extends DropListenerBase {

	final ConditionGroup owner;

	PositionedDropAdapter(ConditionGroup group, Consumer consumer) {
		super(consumer);
		owner = group;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		if (owner.rows.isEmpty()) {
			owner.updateDropMarker();
			return;
		}
		// Both y values are display coordinates. A pointer above the first row's top edge targets
		// the first row; otherwise the last remembered row is reused if it still exists, and
		// nothing is marked if it is gone.
		if (owner.rows.get(0).toDisplay(0, 0).y > event.y) {
			owner.dropRow = owner.rows.get(0);
			owner.lastDropRow = owner.dropRow;
			owner.hoveredAreas.add(owner.rowListDropArea);
			owner.updateDropMarker();
		} else if (!SwtUtils.isWidgetDisposedOrNull(owner.lastDropRow)) {
			owner.dropRow = owner.lastDropRow;
			owner.hoveredAreas.add(owner.rowListDropArea);
			owner.updateDropMarker();
		}
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		if (!owner.removeHoveredArea(owner.rowListDropArea))
			return;
		// Keeps the current row so that re-entering below the first row restores it.
		owner.lastDropRow = owner.dropRow;
		owner.dropRow = null;
		owner.updateDropMarker();
	}

}
