/*
 * Adapts an SWT style range into a JFace styler by copying the range's visual attributes onto
 * whatever text style the styled string asks it to fill.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Applies the look of a style range to the text it covers in a styled string.
 */
class CollectionView extends StyledString.Styler {
    /**
     * Held by reference and read on each call, so later edits to the range affect styles applied
     * afterwards.
     */
    final StyleRange range;

    CollectionView(StyleRange range) {
        this.range = range;
    }

    @Override
    public void applyStyles(TextStyle textStyle) {
        // The range's start and length are never read; the styled string decides which characters
        // get these attributes.
        textStyle.foreground = range.foreground;
        textStyle.background = range.background;
        textStyle.font = range.font;
        textStyle.underline = range.underline;
        textStyle.underlineStyle = range.underlineStyle;
        textStyle.underlineColor = range.underlineColor;
        textStyle.strikeout = range.strikeout;
        textStyle.strikeoutColor = range.strikeoutColor;
        textStyle.borderStyle = range.borderStyle;
        textStyle.borderColor = range.borderColor;
        textStyle.rise = range.rise;
        textStyle.data = range.data;
    }
}
