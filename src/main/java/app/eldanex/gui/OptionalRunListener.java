/*
 * Calls the owner's scanMethodAction on each widget selection, and does nothing while that action
 * is null.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that runs the configured action, if any.
 */
class OptionalRunListener extends SelectionAdapter {
   final DragAndDropComposite owner;

   OptionalRunListener(DragAndDropComposite owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The action is read from the owner at every event, so a later change to it takes effect.
      if (owner.scanMethodAction != null) {
         owner.scanMethodAction.run();
      }
   }

}
