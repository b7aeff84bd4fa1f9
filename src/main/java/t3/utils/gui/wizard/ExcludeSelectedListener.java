/*
 * On selection, moves only the currently selected items of the owner page's included list back to
 * its excluded list.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExcludeSelectedListener extends SelectionAdapter
{
    final SelectionHandler owner;

    ExcludeSelectedListener(SelectionHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.moveToExcluded(false);
    }
}
