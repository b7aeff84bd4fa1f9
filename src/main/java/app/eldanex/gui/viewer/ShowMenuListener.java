package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows a popup menu below a tool item.
 */
class ShowMenuListener extends SelectionAdapter
{
    /**
     * @param panel The panel's entry point.
     * @param szBtn Button on the UI which activates this action
     * @param popMenu Popup menu which will be displayed
     */
    ShowMenuListener(GridFsViewTab panel, ToolItem szBtn, ToolBar toolBar, Menu popMenu)
    {
        // The bar and item are both kept because item bounds are relative to the toolbar.
        this.panel = panel;
        this.toolItem = szBtn;
        this.toolBar = toolBar;
        this.menu = popMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        Rectangle rect = toolItem.getBounds();
        // Places the menu at the item's bottom-left corner, converted from toolbar to display
        // coordinates, since Menu.setLocation takes display coordinates.
        Point pt = new Point(rect.x, rect.y + rect.height);
        pt = toolBar.toDisplay(pt);
        menu.setLocation(pt.x, pt.y);
        menu.setVisible(true);
    }

    final GridFsViewTab panel;
    final ToolBar toolBar;
    final ToolItem toolItem;
    final Menu menu;
}
