/*
 * Accessibility listener that gives whatever control it is attached to the fixed accessible name
 * "Back"; the dialog helper is only stored.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class ConfirmViewListener extends AccessibleAdapter
{
    final DialogHelper dialogHelper;

    ConfirmViewListener(DialogHelper dialogHelper)
    {
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void getName(AccessibleEvent e)
    {
        e.result = "Back";
    }
}
