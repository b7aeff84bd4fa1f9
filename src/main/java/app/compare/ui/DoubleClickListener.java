/*
 * Opens the owner panel's selected item on a mouse double-click, using whatever selection the
 * panel holds at that moment.
 */
package app.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    DoubleClickListener(ComparePanel owner) {
        this.owner = owner;
    }

    public void mouseDoubleClick(MouseEvent mouseevent) {
        owner.openSelectedItem();
    }

    final ComparePanel owner;

}
