/*
 * Shows the tutorial's browser again whenever the browser itself is resized, undoing the hide done
 * on the tab's resize.
 */
package t3.utils.dbops;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeShowListener extends ControlAdapter {

  final TutorialTab tutorial;

  ResizeShowListener(TutorialTab tutorial) {
    this.tutorial = tutorial;
  }

  @Override
  public void controlResized(ControlEvent e) {
    tutorial.browser.setVisible(true);
  }

}
