package app.task.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class DropdownSelectionListener extends SelectionAdapter {
    /* Gives access to the toolbar's runner, save item and save menu */
    final TaskToolBar toolBar;

    DropdownSelectionListener(TaskToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Clicking the button body saves; clicking the arrow opens the save menu.
        if (event.detail != SWT.ARROW) {
            toolBar.runner.save(true);
        } else {
            /* Determine placement and show menu on click */
            Rectangle r = toolBar.saveItem.getBounds();
            // Places the menu at the item's bottom-left corner, converted to display coordinates.
            Point pt = new Point(r.x, r.y + r.height);
            pt = toolBar.saveItem.getParent().toDisplay(pt);
            toolBar.saveMenu.setLocation(pt.x, pt.y);
            toolBar.saveMenu.setVisible(true);
        }
    }
}
