package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dock.tabs.TabItem2;

/***
 *  Selection event handler that activates the owner's currently active item.
 */

class SelectCurrentListener extends SelectionAdapter
{
    final TabRestoreErrorPanel owner;    // the owning component

    /***
     *  SelectCurrentListener constructor.
     *
     *  @param owner  the owning component
     */

    SelectCurrentListener(TabRestoreErrorPanel owner)
    {
        this.owner = owner;
    }

    /***
     *  Event handler called when the control is selected.  Activates the
     *  current item, if there is one.
     *
     *  @param e  the {@link SelectionEvent} object
     */

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // "Close Tab": the tab holding the panel is looked up at click time and closed.
        TabItem2 current = owner.getTabItem();

        // When the panel is not in a tab, the click does nothing.
        if (current != null)
            current.close(true);
    }
}
