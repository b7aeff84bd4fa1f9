/*
 * Mouse listener that responds to a double click by calling addIncludedField on its
 * ConditionEditor's context with an empty string.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FieldDoubleClickListener2 extends MouseAdapter {
	
	final ConditionEditor owner;
	
	FieldDoubleClickListener2(final ConditionEditor owner) {
		this.owner = owner;
	}
	
	@Override public void mouseDoubleClick(MouseEvent arg0) {
		owner.context.addIncludedField("");
	}
}
