/*
 * Builds a composite with a four-column grid that holds one checkbox labelled for ID token use.
 * The constructor flag sets both the checkbox's initial state and useIdToken. The checkbox's
 * CheckboxSelectionListener receives this panel and the button, and isUseIdToken reads the stored
 * value. Callers place the composite through getPanel.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class IdTokenPanel {

    private final Composite panel;
    /**
     * Package-private, so listeners in the same package can update it.
     */
    boolean useIdToken;

    public IdTokenPanel(Composite parent, boolean flag) {
        useIdToken = flag;
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(
                GridLayoutBuilder.
                        withPlatformSpacing().
                        columns(4).
                        spacing(5, 5).
                        build()
        );
        Button button = new Button(panel, SWT.CHECK);
        button.setText("Use ID token instead of Access token");
        button.setSelection(flag);
        button.setLayoutData(LayoutDataBuilder.create().build());
        button.addSelectionListener(new CheckboxSelectionListener(this, button));
    }

    public Composite getPanel() {
        return panel;
    }

    public boolean isUseIdToken() {
        return useIdToken;
    }
}
