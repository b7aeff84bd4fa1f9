package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TableDoubleClickListener extends MouseAdapter {

  final JsonImportTab tab;

  TableDoubleClickListener(JsonImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    // A double-click hides the preview. HeaderShowPreviewListener shows it again.
    tab.hidePreview();
  }
}
