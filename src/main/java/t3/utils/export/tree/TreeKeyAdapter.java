/*
 * Key listener that clears the panel's field tree selection on the escape key (code 27), then
 * refreshes the toolbar so it reflects the empty selection.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TreeKeyAdapter extends KeyAdapter {

   final FieldSelectionPanel panel;
   
   TreeKeyAdapter(FieldSelectionPanel panel){
      this.panel = panel;
   }
   
   @Override
   public void keyPressed(KeyEvent e) {
      if (e.keyCode == 27){
         panel.fieldTree.getTree().deselectAll();
         panel.refreshToolbar();
      }
   }
}
