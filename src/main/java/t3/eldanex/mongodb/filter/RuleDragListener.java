package t3.eldanex.mongodb.filter;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragStringSource;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Drag source of a field rule row. Between dragStart and dragFinished, the owner's panel holds
 * this rule as its drag item.
 */
class RuleDragListener extends DragStringSource {
	
	final FieldRuleEditor owner;
	
	RuleDragListener(final FieldRuleEditor owner, final Supplier<FieldRuleEditor> generator) {
		super(generator);
		this.owner = owner;
	}
	
	@Override public void dragStart(DragSourceEvent event) {
		
		// Sort mode stays on for the whole drag, which keeps InputDropTarget from highlighting
		// controls. dragFinished turns it off again.
		owner.parentPanel.getCallbacks().setProjection(true);
		event.image = IconRegistry2.getIcon(GuiIcon.DragRule);
		owner.parentPanel.setDragItem(owner);
		// The source starts cleared, and drop targets set it as the pointer moves.
		owner.parentPanel.setDragSource((AbstractDropPanel) null);
		// Repaints so the panel shows the drag state just set.
		owner.parentPanel.refreshView();
	}
	
	@Override public void dragFinished(DragSourceEvent e) {
		// Resets everything dragStart set, whether or not the drop succeeded.
		owner.parentPanel.getCallbacks().setProjection(false);
		owner.parentPanel.setDragItem(null);
		owner.parentPanel.setDragSource((AbstractDropPanel) null);
		owner.parentPanel.refreshView();
	}
}
