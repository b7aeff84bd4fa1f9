/*
 * Label provider for SqlFieldEntry rows that leaves header rows blank and shows the top type of
 * every other row.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class TopTypeLabelProvider extends ColumnLabelProvider {

   final FieldMappingEditor editor;
   
   TopTypeLabelProvider(FieldMappingEditor editor){
      this.editor = editor;
   }
   
   
   @Override
   public String getText(Object element){
      SqlFieldEntry entry = (SqlFieldEntry) element;
      if (entry.isHeader()){
         return "";
      }
      return entry.getTopType();
	}	
}
