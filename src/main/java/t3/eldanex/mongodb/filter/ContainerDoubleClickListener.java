/*
 * Mouse listener that responds to a double click by calling addNew on the parentPanel of its
 * LogicalGroupPanel; the event is ignored.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ContainerDoubleClickListener extends MouseAdapter {
	
	final LogicalGroupPanel owner;
	
	ContainerDoubleClickListener(final LogicalGroupPanel owner) {
		this.owner = owner;
	}
	
	@Override public void mouseDoubleClick(MouseEvent e) {
		owner.parentPanel.addNew();
	}
}
