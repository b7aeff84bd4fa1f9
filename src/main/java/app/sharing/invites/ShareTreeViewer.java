package app.sharing.invites;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.connections.tree.ContainerNode;
import t3.utils.widgets.TreeViewComposite;
import t3.utils.widgets.ViewerEditorBase;
import t3.utils.widgets.ExpandableLabelProvider;

/**
 * Keeps the chosen action per container in the map {@link #actionsByKey},
 * which the {@link ConflictResolutionEditingSupport} gets access to through this viewer.
 */
public class ShareTreeViewer extends TreeViewComposite
{
    /**
     * Registry of the actions chosen per container key; containers without an
     * entry default to {@link ConflictResolution#KEEP_EXISTING} - see {@link #getActionFor(Object)}.
     */
    protected final Map actionsByKey;
    

    
    
    /**
     * The super constructor may call back into getActionFor before actionsByKey is assigned below.
     */
    public ShareTreeViewer(Composite parent, List tree)
    {
        super(parent, new InvitationTreeContentProvider(tree));
        // Synchronized because the map is handed out mutable through getActions; the linked map
        // keeps insertion order.
        actionsByKey = Collections.synchronizedMap(new LinkedHashMap<>());
    }
    
    
    @Override
    protected ExpandableLabelProvider createLabelProvider()
    {
        return new ShareLabelProvider(this);
    }
    
    
    @Override
    protected ViewerEditorBase createEditingSupport(TreeViewer viewer)
    {
        return new ConflictResolutionEditingSupport(this, viewer);
    }

    
    @Override
    protected int getFirstColumnWeight()
    {
        // Makes the first column twice as wide as a weight-1 column.
        return 2;
    }
    
    
    /**
     * Gives access to the registry where the actions are kept.
     * @return the map with actions per key / folder (mutable)
     */
    public Map getActions()
    {
        return actionsByKey;
    }


    /**
     * Non-container elements always resolve to CANCEL; containers fall back to KEEP_EXISTING when
     * no action has been chosen yet.
     */
    final ConflictResolution getActionFor(Object parent)
    {
        if (!(parent instanceof ContainerNode)) {
            return ConflictResolution.CANCEL;
        }
        
        ContainerNode folder = (ContainerNode) parent;
        // may still be unset while the super constructor builds the viewer
        if (actionsByKey != null) {
            return (ConflictResolution) actionsByKey.getOrDefault(folder.getKey(), ConflictResolution.KEEP_EXISTING);
        }
        return ConflictResolution.CANCEL;
    }
}
