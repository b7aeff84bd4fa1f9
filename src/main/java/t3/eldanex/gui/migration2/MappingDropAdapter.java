/*
 * Handles drag-and-drop moves in the field tree, relocating the owner's last selected field. drop
 * records the target node and drop location before the base class calls performDrop. performDrop
 * routes the move to the owner's visitor according to the location and the target type.
 * validateDrop accepts only move operations onto a field entry, type node or UnwindListener other
 * than the dragged node itself.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;

class MappingDropAdapter extends ViewerDropAdapter {
   final FieldTreeComposite owner;

   private ViewNode target;
   /**
    * Holds -1 until a drop with a target is seen. It keeps its previous value when a drop has no
    * target, which performDrop then rejects because the target is null.
    */
   private int dropLocation = -1;

   MappingDropAdapter( FieldTreeComposite owner, Viewer viewer ) {
      super(viewer);
      this.owner = owner;
   }

   @Override
   public void drop( DropTargetEvent event ) {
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
         // Dropping on an UnwindListener moves the field into its collection's root object, unless
         // the field already lives there.
         if (this.target instanceof UnwindListener) {
            ObjectNode objectNode = ((UnwindListener)this.target).collection.getRootContent();
            if (this.owner.lastSelected.parent == objectNode) {
               return false;
            }

            owner.visitor.moveInto(this.owner.lastSelected.parent, this.owner.lastSelected.key, objectNode);
         } else if (this.target instanceof TypeNode) {
            owner.visitor.moveInto(this.owner.lastSelected.parent, this.owner.lastSelected.key, ((TypeNode)this.target).getDescriptor());
         } else if (this.target instanceof FieldEntryNode) { // Drop on field node
            FieldEntryNode node = (FieldEntryNode)this.target;
            // Dropping on a field nests the dragged field inside it when it is an object, or a
            // dataset wrapping an object. For any other field, the dragged field is placed after
            // it instead.
            TreeNode child = node.parent.getField(node.key);

            if (child instanceof ObjectNode) {
               this.owner.visitor.moveInto(this.owner.lastSelected.parent, this.owner.lastSelected.key, (ObjectNode)child);
            } else if (child instanceof DatasetNode && (((DatasetNode)child).getChild()) instanceof ObjectNode) {
               this.owner.visitor.moveInto(this.owner.lastSelected.parent, this.owner.lastSelected.key, (ObjectNode)((DatasetNode)child).getChild());
            } else {
               this.owner.visitor.moveAfter(this.owner.lastSelected.parent, this.owner.lastSelected.key, node.parent, node.key);
            }
         }
      } else if (this.dropLocation == ViewerDropAdapter.LOCATION_AFTER) {
         if (this.target instanceof FieldEntryNode) {
            owner.visitor.moveAfter(this.owner.lastSelected.parent, this.owner.lastSelected.key, ((FieldEntryNode)this.target).parent, ((FieldEntryNode)this.target).key);
         }
      } else if (this.dropLocation == ViewerDropAdapter.LOCATION_BEFORE) {
         if (this.target instanceof FieldEntryNode) {
            owner.visitor.moveBefore(this.owner.lastSelected.parent, this.owner.lastSelected.key, ((FieldEntryNode)this.target).parent, ((FieldEntryNode)this.target).key);
         }
      }

      return true;
   }

   @Override
   public boolean validateDrop( Object target, int operation, TransferData transferType ) {
      // Copy and link operations are refused; only moves are handled.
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
      if (node == this.owner.lastSelected) {
         return false;
      }

      if (node instanceof FieldEntryNode) {
         return true;
      } else if (node instanceof TypeNode) {
         return true;
      } else if (node instanceof UnwindListener) {
         return true;
      }

      return false;
   }
}
