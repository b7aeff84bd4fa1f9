/*
 * On selection, moves only the currently selected items of the owner page's excluded list into its
 * included list.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeSelectedListener extends SelectionAdapter
{
    final SelectionHandler owner;

    IncludeSelectedListener(SelectionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.moveToIncluded(false);
    }
}
