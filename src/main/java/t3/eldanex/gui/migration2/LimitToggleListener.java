/*
 * Makes the result limit field editable only while the checkbox is ticked, reads the field with
 * bounds 0 and 999, then refreshes the whole tab.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.verify.TextIntHelper;

class LimitToggleListener extends SelectionAdapter {
   final MigrationTab dialog;

   LimitToggleListener( MigrationTab dialog ) {
      this.dialog = dialog;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      dialog.limitText.setEnabled(dialog.limitCheckbox.getSelection());
      TextIntHelper.readClampedInt(dialog.limitText, 0, 999);
      dialog.refreshAll();
   }
}
