/*
 * Any mouse press on the widget it is attached to hides the owner panel's error display.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownListener extends MouseAdapter {
    final ActionPanel owner;

    MouseDownListener(ActionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        owner.setErrorVisible(false);
    }
}
