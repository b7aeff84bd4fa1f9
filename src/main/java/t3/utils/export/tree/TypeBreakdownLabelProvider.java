/*
 * Label provider that shows each non-header SqlFieldEntry's mapped type as native SQL in the
 * editor's current sqlFormat, and a blank for header rows.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class TypeBreakdownLabelProvider extends ColumnLabelProvider {

   final FieldMappingEditor editor;
   
   TypeBreakdownLabelProvider(FieldMappingEditor editor){
      this.editor = editor;
   }
   
   @Override
   public String getText(Object element){
      SqlFieldEntry entry = (SqlFieldEntry) element;
      if (entry.isHeader()){
         return "";
      }
      return entry.getMapping().type.toNativeSqlType(editor.sqlFormat);	  
   }
   

}
