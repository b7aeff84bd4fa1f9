/*
 * A SashForm that scales its inherited SASH_WIDTH through SwtUtils.scaleX once, when it is
 * constructed.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class ResizableSashForm extends SashForm {
    public ResizableSashForm(Composite parent, int style) {
        super(parent, style);
        SASH_WIDTH = SwtUtils.scaleX(SASH_WIDTH);
    }
}
