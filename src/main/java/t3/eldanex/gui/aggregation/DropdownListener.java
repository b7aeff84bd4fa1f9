/*
 * Handles both parts of the add-stage drop-down tool item: the arrow opens a menu under the item,
 * and the button body appends a stage at the end of the pipeline.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropdownListener extends SelectionAdapter {

    final PipelineEditor owner;
    final ToolBar toolBar;
    final Menu menu;

    DropdownListener(PipelineEditor owner, ToolBar toolBar, Menu menu) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        if (se.detail == SWT.ARROW) {
            // Position the menu below and vertically aligned with the
            // drop down tool button.
            final ToolItem toolItem = owner.addItem;
            Rectangle toolBounds = toolItem.getBounds();
            // Bottom-left corner of the item in toolbar coordinates, for example bounds x=40, y=2,
            // height=24 give (40, 26). It is then converted because Menu.setLocation expects
            // display coordinates.
            Point point = new Point(toolBounds.x, toolBounds.y
                    + toolBounds.height);
            point = toolBar.toDisplay(point);
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            owner.pipeline.addStageAtEnd(true);
        }
    }
}
