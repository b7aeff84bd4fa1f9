package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.treeview.TreeNode;

/***
 *  Selection handler that includes or excludes the selected items of the
 *  owning view depending on an option's checked state.
 */

class ToggleSelectionListener extends SelectionAdapter
{
    final ConnectionTreeView owner;    // the owning view
    final TreeNode option;       // the option whose checked state is read

    /***
     *  ToggleSelectionListener constructor.
     *
     *  @param owner  the owning view
     *  @param target  the option whose checked state decides the action
     */

    ToggleSelectionListener(ConnectionTreeView owner, TreeNode target)
    {
        this.owner  = owner;
        this.option = target;
    }

    /***
     *  Event handler called when the control is selected. Excludes the selected
     *  items if the option is checked, otherwise includes them.
     *
     *  @param e  the {@link SelectionEvent} object
     */

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // A null checked state counts as unchecked, so a tri-state option with no value includes
        // the selection.
        if (option.getStarred() != null && option.getStarred())
            owner.excludeSelected();
        else
            owner.includeSelected();
    }
}
