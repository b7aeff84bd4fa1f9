/*
 * Holds the inputs and choices of the extract wizard. The document, the collections and the
 * related item come from the constructor. ExtractTargetPage writes the target connection,
 * database, collection name and existence flag. Unlike the add-collection model, it has no source
 * item, field checks or key type.
 */
package t3.eldanex.gui.q.extract;

import java.util.List;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;

public class ExtractModel {

    private final DocumentField2 document;
    /**
     * Collections the target must not match; ExtractTargetPage rejects selecting any of them.
     */
    private final List<CollectionRef> collections;
    private Connection3 selectedCollection;
    private String schemaName;
    private String collectionName;
    private CollectionRef relatedItem;
    /**
     * False until a target is chosen; then true unless the collection was newly added in the
     * page's tree.
     */
    private boolean collectionExists = false;

    public ExtractModel(
        DocumentField2 document, List<CollectionRef> collections, CollectionRef relatedItem) {
        super();
        this.document = document;
        this.collections = collections;
        this.relatedItem = relatedItem;
    }

    public DocumentField2 getDocument() {
        return document;
    }

    public List<CollectionRef> getCollections() {
        return collections;
    }

    public Connection3 getSelectedCollection() {
        return selectedCollection;
    }

    public void setSelectedCollection(Connection3 connection) {
        this.selectedCollection = connection;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public CollectionRef getRelatedItem() { return relatedItem; }

    public void setRelatedItem(CollectionRef relatedItem) { this.relatedItem = relatedItem; }

    public boolean isCollectionExists() { return collectionExists; }

    public void setCollectionExists(boolean collectionExists) { this.collectionExists = collectionExists; }
}
