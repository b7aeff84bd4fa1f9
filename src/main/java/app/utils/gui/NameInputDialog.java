/*
 * Input dialog titled "Add Database" that asks for a database name. Below the input it adds a note
 * that the new node disappears on refresh until a collection is created in it.
 */
package app.utils.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.MessageComposite;
import t3.utils.accessibility.AccessibilityUtil;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Helper class for new database name
 */
public class NameInputDialog extends InputDialog {

    public NameInputDialog(Shell parentShell, String initialValue) {
        // The null validator means any input is accepted.
        super(parentShell, "Add Database",
                "Database Name",
                initialValue, null);
    }

    @Override
    public Control createDialogArea(Composite parent) {
        // The superclass builds the prompt label and the input Text; the explanation is added
        // below them in the same composite.
        Composite composite = (Composite) super.createDialogArea(parent);
        MessageComposite message = new MessageComposite(composite, "This will add a database node in the connection tree.\n" +
                "\n" +
                "Note that MongoDB does not provide a way to create an empty database. The database is automatically " +
                "created when a collection is created in it. Therefore the newly added node will disappear on refresh " +
                "unless you add at least one collection to it.");
        message.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(1, 1).build());
        // getText() here is the dialog's input Text, which gets an accessibility name.
        AccessibilityUtil.addAccessibilityName2(this.getText(), "ADD_DATABASE_EDITOR");
        return composite;
    }

    @Override
    protected Point getInitialSize() {
        // Width is 600 scaled for the display; height is computed from the content at that width.
        return getShell().computeSize(SwtUtils.scaleX(600), SWT.DEFAULT, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The buttons must exist before addDialogButtonNames looks them up through getButton, so
        // the superclass call comes first.
        super.createButtonsForButtonBar(parent);
        AccessibilityUtil.addDialogButtonNames(this::getButton);
    }
}
