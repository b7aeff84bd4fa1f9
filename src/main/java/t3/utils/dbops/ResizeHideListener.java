/*
 * Hides the tutorial's browser each time the control it listens to is resized; on Windows,
 * TutorialTab attaches it to the tab.
 */
package t3.utils.dbops;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ResizeHideListener extends ControlAdapter {

  final TutorialTab tutorial;

  ResizeHideListener(TutorialTab tutorial) {
    this.tutorial = tutorial;
  }

  @Override
  public void controlResized(ControlEvent e) {
    tutorial.browser.setVisible(false);
  }

}
