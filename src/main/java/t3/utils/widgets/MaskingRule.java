package t3.utils.widgets;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;

/**
 * Opens the address held by a link range of a styled text when it is clicked with the left
 * button. A link range is underlined as a link and carries its address as data.
 */
class MaskingRule extends MouseAdapter {
    /**
     * The styled text this listener reads on each mouse-up; clicks elsewhere never reach it.
     */
    final StyledText styledText;

    MaskingRule(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // A mouse-up that ends a drag selection is ignored, so selecting link text does not open
        // it.
        if (e.button != 1 || styledText.getSelectionCount() > 0) {
            return;
        }
        // A click beside the text yields a negative offset and opens nothing.
        int offset = styledText.getOffsetAtPoint(new Point(e.x, e.y));
        if (offset < 0) {
            return;
        }
        StyleRange range = styledText.getStyleRangeAtOffset(offset);
        // Only link-styled ranges whose data is a String open; other styled text ignores the
        // click.
        if (range != null && range.underline && range.underlineStyle == org.eclipse.swt.SWT.UNDERLINE_LINK
                && range.data instanceof String) {
            Program.launch((String) range.data);
        }
    }
}
