/*
 * Mouse listener for a logical group panel: a double-click asks that panel's parent panel to add a
 * new entry through addNew.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ArgContext extends MouseAdapter
{
    final LogicalGroupPanel panel;

    ArgContext(LogicalGroupPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        panel.parentPanel.addNew();
    }
}
