/*
 * Clears any selection in a styled text when it loses focus, so no highlight is left in an editor
 * that lacks focus.
 */
package t3.utils.findquery;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.widgets.SwtUtils;

class TextFocusLostListener extends FocusAdapter {

    final QueryTabBase window;
    final StyledText text;

    TextFocusLostListener(final QueryTabBase window, final StyledText text) {
        super();
        this.window = window;
        this.text = text;
    }

    @Override
    public void focusLost(final FocusEvent e)
    {
        // Nothing happens if the widget is gone or disposed; setSelection(0) collapses the
        // selection to a caret at offset 0.
        if (!SwtUtils.isWidgetDisposedOrNull(text)) {
            if (text.isTextSelected()) {
                text.setSelection(0);
            }
        }
    }
}
