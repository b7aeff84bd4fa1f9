/*
 * Composite with a one-column grid layout whose layout data asks for a width hint of 400 and the
 * default height, and grabs spare space in both directions.
 */
package t3.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A composite that is given a width hint
 */
public class SizedComposite extends Composite {
    public SizedComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(GridLayoutBuilder.create().columns(1).build());
        setLayoutData(LayoutDataBuilder.create().grab(true, true).size(400, SWT.DEFAULT).build());
    }
}
