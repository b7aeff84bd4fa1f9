/*
 * Menu action that selects the chosen data node in the owner's graph panel, where its comment can
 * then be edited.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.chart.data.DataNode;

class EditCommentListener extends SelectionAdapter
{
    final Object data;
    final ContextMenuBuilder outer;

    EditCommentListener(ContextMenuBuilder owner, Object data)
    {
        this.outer = owner;
        this.data = data;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The cast holds because the menu builder only attaches this listener after checking that
        // the data is a DataNode.
        DataNode node = (DataNode)this.data;
        this.outer.owner.graphPanel.setSelection(node);
    }
}
