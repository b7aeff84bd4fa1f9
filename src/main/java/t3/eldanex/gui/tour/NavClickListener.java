/*
 * Turns mouse releases on the navigation area into tour navigation using only the x coordinate.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class NavClickListener extends MouseAdapter {
  final FeatureTourWindow tour;

  NavClickListener(FeatureTourWindow tour) {
    this.tour = tour;
  }

  @Override
  public void mouseUp(MouseEvent e) {
    // With a back button, clicks at or left of backButtonWidth go back, and clicks within the next
    // button's span, edges included, go forward.
    if (tour.hasBackButton()) {
      // left button
      if (e.x <= tour.backButtonWidth) {
        tour.previousStep();
      }
      // forward button
      else if (e.x >= tour.nextButtonX && e.x <= tour.nextButtonX + tour.nextButtonWidth) {
        tour.nextStep();
      }
    }
    // forward button only
    else {
      // Without a back button, the next button starts at x 0; on the final step, a click strictly
      // inside the learn-more span runs onComplete.
      if (e.x < tour.nextButtonWidth) {
        tour.nextStep();
      }
      else if (tour.isFinalStep()) {
        if (e.x > tour.learnMoreX && e.x < tour.learnMoreX + tour.learnMoreWidth) {
          tour.onComplete.run();
        }
      }
    }
  }
}
