/*
 * Abstract base for mapping nodes that pull data out of a document and return it as record
 * statements. It keeps a parent link and calls onFirstBind whenever that link goes from null to
 * non-null. getBoundFields asks the target to collect its fields only while isBound holds.
 * Subclasses define the binding test, the record lookup and the conversion to and from a map.
 */
package app.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.RecordStatements;

/**
 * Extracts itself from a MongoDB document and stores the data in the according RecordStatements object.
 */
public abstract class ColumnDefinition implements Copyable {

    private Copyable parent;

    public ColumnDefinition() {
    }

    public ColumnDefinition(ColumnDefinition other) {
        // The copy shares the same parent reference and is assigned directly, so onFirstBind does
        // not run for the copy.
        this.parent = other.parent;
    }

    protected abstract void onFirstBind();

    @Override
    public Copyable getParent() {
        return parent;
    }

    @Override
    public void setParent(Copyable parent) {
        // This must be computed before the assignment, because afterwards the old parent is gone;
        // for example, null then a node gives true, and a node then another node gives false.
        var willBeAdded = ( this.parent == null && parent != null);
        this.parent = parent;
        if ( willBeAdded) {
            onFirstBind();
        }
    }

    public abstract boolean isBound();

    public final List<FieldMapping> getBoundFields() {
        List<FieldMapping> result = new ArrayList<>();
        // An unbound definition returns an empty list.
        if ( isBound()) {
            getTarget().collectInto(result);
        }
        return result;
    }

    public abstract RecordStatements findRecord( SqlRecordSession session, DocumentField document);

    protected abstract RecordStatements findRecordInternal( SqlRecordSession session, DocumentField document);

    protected abstract Map toMap();

    protected abstract void loadMap( Map map);
}
