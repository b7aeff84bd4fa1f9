/*
 * Moves keyboard focus to the given combo on each mouse press over whatever control this listener
 * is added to.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Combo;

class ComboMacMouseListener extends MouseAdapter {
    final Combo combo;

    ComboMacMouseListener(final Combo combo) {
        this.combo = combo;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        combo.setFocus();
    }
}
