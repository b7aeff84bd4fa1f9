/*
 * Selection listener for the embedded-document checkbox: it copies the checkbox state into the
 * owner's current settings and then runs the owner's onChange callback.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionPanel extends SelectionAdapter
{
    final ExpressionUtils owner;

    ActionPanel(ExpressionUtils owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The settings are fetched at event time, so after setSettings the change goes to the
        // replacement object.
        owner.getSettings().setAllowSubDocuments(owner.embeddedButton.getSelection());
        owner.onChange.run();
    }
}
