/*
 * Key node that takes its value from another field mapping, the target, read as a ValueMapping.
 * The key column is the target's column definition; collectDbFields makes it the primary key of
 * the parent's table. findRecordInternal finds the document that holds the key, builds or fetches
 * the key record, stores the key value in the session for the referenced table and returns it.
 * Only referenceFieldName is saved, and fromMap leaves the target null until setReferencedField is
 * called.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ColumnIndex;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.RecordStatements;

/**
 * Stores the key for a foreign key relation.
 * Points to another field mapping whose value is used as the key.
 */
public class PrimaryKeyMapping extends MappingNode {

    public static final String TYPE_NAME = "REFERENCE";

    private String referenceFieldName;

    private FieldMapping target;

    /**
     * This uses the implicit super(), so the key name starts as "ID".
     */
    public PrimaryKeyMapping(String referenceFieldName, FieldMapping target) {
        this.referenceFieldName = referenceFieldName;
        this.target = target;
    }

    public PrimaryKeyMapping(PrimaryKeyMapping other) {
        super(other);
        this.referenceFieldName = other.referenceFieldName;
        // The copy points at the same target instance.
        this.target = other.target;
    }

    public PrimaryKeyMapping copy() {
        return new PrimaryKeyMapping( this);
    }

    public String getReferenceFieldName() {
        return referenceFieldName;
    }

    public FieldMapping getReferencedField() {
        return target;
    }

    public void setReferencedField(FieldMapping field) {
        target = field;
    }

    //------------------------------------------------------------------
    // Database access.
    //------------------------------------------------------------------

    public ColumnRef buildDbMapping() {
        return resolveDbMapping();
    }

    protected ColumnRef resolveDbMapping() {
        var f = getReferenceSource();
        ColumnRef result = null;
        if ( f != null) {
            result = f.getDefinition();
        }
        return result;
    }

    protected ValueMapping getReferenceSource() {
        // The cast requires a ValueMapping target; a null target yields null, and resolveDbMapping
        // then returns null.
        return (ValueMapping) target;
    }

    @Override
    protected void collectDbFields( List<ColumnRef> toFill) {
        var ColumnRef = resolveDbMapping();
        if ( ColumnRef != null) {
            var parent = (BaseMapping) getParent();
            // The resolved column becomes the primary key of the parent BaseMapping's table
            // instead of being added to the list.
            parent.getTable().setPrimaryKey(ColumnRef);
        }
    }

    @Override
    public void collectInto(List list) {
        // Adds no fields.
    }

    @Override
    protected RecordStatements findRecordInternal( SqlRecordSession session, DocumentField document) {
        var result = RecordStatements.empty();
        var source = getReferenceSource();
        var referenceColumn = source.getDefinition();
        var parent = (BaseMapping) getParent();
        // A non-relational parent, or a target without a column definition, gives empty
        // statements.
        if ( parent.isRelational() && referenceColumn != null) {
            RecordStatements keyRecord = null;
            var referencePath = target.getSpec().getPath();
            DocumentField referenceDocument;
            // Under ArrayElementsToRows the current document is already the array element, so no
            // path lookup is needed.
            if ( target.getContainer() instanceof ArrayElementsToRows) {
                referenceDocument = document;
            } else {
                // Otherwise the target's path is resolved from the document's getDocument(); a
                // null document gives a null reference document.
                referenceDocument = document == null ? null : document.getDocument().resolvePath(referencePath);
            }
            var referenceTable = referenceColumn.getTable();
            // This is an identity test. When the same document is used, the key is converted from
            // it directly to the column type. A null document, or one that fails validateOrSkip,
            // gives a null key value for the column.
            if ( referenceDocument == document) {
                if ( document != null && source.validateOrSkip( session, document)) {
                    result = result.merge(RecordStatements.of( ColumnIndex.of( source.convertValue(session, document, referenceColumn.getType()), referenceColumn)));
                } else {
                    result = result.merge(RecordStatements.of( ColumnIndex.of( (Object) null, referenceColumn)));
                }
                keyRecord = result;
            } else {
                // A different document is handed to the source mapping, which builds its own
                // record from it.
                keyRecord = source.findRecord( session, referenceDocument);
            }
            // For log messages, a null table shows as <null> and a present one shows its name in
            // single quotes.
            var tableName = "<null>";
            if ( referenceTable != null) {
                tableName = "'" + referenceTable.getName() + "'";
            }
            if ( keyRecord == null) {
                session.getLog().error("Missing primary key record for table " + tableName + ".");
            } else {
                var keyField = keyRecord.getIndex( referenceColumn);
                if ( keyField == null) {
                    session.getLog().error("Missing primary key value for table " + tableName + ".");
                } else {
                    // The key value is recorded for the referenced table with the flag false, and
                    // the returned statements then hold only this key field.
                    session.putResult( referenceTable, keyField, false);
                    result = RecordStatements.of( keyField);
                }
            }
        }
        return result;
    }

    private boolean isValidTarget( FieldMapping target) {
        return true;
    }


    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put( "type", TYPE_NAME);
        map.put( "referenceFieldName", referenceFieldName);
        return map;
    }

    public static PrimaryKeyMapping fromMap(BaseMapping parent, Map data) {
        String referenceField = (String) data.get("referenceFieldName");
        // The target stays null here; the reference name is whatever the map holds, null included.
        PrimaryKeyMapping result = new PrimaryKeyMapping( referenceField, null);
        result.loadMap( data);
        // The parent is attached after loading, so the loaded key name is already set when the
        // node is bound.
        result.setParent(parent);
        return result;
    }

    //------------------------------------------------------------------
    // Miscellanea.
    //------------------------------------------------------------------

    @Override
    public MappingNode copyAsIdMapping() {
        return copy();
    }

    @Override
    public Copyable copyAsNode() {
        return copy();
    }
}
