/*
 * Makes a press of mouse button 1 on an option's description label notify the owning RadioOption's
 * selection listeners, just as selecting its radio button does.
 */
package t3.utils.export.source;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class LabelMouseHandler extends MouseAdapter {
   final RadioOption owner;

   LabelMouseHandler(RadioOption option) {
      this.owner = option;
   }

   public void mouseDown(MouseEvent e) {
      if (e.button == 1) {
         for (Consumer<RadioOption> listener : this.owner.selectionListeners) {
            listener.accept(this.owner);
         }

      }
   }
}
