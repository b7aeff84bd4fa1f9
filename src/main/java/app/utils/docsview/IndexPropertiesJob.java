/*
 * Completion handler for an index-properties task. If the view still exists and the task failed,
 * it reports the error under an "Index Properties" title and ends the operation; on success it
 * does nothing, not even finishOperation.
 */
package app.utils.docsview;

import t3.utils.task.BaseTask;

class IndexPropertiesJob extends BaseTask
{
   final MongoDocumentEditor editor;
   final DocsViewListener treeView;

   IndexPropertiesJob(MongoDocumentEditor editor, DocsViewListener treeView) 
   {
      super();

      this.editor = editor;
      this.treeView = treeView;
   }

   @Override
   public void run() 
   {
      if (treeView.isDisposed()) {
         return;
      }

      if (hasError()) 
      {
         treeView.reportError("Index Properties", getError());
         treeView.finishOperation();
      }
   }

}
