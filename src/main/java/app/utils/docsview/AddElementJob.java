/*
 * Completion handler for an add-element task. On success it appends the element to the array and
 * tells the view that the array changed and that the element is new; on failure it reports the
 * error under the given title.
 */
package app.utils.docsview;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import t3.utils.task.BaseTask;

class AddElementJob extends BaseTask 
{
   final MongoDocumentEditor editor;
   final DocsViewListener treeView;
   final String errorTitle;
   final ArrayField array;
   final DocumentField element;

   AddElementJob(MongoDocumentEditor editor, DocsViewListener treeView, String errorTitle, ArrayField array, DocumentField element) 
   {
      super();

      this.editor = editor;
      this.treeView = treeView;
      this.errorTitle = errorTitle;
      this.array = array;
      this.element = element;
   }

   @Override
   public void run() 
   {
      // A disposed view is left alone: there is no error report, no change to the model and no
      // finishOperation call.
      if (treeView.isDisposed()) {
         return;
      }

      if (hasError()) {
         treeView.reportError( errorTitle, getError());
      }
      else 
      {
         array.add(element);
         treeView.notifyChange(array, ChangeKind.ELEMENT_ADDED);
         treeView.notifyChange(element, ChangeKind.NEW_VALUE_ADDED);
      }

      // The operation is ended after either branch, so a failed add still releases the view.
      treeView.finishOperation();
   }

}
