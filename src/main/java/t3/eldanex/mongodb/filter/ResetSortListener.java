/*
 * Double-clicking the watched widget empties the owner's parent panel. It then calls that panel's
 * change handler so the cleared content is processed.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ResetSortListener extends MouseAdapter {
				final LogicalGroupPanel owner;
				ResetSortListener(LogicalGroupPanel owner) {
					super();
					this.owner = owner;
				}

				@Override  
				public void mouseDoubleClick(MouseEvent arg0) {
					// Double-clicking clears every condition of the owning group.
					owner.parentPanel.clear();
					owner.parentPanel.onChanged();
				}
			}
