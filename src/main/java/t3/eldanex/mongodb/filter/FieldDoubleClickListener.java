/*
 * On a double click, asks the condition editor's context to add an included field, passing an
 * empty string.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FieldDoubleClickListener extends MouseAdapter {
	
	final ConditionEditor owner;
	
	FieldDoubleClickListener(final ConditionEditor owner) {
		this.owner = owner;
	}
	
	@Override public void mouseDoubleClick(MouseEvent e) {
		owner.context.addIncludedField("");
	}
}
