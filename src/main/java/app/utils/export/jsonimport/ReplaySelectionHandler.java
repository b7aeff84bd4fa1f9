/*
 * Escape checkbox handler for a CSV import tab.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReplaySelectionHandler extends SelectionAdapter {

   final CsvImportTab owner;

   ReplaySelectionHandler(CsvImportTab owner)
   {
      this.owner = owner;
   }

   /**
    * Copies the checkbox state into the CSV options before refreshing the preview, so the preview
    * reflects it, then marks the tab dirty.
    */
   @Override
   public void widgetSelected(SelectionEvent event) {
      owner.csvOptions.escapeControlChars = owner.escapeCheckbox.getSelection();
      owner.refreshOutputPreview();
      owner.markDirty();
   }
}
