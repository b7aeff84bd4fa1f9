/*
 * Completion handler for a value update. Unless the view is disposed, it reports the error or
 * shows how many documents were updated, and in both cases it then ends the operation and
 * refreshes the view.
 */
package app.utils.docsview;

import t3.utils.task.BaseTask;

class ValueUpdatedJob extends BaseTask {

   final MongoDocumentEditor editor;
   final DocsViewListener treeView;
   final String title;
   final String fieldName;

   ValueUpdatedJob(MongoDocumentEditor editor, DocsViewListener treeView, String title, String fieldName) 
   {
      super();

      this.editor = editor;
      this.treeView = treeView;
      this.title = title;
      this.fieldName = fieldName;
   }

   @Override
   public void run() 
   {
      if (treeView.isDisposed()) {
         return;
      }

      if (hasError()) 
      {
         treeView.reportError(title, getError());
         treeView.finishOperation();
         treeView.refresh();
      }
      else {
         // processedCount chooses the wording: 1 gives "in 1 document." and 3 gives "in 3
         // documents.", and 0 also takes the plural.
         treeView.showMessage( title, "Value updated for " + fieldName + " in " + processedCount + (processedCount == 1 ? " document." : " documents."));
         treeView.finishOperation();
         treeView.refresh();
      }
   }

}
