package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Composite that hosts a control of another toolkit (SWT.EMBEDDED).
 */
class EmbeddedControlFactory extends WidgetFactory2 {
    public Composite createComposite(Composite parent) {
        // SWT.EMBEDDED lets another toolkit, such as AWT through SWT_AWT, place its frame here.
        return new Composite(parent, SWT.EMBEDDED);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createComposite(parent);
    }
}
