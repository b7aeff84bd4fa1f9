package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;

/**
 * Moves the field last selected in the owner tree onto, before or after the drop target. Only move
 * operations are accepted.
 */
class MappingDropAdapter extends ViewerDropAdapter {
   final FieldTreeComposite owner;

   private ViewNode target;
   private int dropLocation = -1;

   MappingDropAdapter( FieldTreeComposite owner, Viewer viewer ) {
      super(viewer);
      this.owner = owner;
   }

   @Override
   public void drop( DropTargetEvent event ) {
      // Target and location are captured here because performDrop receives only the data. A drop
      // outside any item leaves target null.
      this.target = (ViewNode)this.determineTarget(event);

      if (this.target != null) {
         this.dropLocation = this.determineLocation(event);
      }

      super.drop(event);
   }

   @Override
   public boolean performDrop( Object data ) {
      if (this.target == null) {
         return false;
      }

      if (this.dropLocation == ViewerDropAdapter.LOCATION_NONE) {
         return false;
      }

      if (this.dropLocation == ViewerDropAdapter.LOCATION_ON) {
         if (this.target instanceof UnwindListener) {
            ObjectNode objectNode = ((UnwindListener)this.target).root.getObjectNode();
            // Dropping a field onto the object that already holds it moves nothing and reports
            // failure.
            if (this.owner.lastSelected.parentObject == objectNode) {
               return false;
            }

            owner.actions.moveInto(this.owner.lastSelected.parentObject, this.owner.lastSelected.fieldName, objectNode);
         } else if (this.target instanceof DocsViewListener) {
            owner.actions.moveInto(this.owner.lastSelected.parentObject, this.owner.lastSelected.fieldName, ((DocsViewListener)this.target).getTargetObject());
         } else if (this.target instanceof FieldNode) { // Drop on field node
            FieldNode node = (FieldNode)this.target;
            TreeNode child = node.parentObject.getField(node.fieldName);

            // A field holding an object, or a dataset whose content is an object, takes the
            // dragged field inside. Any other field gets it placed after itself.
            if (child instanceof ObjectNode) {
               this.owner.actions.moveInto(this.owner.lastSelected.parentObject, this.owner.lastSelected.fieldName, (ObjectNode)child);
            } else if (child instanceof DatasetNode && (((DatasetNode)child).getChild()) instanceof ObjectNode) {
               this.owner.actions.moveInto(this.owner.lastSelected.parentObject, this.owner.lastSelected.fieldName, (ObjectNode)((DatasetNode)child).getChild());
            } else {
               this.owner.actions.moveAfter(this.owner.lastSelected.parentObject, this.owner.lastSelected.fieldName, node.parentObject, node.fieldName);
            }
         }
      } else if (this.dropLocation == ViewerDropAdapter.LOCATION_AFTER) {
         // Before and after only reorder next to field nodes. For other targets nothing moves, yet
         // true is returned.
         if (this.target instanceof FieldNode) {
            owner.actions.moveAfter(this.owner.lastSelected.parentObject, this.owner.lastSelected.fieldName, ((FieldNode)this.target).parentObject, ((FieldNode)this.target).fieldName);
         }
      } else if (this.dropLocation == ViewerDropAdapter.LOCATION_BEFORE) {
         if (this.target instanceof FieldNode) {
            owner.actions.moveBefore(this.owner.lastSelected.parentObject, this.owner.lastSelected.fieldName, ((FieldNode)this.target).parentObject, ((FieldNode)this.target).fieldName);
         }
      }

      return true;
   }

   @Override
   public boolean validateDrop( Object target, int operation, TransferData transferType ) {
      if (operation != DND.DROP_MOVE) {
         return false;
      }

      if (target == null) {
         return false;
      }

      if (this.owner.lastSelected == null) {
         return false;
      }

      // The cast assumes every tree element is a ViewNode.
      ViewNode node = (ViewNode)target;
      // A node cannot be dropped onto itself.
      if (node == this.owner.lastSelected) {
         return false;
      }

      // Only these three node types accept a drop; every other node refuses it.
      if (node instanceof FieldNode) {
         return true;
      } else if (node instanceof DocsViewListener) {
         return true;
      } else if (node instanceof UnwindListener) {
         return true;
      }

      return false;
   }
}
