/*
 * Column label provider that shows the same "=" sign in every row, whatever the element.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EqualsLabelProvider extends ColumnLabelProvider {
   final MappingPanel panel;

   EqualsLabelProvider( MappingPanel panel ) {
      this.panel = panel;
   }

   @Override
   public String getText( Object element ) {
      return "=";
   }
}
