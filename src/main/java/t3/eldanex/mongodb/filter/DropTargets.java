/*
 * Attaches a text drop target to a control and routes drops to an InputDropTarget for the given
 * FieldRuleEditor, handing it the control and the colors the control had at install time.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

public class DropTargets {

	public static void install(Control control, FieldRuleEditor editor) {
		Color bcolor = control.getBackground();
		Color fcolor = control.getForeground();
		DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_DEFAULT | DND.DROP_COPY);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new InputDropTarget(editor, control, bcolor, fcolor));
	}

}
