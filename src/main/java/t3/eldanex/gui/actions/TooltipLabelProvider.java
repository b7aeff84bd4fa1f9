package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.resources.LockableResource;
import t3.resources.core.AbstractResource;
import app.connections.tree.RepositoryNode;

class TooltipLabelProvider extends ColumnLabelProvider {

    TooltipLabelProvider() {

    }

    public String getText(Object element) {
        return "";
    }

    public String getToolTipText(Object element) {
        // Selectable repository nodes get no tooltip; the tooltips explain items that cannot be
        // selected.
        if(element instanceof  RepositoryNode){

            RepositoryNode repositoryNode =(RepositoryNode) element;
            if(repositoryNode.isSelectable()){
                return null;
            }else{
                AbstractResource abstractResource = repositoryNode.getResource();
               if( abstractResource instanceof LockableResource){
                   // A resource with a lock holder counts as read-only; unlocked or non-lockable
                   // resources get the open-to-all message.
                   if(((LockableResource) abstractResource).getLockedBy() != null){
                       return  String.format("The %s is set to read-only and can only be overwritten by the query author and by the shared folder managers.",repositoryNode.resolveIcon());
                   }
               }
               return String.format("The %s is ready to be opened and can be overwritten by all the shared folder members.",repositoryNode.resolveIcon());
            }
        }
        return null;
    }
}
