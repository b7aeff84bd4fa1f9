/*
 * Inserts one BSON document into a named collection as a ReadOnlyGuard built on the editor view.
 */
package app.utils.docsview;

import org.bson.Document;

import app.utils.connman.Connection3;

class InsertDocumentTask extends ReadOnlyGuard
{
    final MongoDocumentEditor parentView;
    final Connection3 client;
    final String databaseName;
    final String collectionName;

    final Document document;


    InsertDocumentTask( MongoDocumentEditor parentView, Connection3 client, String databaseName, String collectionName, Document document )
    {
        super( parentView );
        this.parentView = parentView;
        this.client = client;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.document = document;
    }

    /**
     * Resolves the collection through the editor using the stored client and names, then calls
     * insertOne with the document exactly as given.
     */
    @Override
    public void doExecute()
    {
        parentView.getCollection( client, databaseName, collectionName ).insertOne( document );
    }
}
