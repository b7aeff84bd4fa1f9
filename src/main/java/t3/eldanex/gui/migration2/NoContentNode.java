package t3.eldanex.gui.migration2;

import app.utils.mongoimport.LineageCollection;

/**
 * Placeholder node that reports its parent's node type rather than one of its own.
 */
class NoContentNode extends DocsViewController {
   public NoContentNode( DocsViewController parent ) {
      super(parent);
   }

   @Override
   public String getPlaceholderText() {
      return "(no content)";
   }

   @Override
   public LineageCollection getNodeType() {
      return getParent().getNodeType();
   }
}
