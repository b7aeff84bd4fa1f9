/*
 * Relationship that places a foreign-key column in the parent table pointing at this mapping's own
 * table. completeSchema creates that column, typed from a primary key's reference source or from
 * the node's own column definition. findRecordInternal then copies the node's column value from
 * the table record into the foreign-key column. The key name defaults to the parent field's name
 * plus "_fk" and is persisted as "requestedForeignKeyName".
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LinkOnParentMapping extends BaseMapping implements LinkMapping {
    private String foreignKeyName;

    /**
     * Null until completeSchema adds the foreign key; findRecordInternal writes the key value
     * under this definition.
     */
    private t3.utils.sqlexport.model.ColumnRef columnDefinition;

    public LinkOnParentMapping() {
        super();
    }

    public LinkOnParentMapping(LinkOnParentMapping copy) {
        super(copy);
        // Only the key name is copied; the copy's column definition stays null until its own
        // completeSchema runs.
        foreignKeyName = copy.foreignKeyName;
    }

    public LinkOnParentMapping copy() {
        return new LinkOnParentMapping(this);
    }

    @Override
    public boolean isRelational() {
        return true;
    }

    @Override
    protected void initDefaults() {
        super.initDefaults();

        foreignKeyName = defaultForeignKeyName();
    }

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    /**
     * A blank name (null, empty or whitespace) resets to the default; for a parent field named
     * "orders" that gives "orders_fk".
     */
    public void setForeignKeyName(String foreignKeyName) {
        String newValue = foreignKeyName;

        if (StringUtils.isBlank(newValue)) {
            newValue = defaultForeignKeyName();
        }

        this.foreignKeyName = newValue;
    }

    /**
     * With no parent the prefix is empty, giving "_fk".
     */
    protected String defaultForeignKeyName() {
        FieldMapping parent = (FieldMapping) getParent();

        String parentName = "";
        if (parent != null) {
            parentName = parent.getSpec().getName();

        }

        return parentName + "_" + "fk";
    }

    public t3.utils.sqlexport.model.ColumnRef getColumnDefinition() {
        return columnDefinition;
    }

    @Override
    public void completeSchema(List allDataSources) {
        //
        // Only a bound mapping gets a column definition.
        //
        if (isBound()) {
            t3.utils.sqlexport.model.TableRef table = getTable();

            t3.utils.sqlexport.model.TableRef parentTable = getParentTable();
            if (parentTable != null) {
                MappingNode sourceNode = getNode();

                t3.veltavio.tosql.ColumnInfo typeObject;

                if (sourceNode instanceof PrimaryKeyMapping) {
                    ValueMapping pkType = ((PrimaryKeyMapping) sourceNode).getReferenceSource();

                    // Without a reference source no key type can be derived, so no column is added
                    // and columnDefinition keeps its previous value.
                    if (pkType == null) {
                        return;
                    }

                    typeObject = pkType.getTypeObject().getObject();
                } else {
                    typeObject = getNode().buildDbMapping().getDefinition();
                }

                columnDefinition = parentTable.addForeignKey(foreignKeyName, table, typeObject);
            }
        }
    }

    /**
     * Builds this table's record, looks up the value of the node's own column in it, and merges
     * that value in under the foreign-key column; a missing node yields empty statements.
     */
    @Override
    protected t3.utils.sqlexport.model.RecordStatements findRecordInternal(SqlRecordSession session, app.utils.document.DocumentField docSource) {
        MappingNode parent = getNode();
        if (parent == null) {
            return t3.utils.sqlexport.model.RecordStatements.empty();
        }

        t3.utils.sqlexport.model.RecordStatements result = createTableRecord(session, docSource);

        result = result.merge(t3.utils.sqlexport.model.RecordStatements.of(t3.utils.sqlexport.model.ColumnIndex.of(result.getIndex(parent.buildDbMapping()).getValue(), columnDefinition)));

        return result;
    }

    @Override
    public Map toMap() {
        Map<String, Object> result = super.toMap();
        result.put("type", RelationshipType.LINK_ON_PARENT.name());
        result.put("requestedForeignKeyName", foreignKeyName);

        return result;
    }

    @Override
    protected void loadMap(Map map) {
        super.loadMap(map);
        // Read raw from the map, so a missing key leaves the name null rather than applying the
        // default as setForeignKeyName would.
        foreignKeyName = (String) map.get("requestedForeignKeyName");
    }

    public static LinkOnParentMapping fromMap(FieldMapping fieldMapping, Map map) {
        return (LinkOnParentMapping) initFromMap(fieldMapping, new LinkOnParentMapping(), map);
    }

    @Override
    public Relationship copyAsMapping() {
        return copy();
    }

    @Override
    public Copyable copyAsNode() {
        return copy();
    }
}
