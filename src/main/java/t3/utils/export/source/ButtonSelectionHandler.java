/*
 * Forwards a selection event from an option's radio button to every listener registered on the
 * owning RadioOption. Each listener receives that option, so a button click and a label click
 * reach the same listeners.
 */
package t3.utils.export.source;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionHandler extends SelectionAdapter {
   final RadioOption owner;

   ButtonSelectionHandler(RadioOption owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      for (Consumer<RadioOption> listener : this.owner.selectionListeners) {
         listener.accept(this.owner);
      }

   }
}
