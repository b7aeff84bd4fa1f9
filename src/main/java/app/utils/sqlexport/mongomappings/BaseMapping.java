package app.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;

/**
 * Base of the relationships. It keeps the requested table name, the table made for the current
 * schema pass and the key node (an automatic sequence or a reference to a field).
 */
public abstract class BaseMapping extends ColumnDefinition implements Relationship {
    private String requestedTableName;
    private MappingNode node;
    private TableRef table;

    public BaseMapping() {
    }

    /**
     * The copy starts without a parent; its new field mapping binds it.
     */
    public BaseMapping(BaseMapping copy) {
        // The table is not copied. The copy has none until its own schema pass runs createTable.
        this.requestedTableName = copy.requestedTableName;
        if (copy.node != null) {
            // The node is copied and re-parented, so the copy never shares the original's node.
            this.node = copy.node.copyAsIdMapping();
            this.node.setParent(this);
        }
    }

    @Override
    protected void onFirstBind() {
        // Defaults wait for the first bind because the sequence start comes from the field
        // mapping, which is only reachable once a parent is set.
        initDefaults();
    }

    /**
     * A relationship without a key node gets an automatic sequence starting at the field's
     * default key value.
     */
    protected void initDefaults() {
        if (node == null) {
            FieldMapping field = getFieldMapping();
            // Without a field mapping the sequence starts at 0.
            node = new AutoIncrementColumn(field != null ? field.getDefaultPrimaryKeyValue() : 0);
            node.setParent(this);
        }
    }

    @Override
    public boolean isBound() {
        FieldMapping field = getFieldMapping();
        // Bound only while the field mapping still points back at this relationship. A
        // relationship replaced on its field stops being bound, so collectInto and findRecord do
        // nothing for it.
        return field != null && field.getRelation() == this && field.isBound();
    }

    @Override
    public FieldMapping getTarget() {
        return getFieldMapping();
    }

    @Override
    public FieldMapping getFieldMapping() {
        return (FieldMapping) getParent();
    }

    /**
     * The requested name, or by default the field's path joined with "_".
     */
    protected String getRequestedTableName() {
        if (requestedTableName != null) {
            return requestedTableName;
        }
        FieldMapping field = getFieldMapping();
        // For example, a field at path orders.items gives the table name orders_items.
        return field != null ? field.getQualifiedName("_") : null;
    }

    @Override
    public String getTableName() {
        return getRequestedTableName();
    }

    @Override
    public void setTableName(String name) {
        // Setting null brings back the default name taken from the field path.
        this.requestedTableName = name;
        markDirty();
    }

    @Override
    public MappingNode getNode() {
        return node;
    }

    @Override
    public void setNode(MappingNode node) {
        // The old node is detached so it no longer points at this relationship. Setting the same
        // node again keeps its parent.
        if (this.node != null && this.node != node) {
            this.node.setParent(null);
        }
        this.node = node;
        if (node != null) {
            node.setParent(this);
        }
        // Listeners are notified even when the same node is set again.
        markDirty();
    }

    @Override
    public FieldMapping getParentMapping() {
        return null;
    }

    /**
     * A relationship with a table of its own takes no parent table; only embedded ones do.
     */
    @Override
    public void setParentMapping(FieldMapping parent) {
    }

    @Override
    public List<FieldMapping> getAvailableParentMappings() {
        return Collections.emptyList();
    }

    @Override
    public FieldMapping getEffectiveParentMapping() {
        FieldMapping parent = getParentMapping();
        if (parent != null) {
            return parent;
        }
        FieldMapping field = getFieldMapping();
        return field != null ? field.getContainer() : null;
    }

    @Override
    public boolean isAutoIncrement() {
        // A sequence node counts only when the rows go to a table of their own.
        return isRelational() && node instanceof AutoIncrementColumn;
    }

    @Override
    public TableRef getTable() {
        return table;
    }

    /**
     * The table of the field's container, or null for the root.
     */
    protected TableRef getParentTable() {
        FieldMapping field = getFieldMapping();
        ContainerMapping container = field != null ? field.getContainer() : null;
        return container != null ? container.getTable() : null;
    }

