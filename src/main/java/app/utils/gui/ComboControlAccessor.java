/*
 * Adapts an SWT Combo to ControlAccessor by casting each Control argument to Combo, so any other
 * widget type throws ClassCastException. The size pair is stored in, and read from, the combo's
 * text selection as a Point.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

public class ComboControlAccessor implements ControlAccessor {
    @Override
    public String getControlText(Control control) {
        return ((Combo) control).getText();
    }

    @Override
    public Point getControlSize(Control control) {
        return ((Combo) control).getSelection();
    }

    @Override
    public void setControlText(Control control, String text) {
        Combo combo = (Combo) control;
        // indexOf gives -1 when no list item equals text exactly.
        int index = combo.indexOf(text);
        if (index != -1) {
            combo.select(index);
        } else {
            combo.setText(text);
        }
    }

    @Override
    public void setControlSize(Control control, int x, int y) {
        ((Combo) control).setSelection(new Point(x, y));
    }
}
