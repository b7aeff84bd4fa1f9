/*
 * Holds the state shared by every page of the add-collection wizard. The fixed inputs are the
 * source, the document and the already-linked collections. The pages write the rest as the user
 * makes choices. The wizard reads it back through its getters once the user finishes.
 */
package t3.eldanex.gui.q.addcollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.MigrationSource;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;

public class ForeignKeyModel {

    private final DocumentField2 document;
    /**
     * The target page rejects any selection matching an entry here, and an empty list makes the
     * wizard skip the related page.
     */
    private final List<CollectionRef> collections;
    private final MigrationSource sourceItem;
    /**
     * Holds the connection of the chosen collection; schemaName and collectionName identify the
     * database and the collection within it.
     */
    private Connection3 selectedCollection;
    private String schemaName;
    private String collectionName;
    /**
     * Starts empty, so the field page's completeness check can run before the selector reports;
     * each report then replaces the whole map.
     */
    private Map<String, CheckState> fieldChecks = new HashMap<>();
    private ForeignKeyType foreignKeyType = ForeignKeyType.NONE;
    /**
     * Null means no related collection; the related page stores null when its "None" row is
     * chosen.
     */
    private CollectionRef relatedItem;
    /**
     * False until a target is chosen; then true unless that collection was newly added in the
     * target page's tree.
     */
    private boolean collectionExists = false;

    public ForeignKeyModel(MigrationSource sourceItem, DocumentField2 document, List<CollectionRef> collections) {
        super();
        this.sourceItem = sourceItem;
        this.document = document;
        this.collections = collections;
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

    public Map<String, CheckState> getFieldChecks() {
        return fieldChecks;
    }

    public void setFieldChecks(Map<String, CheckState> fieldChecks) {
        this.fieldChecks = fieldChecks;
    }

    public ForeignKeyType getForeignKeyType() {
        return foreignKeyType;
    }

    public void setForeignKeyType(ForeignKeyType foreignKeyType) {
        this.foreignKeyType = foreignKeyType;
    }

    public CollectionRef getRelatedItem() { return relatedItem; }

    public void setRelatedItem(CollectionRef relatedItem) { this.relatedItem = relatedItem; }

    public boolean isCollectionExists() { return collectionExists; }

    public void setCollectionExists(boolean collectionExists) { this.collectionExists = collectionExists; }

    public MigrationSource getSourceItem() { return sourceItem; }
}