    @Override
    public FieldMapping getSourceField() {
        FieldMapping field = getFieldMapping();
        // A relational mapping writes to its own field's table. An embedded one asks its
        // container's relationship, recursively, until it reaches a relational one or a container
        // without a relation.
        if (field == null || isRelational()) {
            return field;
        }
        ContainerMapping container = field.getContainer();
        if (container != null && container.getRelation() != null) {
            return container.getRelation().getSourceField();
        }
        return field;
    }

    /**
     * Makes the table of this pass: a table of its own under the requested name, or the parent's
     * table when no name is requested. The key node adds its column.
     */
    protected TableRef createTable(List statements) {
        String name = getRequestedTableName();
        if (name == null) {
            table = getParentTable();
        } else {
            // Only collectInto calls this, and only when bound, so the field mapping is set here.
            MappingSchema schema = getFieldMapping().getSchema();
            table = schema != null ? schema.createTable(name) : null;
        }
        // The key node adds its column only once there is a table. With no schema, nothing is
        // collected.
        if (node != null && table != null) {
            node.collectInto(statements);
        }
        return table;
    }

    @Override
    public void collectInto(List statements) {
        if (isBound()) {
            createTable(statements);
        }
    }

    @Override
    public void completeSchema(List statements) {
        if (isBound() && node != null && table != null) {
            node.collectDbFields(new ArrayList<>());
        }
    }

    @Override
    public RecordStatements findRecord(SqlRecordSession session, DocumentField document) {
        // An unbound relationship yields empty statements rather than null.
        if (!isBound()) {
            return RecordStatements.empty();
        }
        return findRecordInternal(session, document);
    }

    @Override
    protected RecordStatements findRecordInternal(SqlRecordSession session, DocumentField document) {
        return createTableRecord(session, document);
    }

    /**
     * The key of the row this relationship writes for the document.
     */
    protected RecordStatements createTableRecord(SqlRecordSession session, DocumentField document) {
        return node != null ? node.findRecord(session, document) : RecordStatements.empty();
    }

    @Override
    public void markDirty() {
        FieldMapping field = getFieldMapping();
        if (field != null) {
            field.notifyChanged();
        }
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // The name is stored even when null, so reloading clears an old name. The default name is
        // never stored; it is recomputed from the field path.
        map.put("requestedTableName", requestedTableName);
        if (node != null) {
            map.put("node", node.toMap());
        }
        return map;
    }

    @Override
    protected void loadMap(Map map) {
        // A missing key gives null, which means the default name.
        requestedTableName = (String) map.get("requestedTableName");
        Map nodeMap = (Map) map.get("node");
        // A missing or unparsable node keeps the current one. A replaced node is detached first.
        if (nodeMap != null) {
            MappingNode loaded = MappingNode.parse(this, nodeMap);
            if (loaded != null) {
                if (node != null && node != loaded) {
                    node.setParent(null);
                }
                node = loaded;
            }
        }
    }

    /**
     * Binds the relationship to its field mapping and loads its stored state.
     */
    protected static BaseMapping initFromMap(FieldMapping parent, BaseMapping relation, Map map) {
        // The parent is set before loading, so the loaded state and the node parsed for this
        // relationship already see its field mapping.
        relation.setParent(parent);
        relation.loadMap(map);
        return relation;
    }

    /**
     * An unknown type makes valueOf throw.
     */
    public static Relationship relationFromMap(FieldMapping parent, Map map) {
        // A missing type passes null to valueOf, which throws too.
        switch (RelationshipType.valueOf((String) map.get("type"))) {
            case EMBED:
                return MaskingRule.fromMap(parent, map);
            case LINK_ON_CHILD:
                return NullMapping.fromMap(parent, map);
            case LINK_ON_PARENT:
                return LinkOnParentMapping.fromMap(parent, map);
            // Any other type becomes a detached relationship.
            default:
                return DetachedRelationship.fromMap(parent, map);
        }
    }
}
