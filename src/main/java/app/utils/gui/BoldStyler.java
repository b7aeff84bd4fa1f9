/*
 * Styler that replaces a segment's font with the bold variant of the JFace default font; the owner
 * reference is stored but styling does not use it.
 */
package app.utils.gui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

class BoldStyler extends StyledString.Styler {

    final ValueEditorHost owner;

    BoldStyler(ValueEditorHost owner) {
        this.owner = owner;
    }

    public void applyStyles(TextStyle textStyle) {
        // The bold font comes from the shared JFace font registry, so this styler neither creates
        // nor disposes it.
        Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        textStyle.font = boldFont;
    }

}
