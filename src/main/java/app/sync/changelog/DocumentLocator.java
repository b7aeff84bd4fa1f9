package app.sync.changelog;

/**
 * this is a locator that map key of a tuple of (database_name, collection_name, document_id)
 * to the specified change content. the locator itself is not a change content.
 */
public class DocumentLocator  {
    private final String database;
    private final String collection;
    private final String documentId;

    public DocumentLocator(String databaseName, String collectionName, String documentId){
        this.database = databaseName;
        this.collection = collectionName;
        this.documentId = documentId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getDocumentId(){
        return documentId;
    }


}
