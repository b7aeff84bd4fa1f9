/*
 * Supplies each tree cell's image, text, tooltip, foreground and background by casting the element
 * to ImportTreeNode and asking it, so all display choices live in the node classes.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ColumnNodeLabelProvider extends ColumnLabelProvider {
   final DatasetTreePanel owner;

   ColumnNodeLabelProvider( DatasetTreePanel owner ) {
      this.owner = owner;
   }

   /**
    * Every element the viewer passes must be an ImportTreeNode, or these casts throw
    * ClassCastException.
    */
   @Override
   public Image getImage( Object element ) {
      return ((ImportTreeNode)element).getIcon();
   }

   @Override
   public String getText( Object element ) {
      return ((ImportTreeNode)element).getText();
   }

   @Override
   public String getToolTipText( Object element ) {
      return ((ImportTreeNode)element).getTooltipText();
   }

   @Override
   public Color getForeground( Object element ) {
      return ((ImportTreeNode)element).getTextColor();
   }

   @Override
   public Color getBackground( Object element ) {
      return ((ImportTreeNode)element).getBackgroundColor();
   }
}
