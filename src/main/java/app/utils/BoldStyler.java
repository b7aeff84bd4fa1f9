/*
 * Styler for StyledString segments that sets the text font to the bold version of the JFace
 * default font, taken from the shared font registry.
 */
package app.utils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

class BoldStyler extends Styler {
    public void applyStyles(TextStyle textStyle) {
        textStyle.font = JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT);
    }
}
