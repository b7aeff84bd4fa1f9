/*
 * Supplies tooltips for repository nodes, with empty cell text, telling whether a node's query is
 * read-only or can be overwritten by all members of the shared folder.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.model.ShareableResource;
import app.sharing.invites.ShareItem;
import app.connections.tree.RepositoryNode;

class TooltipLabelProvider extends ColumnLabelProvider {

    TooltipLabelProvider() {

    }

    public String getText(Object element) {
        return "";
    }

    /**
     * Selectable nodes and non-repository elements get no tooltip. For any other repository node,
     * a shareable resource with a lock holder gets the read-only message. Everything else,
     * including resources that are not shareable, gets the message that all members can overwrite
     * it. In both messages the %s is filled with the result of resolveIcon.
     */
    public String getToolTipText(Object element) {
        if(element instanceof  RepositoryNode){

            RepositoryNode repositoryNode =(RepositoryNode) element;
            if(repositoryNode.isSelectable()){
                return null;
            }else{
                ShareItem abstractResource = repositoryNode.getResource();
               if( abstractResource instanceof ShareableResource){
                   if(((ShareableResource) abstractResource).getLockedBy() != null){
                       return  String.format("The %s is set to read-only and can only be overwritten by the query author and by the shared folder managers.",repositoryNode.resolveIcon());
                   }
               }
               return String.format("The %s is ready to be opened and can be overwritten by all the shared folder members.",repositoryNode.resolveIcon());
            }
        }
        return null;
    }
}
