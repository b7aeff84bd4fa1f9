/*
 * Receives the outcome of a cursor fetch for one document and applies it on the UI thread. Each
 * callback posts its work through asyncExecOnUiThread and then drops the result if the given
 * listener is no longer the active operation, so a superseded fetch cannot overwrite newer state.
 * On success the first fetched document replaces the target field, and an empty result or an error
 * is reported instead. finishOperation closes the operation on every path that passes those
 * checks.
 */
package app.utils.docsview;

import app.utils.CursorResult;
import app.utils.document.DocumentField2;
import app.utils.cursor.CursorListener;

class DocumentFetchCallback implements CursorListener
{
   final MongoDocumentEditor editor;
   final DocsViewListener treeView;

   final DocsViewEvent listener;
   final Object id;
   final DocumentField2 document;

   DocumentFetchCallback(MongoDocumentEditor editor, DocsViewListener treeView, DocsViewEvent listener, Object id, DocumentField2 document) 
   {
      this.editor = editor;
      this.treeView = treeView;
      this.listener = listener;
      this.id = id;
      this.document = document;
   }

   @Override
   public void onDone(CursorResult result) 
   {
      treeView.asyncExecOnUiThread( () -> {

         if (treeView.isDisposed()) {
            return;
         }
         
         if( !treeView.isActiveOperation( listener)) {
            return;  // shut down this job
         }

         // An empty result means no document matched the id; the id's toString goes into the error
         // text.
         if (result.getDocument().isEmpty()) 
         {
            String msg = "Failed to retrieve document with id '" + id.toString() + "'";
            treeView.reportError( "Failed to retrieve document", new Exception( msg));
         }
         else {
            // The filter is attached to the result before its first document is used as the
            // replacement.
            result.setFilter( listener);
            treeView.replaceDocument( document, result.getDocument().getDocuments().get(0));
         }

         treeView.finishOperation();
      });
   }

   @Override
   public void onInterrupted(CursorResult result) 
   {
      treeView.asyncExecOnUiThread( () -> {
         
         // Unlike the other two callbacks, this one does not check for disposal first, and an
         // interruption only ends the operation, with no message.
         if( !treeView.isActiveOperation( this.listener)) {
            return;  // fail silently
         }
         
         treeView.finishOperation();
      });
   }

   @Override
   public void onError(CursorResult result, Throwable throwable) 
   {
      treeView.asyncExecOnUiThread( () -> {

         if (treeView.isDisposed()) {
            return;
         }

         if( !treeView.isActiveOperation( listener))
            return;  // shut down this job
         
         treeView.reportError( "Failed to retrieve documents", throwable);
         
         treeView.finishOperation();
      });
   }
   
}
