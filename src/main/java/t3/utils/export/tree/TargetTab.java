/*
 * Viewer filter that, while the loader's filtering flag is on, keeps only marked ColumnDef
 * elements and otherwise keeps every element.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class TargetTab extends ViewerFilter {

   final TreeLoader loader;
   
   TargetTab(TreeLoader loader){
      this.loader = loader;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
    */
   @Override
   public boolean select(Viewer viewer, Object parent, Object data)
   {
      if (this.loader.filtering){
         // While filtering, every element must be a ColumnDef or this cast fails.
         return ((ColumnDef) data).isMarked();
      }
      return true;
   }


}
