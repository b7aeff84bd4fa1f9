/*
 * On a mouse double-click, asks the owner's context to add an included field with an empty name.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ClearOnDoubleClickListener extends MouseAdapter {
	final ConditionEditor owner;
	ClearOnDoubleClickListener(ConditionEditor owner) { this.owner = owner; }

	@Override
	public void mouseDoubleClick(MouseEvent event) { owner.context.addIncludedField(""); }
}
