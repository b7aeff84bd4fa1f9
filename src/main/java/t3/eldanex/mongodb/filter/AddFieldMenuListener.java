/*
 * Mouse listener that reacts only to double-clicks, asking the sort container to add a new rule
 * built from an empty string; the panel is stored alongside the container.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class AddFieldMenuListener extends MouseAdapter
{
    final SortContainer container;
    final DropFieldPanel panel;

    AddFieldMenuListener(DropFieldPanel panel, SortContainer container)
    {
        this.panel = panel;
        this.container = container;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        container.addRule("");
    }
}
