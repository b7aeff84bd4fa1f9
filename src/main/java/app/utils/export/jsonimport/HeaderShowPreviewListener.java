/*
 * Shows the JSON import tab's preview again when the user double-clicks the header.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HeaderShowPreviewListener extends MouseAdapter {

  final JsonImportTab tab;

  HeaderShowPreviewListener(JsonImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    tab.showPreview();
  }
}
