/*
 * Button listener that adds a new condition to its MappingPanel each time the widget is selected.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter {
   final MappingPanel panel;

   SelectionHandler( MappingPanel panel ) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      panel.addCondition();
   }
}
