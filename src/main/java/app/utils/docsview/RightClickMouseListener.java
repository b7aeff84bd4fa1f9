/*
 * Notifies the menu handler on every mouse press, left clicks included. On a right-button press
 * (button 3) it reads the owner's text selection and only repositions the caret when that
 * selection is empty.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class RightClickMouseListener extends MouseAdapter {

    final ViewHandler menuHandler;

    final JsonDocumentsView owner;

    RightClickMouseListener(final JsonDocumentsView owner, ViewHandler menuHandler) {
        this.menuHandler = menuHandler;
        this.owner = owner;
    }

    public void mouseDown(MouseEvent e) {
        menuHandler.onOpen();
        if (e.button == 3) {
            final Point selectedRange = owner.textView.getViewer().getSelectedRange();
            // In the selected range point, x is the start offset and y is the length.
            int length = selectedRange.y;
            // move the caret to the click position only when nothing is selected
            if (length == 0) {
                owner.moveCaret(e.x, e.y, false);
            }
        }
    }
}
