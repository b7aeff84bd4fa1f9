package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;

/***
 *  Selection event handler that activates the currently active item.
 */

class ActiveCollectionListener extends SelectionAdapter
{
    final ViewMenu holder;    // the owning component

    /***
     *  ActiveCollectionListener constructor.
     *
     *  @param holder  the owning component
     */

    ActiveCollectionListener(ViewMenu holder)
    {
        this.holder = holder;
    }

    /***
     *  Event handler called when the control is selected.  Activates the
     *  active item of the supplied context, if there is one.
     *
     *  @param e  the {@link SelectionEvent} object
     */

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The supplier is read on each click and cast to ExecutionContext; a value of another type
        // fails with a ClassCastException.
        ExecutionContext context = (ExecutionContext) holder.tabSupplier.get();
        TabItem2 current = context.getActiveTab();

        // When the context has no active item, the click does nothing.
        if (current != null)
            current.setActive(true);
    }
}
