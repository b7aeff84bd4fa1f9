/*
 * Styles a segment of a styled string in italics by setting the italic font style and the italic
 * form of the registry's default font; the cast requires that the TextStyle passed in be a
 * StyleRange.
 */
package app.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

class StyledTextHighlight extends StyledString.Styler {
    @Override
    public void applyStyles(TextStyle textStyle) {
        ((StyleRange) textStyle).fontStyle = SWT.ITALIC;
        final Font italicFont = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
        textStyle.font = italicFont;
    }
}
