/*
 * Listens to a control's move and resize events and asks the shared IntelliShell tour singleton to
 * refresh its current step. It passes false for a move and true for a resize.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.IntelliShellTour;

class LayoutStateListener implements ControlListener
{
    final IntelliShellTab host;

    LayoutStateListener(IntelliShellTab host)
    {
        this.host = host;
    }

    @Override
    public void controlMoved(ControlEvent e)
    {
        IntelliShellTour.getInstance().refreshStep(false);
    }

    @Override
    public void controlResized(ControlEvent e)
    {
        IntelliShellTour.getInstance().refreshStep(true);
    }
}
