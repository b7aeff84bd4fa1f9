/*
 * Relays each focus-gained event on a combo field to the field's owner through fireOverallFocus,
 * so that the owner hears about focus reaching that field.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedAdapter extends FocusAdapter {
   final CollationOptionsComposite controller;
   final ComboField control;

   FocusGainedAdapter(ComboField control, CollationOptionsComposite controllerComposite) {
      this.control = control;
      this.controller = controllerComposite;
   }

   @Override
   public void focusGained(FocusEvent event) {
      this.control.owner.fireOverallFocus();
   }
}
