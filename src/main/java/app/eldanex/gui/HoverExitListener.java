/*
 * Mouse-track handler that disposes a Tooltip once the pointer leaves for somewhere outside the
 * tooltip's own widgets.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class HoverExitListener extends MouseTrackAdapter
{
  HoverExitListener(Tooltip tooltip)
  {
    owner = tooltip;
  }
  
  @Override
  public void mouseExit(MouseEvent e)
  {
    Display display = Display.getCurrent();
    Control control = display.getCursorControl();
    // Moving between the popup shell, the label and the link keeps the tooltip open. Leaving for
    // any other control, or for no control at all, closes it.
    if (
      control != owner.popupShell &&
      control != owner.textLabel &&
      control != owner.learnMoreLink)
    {
      // asyncExec delays the disposal until after the current mouse event has been handled.
      Display.getCurrent().asyncExec(()->owner.dispose());
    }
  }
  
  final Tooltip owner;
}
