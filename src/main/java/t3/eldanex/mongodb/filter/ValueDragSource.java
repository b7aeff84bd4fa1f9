/*
 * Drag source for a projection field row. Starting a drag puts the context's callbacks into
 * projection mode, sets the drag-rule icon and highlights the row. Finishing leaves projection
 * mode and removes the highlight.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragStringSource;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ValueDragSource extends DragStringSource {

	final ProjectionFieldEditor owner;
	
	ValueDragSource(final ProjectionFieldEditor owner, final Supplier<ProjectionFieldEditor> generator) {
		super(generator);
		this.owner = owner;
	}
	
	@Override public void dragStart(DragSourceEvent event) {
		
		owner.context.getCallbacks().setProjection(true);
		event.image = IconRegistry2.getIcon(GuiIcon.DragRule);
		owner.context.setHighlighted(owner);
		// The dragged panel is cleared both at start and at finish, so only the highlight marks
		// the moving row.
		owner.context.setDragged((BasePanel) null);
		owner.context.redraw();
	}
	
	@Override public void dragFinished(DragSourceEvent arg0) {
		owner.context.getCallbacks().setProjection(false);
		owner.context.setHighlighted(null);
		owner.context.setDragged((BasePanel) null);
		owner.context.redraw();
	}
}
