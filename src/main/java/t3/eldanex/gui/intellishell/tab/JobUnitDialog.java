/*
 * A connection tree panel that also records the ConnectionSelectionDialog it belongs to. Every
 * other constructor argument goes straight to the parent panel, and close only calls the parent's
 * close.
 */
package t3.eldanex.gui.intellishell.tab;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import app.utils.connman.Connection3;

class JobUnitDialog extends ConnectionTreePanel {

    final ConnectionSelectionDialog owner;

    JobUnitDialog(ConnectionSelectionDialog owner, Composite parent, boolean b, int i, Consumer consumer, Connection3 connection) {
        super(parent, b, i, consumer, connection);
        this.owner = owner;
    }

    @Override
    public void close() {
        super.close();
    }
}
