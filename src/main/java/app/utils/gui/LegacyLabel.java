/*
 * Deprecated FilterTextBox built with the given text and the SWT.TOP style.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

@Deprecated
public class LegacyLabel extends FilterTextBox {

    public LegacyLabel(Composite parent, String text) {
        super(parent, text, SWT.TOP);
    }

}
