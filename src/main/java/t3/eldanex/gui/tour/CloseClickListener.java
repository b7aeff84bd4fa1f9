/*
 * Runs the tour window's close action when a mouse release lands on its close image.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.widgets.SwtUtils;

class CloseClickListener extends MouseAdapter {
  final FeatureTourWindow tour;

  CloseClickListener(FeatureTourWindow tour) {
    this.tour = tour;
  }

  @Override
  public void mouseUp(MouseEvent e) {
    int closeImageY = SwtUtils.scaleY(10);
    // The hit box spans from closeButtonX across the fixed image width, with its top at a scaled
    // 10 pixels; both edges count as hits.
    if (e.x >= tour.closeButtonX && e.x <= tour.closeButtonX + FeatureTourWindow.closeImageWidth && e.y >= closeImageY && e.y <= closeImageY + FeatureTourWindow.closeImageHeight) {
      tour.onClose.run();
    }
  }
}
