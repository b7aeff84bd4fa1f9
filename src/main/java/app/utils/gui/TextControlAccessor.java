/*
 * A ControlAccessor for SWT Text controls that reads and writes the text and maps the size calls
 * to the text selection. Every method casts its control to Text, so any other control type throws
 * ClassCastException.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextControlAccessor implements ControlAccessor {
    @Override
    public String getControlText(Control control) {
        return  ((Text) control).getText();
    }

    @Override
    public Point getControlSize(Control control) {
        // The point's x is the selection start and its y the selection end, both character
        // offsets.
        return ((Text) control).getSelection();
    }

    @Override
    public void setControlText(Control control, String text) {
        ((Text) control).setText(text);
    }

    @Override
    public void setControlSize(Control control, int x, int y) {
        ((Text) control).setSelection(new Point(x, y));
    }
}
