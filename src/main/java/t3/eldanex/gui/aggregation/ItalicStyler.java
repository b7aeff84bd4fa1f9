/*
 * Styler that turns styled text italic by setting the italic font style and the italic variant of
 * the JFace default font from the font registry.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

class ItalicStyler extends Styler {
  final StageLabelProvider owner;

  ItalicStyler(StageLabelProvider owner) {
    this.owner = owner;
  }

  public void applyStyles(TextStyle textStyle) {
    ((StyleRange) textStyle).fontStyle = SWT.ITALIC;
    textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
  }

}
