package app.sharing.invites;

import org.eclipse.jface.viewers.TreeViewer;

import app.connections.tree.ContainerNode;
import t3.utils.widgets.ViewerEditorBase;

/**
 * Combo editor of the action column: the chosen action is kept in the viewer's registry under the
 * container's key.
 */
class ConflictResolutionEditingSupport extends ViewerEditorBase
{
    final ShareTreeViewer owner;

    ConflictResolutionEditingSupport(ShareTreeViewer owner, TreeViewer viewer)
    {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        // Every container row gets the combo, whatever its key.
        return element instanceof ContainerNode;
    }

    @Override
    protected String labelOf(Object item)
    {
        // Options always show the item label, never the folder label.
        return item instanceof ConflictResolution ? ((ConflictResolution) item).getTextToDisplay() : "";
    }

    @Override
    protected Object currentValue(Object element)
    {
        return owner.getActionFor(element);
    }

    @Override
    protected void applyValue(Object element, Object value)
    {
        if (element instanceof ContainerNode && value instanceof ConflictResolution) {
            // The choice is stored under the same key okPressed looks up. The refresh then shows
            // the new label in this row.
            owner.getActions().put(((ContainerNode) element).getKey(), value);
            getViewer().refresh(element);
        }
    }

    @Override
    protected Object[] getOptions(Object element)
    {
        return ConflictResolution.values();
    }
}
