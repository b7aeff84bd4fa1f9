/*
 * A FieldIndex bound to one connection, database and collection. The name listings return only the
 * bound database or collection, and both version lookups return the connection's effective server
 * version whatever name is passed. getDocument, findDocument and findField ignore their arguments
 * and sample the bound collection through CollectionQuery.
 */
package app.utils.schema;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import app.utils.FunctionElement;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField2;

public class MongoCompletionSource extends FieldIndex {
    private final Connection3 connection;
    private final String database;
    private final String collection;
    
    public MongoCompletionSource( Connection3 connection, String database, String collection ) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }
    
    public String getCollection() {
        return this.collection;
    }

    @Override
    public List listFieldNames() {
        // A single element of kind database-name for the bound database, whatever the context.
        return List.of( new FunctionElement( this.database, "database-name" ) );
    }
    
    @Override
    public ServerVersion getCollection( String database ) {
        return this.connection.getEffectiveVersion();
    }
    
    @Override
    public ServerVersion getIndex( String collection ) {
        return this.connection.getEffectiveVersion();
    }
    
    @Override
    public List listIndexes( String database ) {
        // The argument is ignored; the result is always one element naming the bound collection.
        return List.of( new FunctionElement( this.collection, "collection-name" ) );
    }
    
    @Override
    public List listCollections( String database ) {
        // Builds a getSiblingDB expression with the name escaped for ECMAScript, so a"b becomes
        // db.getSiblingDB("a\"b"). listIndexes ignores it, so the result is still the bound
        // collection.
        return this.listIndexes( "db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript( database) + "\")" );
    }
    
    @Override
    public DocumentField2 getDocument( String collection ) {
        return this.queryDocuments();
    }
    
    @Override
    public DocumentField2 findDocument( String database, String collection ) {
        return this.queryDocuments();
    }
    
    @Override
    public DocumentField2 findField( String database, String collection ) {
        return this.queryDocuments();
    }
    
    @Override
    public DocumentField2 getRoot() {
        return new DocumentField2();
    }
    
    private DocumentField2 queryDocuments() {
        // Samples ten documents, running a new query on every call.
        return CollectionQuery.findDocuments( this.connection, this.database, this.collection, 10);
    }
}
