/*
 * Double-clicking the watched widget has the sort container append a new ascending sort field with
 * an empty name and focus that field's name for editing.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ChangeTypeMenuListener extends MouseAdapter { 

		  final SortContainer container;
		  final DropFieldPanel panel;

		  ChangeTypeMenuListener(DropFieldPanel panel, SortContainer container) { 
		    this.panel = panel;
		    this.container = container;
		  }
		 
		  @Override
		  public void mouseDoubleClick(MouseEvent arg0) {
		    container.addRule("");
		  }
		  
		}
