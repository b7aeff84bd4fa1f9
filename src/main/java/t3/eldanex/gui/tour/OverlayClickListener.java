/*
 * Any mouse press on the highlight overlay runs its close action, whatever the position or button.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OverlayClickListener extends MouseAdapter {
  final DismissableWindow overlay;

  OverlayClickListener(DismissableWindow overlay) {
    this.overlay = overlay;
  }

  @Override
  public void mouseDown(MouseEvent mouseEvent) {
    overlay.closeAction.run();
  }
}
