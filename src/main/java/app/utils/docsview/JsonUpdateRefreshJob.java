/*
 * Applies a JSON edit to one stored document and then reloads that document from its collection.
 * doExecute runs the update through the editor and keeps the count in processedCount, and it stops
 * there when nothing was processed. Otherwise it finds the document by _id with the given
 * projection, converts it to a field tree and hands the tree back through the first slot of
 * resultHolder, which is left untouched when no document was processed.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.capture.CaptureFlags;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;

class JsonUpdateRefreshJob extends ReadOnlyGuard 
{
   final MongoDocumentEditor editor;
   final Connection3 connection;
   final String databaseName;
   final String collectionName;
   final DocumentField2 original;
   final DocumentField2 updated;
   final BiConsumer callback;
   final CaptureFlags flags;
   final Document projection;
   final DocumentField2[] resultHolder;

   JsonUpdateRefreshJob(
         MongoDocumentEditor editor, 
         Connection3 connection, 
         String databaseName, 
         String collectionName, 
         DocumentField2 original, 
         DocumentField2 updated, 
         BiConsumer callback, 
         CaptureFlags flags, 
         Document projection, 
         DocumentField2[] resultHolder) 
   {
      super( editor);

      this.editor = editor;
      this.connection = connection;
      this.databaseName = databaseName;
      this.collectionName = collectionName;
      this.original = original;
      this.updated = updated;
      this.callback = callback;
      this.flags = flags;
      this.projection = projection;
      this.resultHolder = resultHolder;
   }

   @Override
   public void doExecute() 
   {
      processedCount = editor.applyJsonUpdate( connection, databaseName, collectionName, original, updated, callback, flags);
      if( processedCount < 1) {
         return;
      }

      MongoCollection collection = editor.getCollection3( connection, databaseName, collectionName);

      BsonUtils converter = new BsonUtils();

      // The _id for the lookup is taken from the edited version, not from the original.
      Object idFilterValue = updated.getIdField().resolve( converter);
      Document docToSet = new Document("_id", idFilterValue);

      Document docAfterUpdate = (Document) (collection.find(docToSet).projection( projection).first());
      // An update that was processed but whose document can no longer be found counts as a failure
      // and raises an exception.
      if (docAfterUpdate == null) 
      {
         Logger.error("Failed to refresh document after JSON update");
         throw new IllegalStateException( "Failed to refresh document");
      } 
      
      DocumentField2 updatedDocument = DocumentConverter.toFieldTree(docAfterUpdate);
      // The reloaded tree keeps the original's name and _id field name, so it matches the document
      // it replaces.
      updatedDocument.setName( original.getName());
      updatedDocument.setIdFieldName( original.getIdField().getName());
      resultHolder[0] = updatedDocument;
   }

}
