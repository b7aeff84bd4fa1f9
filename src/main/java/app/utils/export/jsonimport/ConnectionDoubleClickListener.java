/*
 * Collapses the CSV import tab's output preview when the user double-clicks.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ConnectionDoubleClickListener extends MouseAdapter {

  final CsvImportTab tab;

  ConnectionDoubleClickListener(CsvImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    tab.collapseOutputPreview();
  }
}
