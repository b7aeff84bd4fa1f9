/*
 * Asks the tour window to fit itself to its content each time the control this listener watches is
 * resized.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class TourLayoutResizeListener extends ControlAdapter {
  final FeatureTourWindow tour;

  TourLayoutResizeListener(FeatureTourWindow tour) {
    this.tour = tour;
  }

  @Override
  public void controlResized(ControlEvent e) {
    tour.resizeToContent();
  }
}
