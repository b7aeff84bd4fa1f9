/*
 * Selection listener that asks the application's connection manager to choose a connection and,
 * when one comes back, makes it the view's selected connection and reveals its node in the view's
 * tree.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.treeview.ConnectionNode;

class ConnectionSelectListener extends SelectionAdapter {

    final ConnectionView view;

    ConnectionSelectListener(ConnectionView view) {
        this.view = view;
    }

    @Override public void widgetSelected(SelectionEvent e) {
        // A null return leaves both the view's selected connection and its tree untouched.
        Connection3 connection = AppWindow.getInstance().getConnectionManager().chooseConnection(true);
        if (null != connection) {

            this.view.selectConnection(true, connection);

            // Expand and select the tree node of the chosen connection, if shown
            ConnectionNode connectionNode = (ConnectionNode) this.view.nodes.stream()
                .filter(c -> ((ConnectionNode) c).getConnection().equals(connection))
                .findFirst()
                .orElse(null);
            // When no node in the view's node list has a connection equal to the chosen one, the
            // tree is left as it is.
            if (connectionNode != null) {
                this.view.treeViewer.expandToLevel(connectionNode, 1, true);
                // The second argument asks the viewer to reveal the selection, so the tree scrolls
                // to the node as well as selecting it.
                this.view.treeViewer.setSelection(new StructuredSelection(connectionNode), true);
            }
        }
    }

}
