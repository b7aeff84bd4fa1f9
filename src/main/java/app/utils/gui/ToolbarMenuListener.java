/*
 * Selection listener for the view's disconnect tool item. An arrow click opens the menu just below
 * the item; any other selection disconnects every connection selected in the tree and clears the
 * view's selected connection.
 */
package app.utils.gui;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.treeview.TreeNode;

class ToolbarMenuListener extends SelectionAdapter {

    final ToolBar toolBar;
    final Menu     menu;
    final ConnectionView view;

    ToolbarMenuListener(ConnectionView view, ToolBar toolBar, Menu menu) {
        this.view = view;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override public void widgetSelected(SelectionEvent event) {
        // The menu opens only for an arrow click while disconnectItem is enabled, and every other
        // selection takes the disconnect path.
        if (event.detail == SWT.ARROW && this.view.disconnectItem.getEnabled()) {
            // The item's bounds are relative to the tool bar, so its bottom-left corner is
            // converted to display coordinates to place the menu under the item.
            var bounds = this.view.disconnectItem.getBounds();
            var displayPos = this.toolBar.toDisplay(
                new Point(bounds.x, bounds.y + bounds.height)
            );
            this.menu.setLocation(displayPos.x, displayPos.y);
            this.menu.setVisible(true);
        } else {
            // Every selected element is cast to TreeNode, and gathering into a set means several
            // selected nodes sharing one connection cause a single disconnect.
            Set<Connection3> filterConnection = ((List<TreeNode>) this.view.treeViewer.getStructuredSelection()
                .toList())
                .stream()
                .map(TreeNode::getConnection)
                .collect(Collectors.toSet());

            for (var connection : filterConnection) {
                var connectionManager = AppWindow.getInstance().getConnectionManager();
                connectionManager.disconnect(connection);
            }

            // Runs even when nothing was selected, clearing the view's selected connection with
            // null.
            this.view.selectConnection(true, null);
        }
    }

}
