package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Any mouse button's double-click hides the preview. No button check is made.
 */
class PreviewPanelHideListener extends MouseAdapter {

  final JsonImportTab tab;

  PreviewPanelHideListener(JsonImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    // A double-click hides the preview. HeaderShowPreviewListener shows it again.
    tab.hidePreview();
  }
}
