/*
 * Mouse listener that runs one action on every mouse-down and again on double click, so a double
 * click runs it more than once.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunnableMouseAdapter extends MouseAdapter
{
    final Runnable action;

    RunnableMouseAdapter(Runnable action)
    {
        this.action = action;
    }

    @Override
    public void mouseDoubleClick(MouseEvent evt)
    {
        action.run();
    }

    @Override
    public void mouseDown(MouseEvent event)
    {
        action.run();
    }
}
