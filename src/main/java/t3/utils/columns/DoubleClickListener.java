/*
 * Relays each mouse double-click to all of the host's viewer event handlers by calling their
 * mouseDown with the same event object.
 */
package t3.utils.columns;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final TableColumnsHost owner;

    DoubleClickListener(TableColumnsHost owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.listeners.forEach((Consumer<ViewerEventHandler>) en -> en.mouseDown(event));
    }
}
