/*
 * Drag source for a condition row, pairing dragStart and dragFinished so the parent panel's drag
 * fields are set for the drag and cleared afterwards.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragStringSource;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

/**
 * Listens for drag events on a row.
 * Sets the drag state on the row's panel and gives a custom image.
 */
class RowDragListener extends DragStringSource {
	final ConditionGroup row;
	RowDragListener(ConditionGroup row, Supplier supplier) { super(supplier); this.row = row; }

	@Override
	public void dragStart(DragSourceEvent event) {
		// Returns early when the parent panel is null or disposed, so such a row changes no drag
		// state.
		if (SwtUtils.isWidgetDisposedOrNull(row.parentPanel)) return;
		row.callbacks.setProjection(true);
		event.image = IconRegistry2.getIcon(GuiIcon.DragRule);
		row.parentPanel.draggedRow = row;
		row.parentPanel.dropRow = null;
		row.parentPanel.updateDragState();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		if (SwtUtils.isWidgetDisposedOrNull(row.parentPanel)) return;
		// Mirrors dragStart: projection flag off and both drag fields cleared before
		// updateDragState, so the panel is updated with no drag in progress.
		row.callbacks.setProjection(false);
		row.parentPanel.draggedRow = null;
		row.parentPanel.dropRow = null;
		row.parentPanel.updateDragState();
	}
}
