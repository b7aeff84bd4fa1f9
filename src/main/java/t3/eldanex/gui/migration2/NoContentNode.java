/*
 * Placeholder child labelled "(no content)" that reports its parent's schema, so it needs a
 * non-null parent.
 */
package t3.eldanex.gui.migration2;

import app.utils.mongoimport.NodeState;

class NoContentNode extends ViewNode {
   public NoContentNode( ViewNode parent ) {
      super(parent);
   }

   @Override
   public String getLabel() {
      return "(no content)";
   }

   @Override
   public NodeState getSchema() {
      return getParent().getSchema();
   }
}
