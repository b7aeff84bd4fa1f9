/*
 * Calls resizeToContent on the tour window whenever the control this listener is added to changes
 * size.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class TourWindowResizeListener extends ControlAdapter {
  final FeatureTourWindow tour;

  TourWindowResizeListener(FeatureTourWindow tour) {
    this.tour = tour;
  }

  @Override
  public void controlResized(ControlEvent e) {
    tour.resizeToContent();
  }
}
