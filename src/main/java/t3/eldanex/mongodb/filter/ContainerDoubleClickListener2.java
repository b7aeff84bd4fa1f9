/*
 * Mouse listener whose double click calls addNew on its LogicalGroupPanel's parentPanel; the
 * event's position and button are not read.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ContainerDoubleClickListener2 extends MouseAdapter {
	
	final LogicalGroupPanel owner;
	
	ContainerDoubleClickListener2(final LogicalGroupPanel owner) {
		this.owner = owner;
	}
	
	@Override public void mouseDoubleClick(MouseEvent event) {
		owner.parentPanel.addNew();
	}
}
