/*
 * Handles selection of the comma-separated button on a JSON export options page. When the button
 * reads as selected, it sets commas between documents and turns off array output in the owner's
 * settings, then refreshes the owner's preview and runs its change action.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommaSeparatedSelectionListener extends SelectionAdapter {

 
  final JsonExportOptionsPage owner;

  CommaSeparatedSelectionListener(JsonExportOptionsPage owner) {
      this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
      // An event that leaves the button unselected changes nothing.
      if (owner.commaSeparatedButton.getSelection()) {
          owner.settings.setCommasBetweenDocuments(true);
          owner.settings.setExportAsArray(false);
          owner.refreshPreview();
          owner.changeAction.run();
      }
  }
}
