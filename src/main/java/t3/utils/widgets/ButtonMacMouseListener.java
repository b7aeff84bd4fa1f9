/*
 * Moves keyboard focus to the given button on each mouse press over whatever control this listener
 * is added to.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

class ButtonMacMouseListener extends MouseAdapter {
    final Button button;

    ButtonMacMouseListener(final Button button) {
        this.button = button;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        button.setFocus();
    }
}
