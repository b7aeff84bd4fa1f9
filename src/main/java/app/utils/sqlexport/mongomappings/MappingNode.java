/*
 * Abstract base for the node that supplies a table key beneath a BaseMapping parent. It stores a
 * requested key name, which starts as "ID", and saves it under "requestedPrimaryKeyName". parse
 * picks the concrete subclass from the map's "type". findRecord calls findRecordInternal only
 * while the node is bound, which needs a bound parent that holds this node as its node. Binding,
 * target lookup and dirty marking all cast the parent to BaseMapping.
 */
package app.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.RecordStatements;

public abstract class MappingNode extends ColumnDefinition {

    /**
     * This is a final instance field, not a static one, so each node carries its own "ID" default.
     */
    public final String defaultKeyName = "ID";

    private String primaryKeyName;

    public MappingNode() {
        super();
        this.primaryKeyName = defaultKeyName;
    }

    /**
     * The copy keeps the source's parent reference and its current key name, which may differ from
     * the default.
     */
    public MappingNode(MappingNode other) {
        super(other);
        this.primaryKeyName = other.primaryKeyName;
    }

    public abstract MappingNode copyAsIdMapping();

    /**
     * The parent must be a BaseMapping. A node replaced as the parent's child mapping keeps its
     * parent but counts as unbound.
     */
    @Override
    public boolean isBound() {
        BaseMapping parent = (BaseMapping) getParent();
        return (parent != null && parent.isBound() && parent.getNode() == this);
    }

    @Override
    public FieldMapping getTarget() {
        // The target is taken from the parent mapping, and is null while no parent is set.
        BaseMapping parent = (BaseMapping) getParent();
        if (parent == null) {
            return null;
        }
        return parent.getTarget();
    }

    @Override
    protected void onFirstBind() {
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    /**
     * Only an BaseMapping parent is marked dirty; any other parent is left unchanged.
     */
    public void setPrimaryKeyName(String primaryKeyName) {
        assignKeyName(primaryKeyName);
        markDirty();
    }

    /**
     * Update the primary key name. Does not mark the parent dirty.
     */
    protected void assignKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
    }

    protected void markDirty() {
        var parent = (BaseMapping) getParent();
        if (parent instanceof BaseMapping) {
            parent.markDirty();
        }
    }

    public abstract ColumnRef buildDbMapping();

    @Override
    public final RecordStatements findRecord( SqlRecordSession session, DocumentField document) {
        if (isBound()) {
            return findRecordInternal( session, document);
        }
        // An unbound node, for example one replaced in its parent, contributes no statements.
        return RecordStatements.empty();
    }

    protected abstract void collectDbFields( List<ColumnRef> toFill);

    @Override
    protected abstract RecordStatements findRecordInternal( SqlRecordSession session, DocumentField document);

    @Override
    protected Map toMap() {
        Map map = new HashMap();
        map.put("requestedPrimaryKeyName", primaryKeyName);
        return map;
    }

    @Override
    protected void loadMap(Map map) {
        // If the map lacks this key, the name becomes null rather than falling back to "ID".
        primaryKeyName = (String) map.get("requestedPrimaryKeyName");
    }

    public static MappingNode parse(BaseMapping parent, Map data) {
        MappingNode result = null;
        var type = (String) data.get("type");
        // For example, "AUTOMATIC" builds an AutoIncrementColumn and "REFERENCE" builds a
        // PrimaryKeyMapping; a missing or other type returns null.
        if ("AUTOMATIC".equals(type)) {
            result = AutoIncrementColumn.fromMap(parent, data);
        } else if (PrimaryKeyMapping.TYPE_NAME.equals(type)) {
            result = PrimaryKeyMapping.fromMap(parent, data);
        }
        return result;
    }

    @Override
    public Copyable copyAsNode() {
        // Routing through copyAsIdMapping means each subclass implements only that method.
        return copyAsIdMapping();
    }
}
