/*
 * Selecting the close control first disposes the projection field editor and then removes its row
 * from the editor's context.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PopupCloseListener extends SelectionAdapter {  

				final ProjectionFieldEditor popup; 

				PopupCloseListener(ProjectionFieldEditor popup) {
					super();
					this.popup = popup;
				}
				@Override  
				public void widgetSelected(SelectionEvent arg0) {
					popup.dispose(); 
					popup.context.removeRow(popup);
				}

			}
