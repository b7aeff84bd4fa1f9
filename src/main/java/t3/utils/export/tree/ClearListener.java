/*
 * Column label provider whose text is the label of a CsvFieldEntry; any other element, including
 * null, gets an empty string.
 */
package t3.utils.export.tree;

import app.utils.docsview.ColumnImageProvider;

class ClearListener extends ColumnImageProvider {

   final TreeLoader loader;
   
   ClearListener(TreeLoader loader){
      this.loader = loader;
   }
   
   @Override
   public String getText(Object element){
      String answer = "";
      if (element instanceof CsvFieldEntry){
         answer = ((CsvFieldEntry) element).getLabel();
      }
      return answer;
   }
   

}
