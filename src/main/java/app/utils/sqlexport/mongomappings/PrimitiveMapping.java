/*
 * Column mapping for one scalar field. collectChanges registers the column on the current table on
 * each pass and reports this mapping when the resulting definition differs from the stored one.
 * findRecordInternal then emits the converted document value, or null, under that stored
 * definition, merged with the statements of related mappings. toMap tags the entry PRIMITIVE, and
 * fromMap rebuilds the spec, sets the parent, then loads the settings.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PrimitiveMapping extends ValueMapping {
    /**
     * Set by collectChanges and not copied by the copy constructor, so it is null until a pass
     * runs with both a table and a column name.
     */
    private t3.utils.sqlexport.model.ColumnRef definition;

    public PrimitiveMapping(t3.utils.sqlexport.schema.FieldSpec spec) {
        super(spec);
    }

    public PrimitiveMapping(PrimitiveMapping copy) {
        super(copy);
    }

    public PrimitiveMapping copy() {
        return new PrimitiveMapping(this);
    }

    @Override
    public t3.utils.sqlexport.model.ColumnRef getDefinition() {
        return definition;
    }

    @Override
    protected void collectChanges(List results) {
        refreshIfSourceChanged();

        t3.utils.sqlexport.model.TableRef table = getTable();
        String columnName = getRequestedColumnName();

        if (table != null && columnName != null) {
            t3.veltavio.tosql.ColumnInfo typeObject = getTypeObject().getObject();
            t3.utils.sqlexport.model.ColumnRef currentDefinition = table.addColumn(columnName,
                    typeObject.getSqlType(), typeObject);

            // Objects.equals also covers the first pass: a null stored definition versus a new one
            // counts as a change and reports this mapping.
            if (!Objects.equals(definition, currentDefinition)) {
                results.add(this);
            }

            definition = currentDefinition;
        }
    }

    @Override
    protected t3.utils.sqlexport.model.RecordStatements findRecordInternal(SqlRecordSession session, app.utils.document.DocumentField docSource) {
        t3.utils.sqlexport.model.RecordStatements defs = buildRelated(session, docSource);

        t3.utils.sqlexport.model.RecordStatements result;

        // A missing field or a failed validateOrUseNull writes SQL null; definition.getType() is
        // read only on the conversion branch.
        if (docSource != null && validateOrUseNull(session, docSource)) {
            t3.veltavio.tosql.SqlValue value = convertValue(session, docSource, definition.getType());
            result = defs.merge(t3.utils.sqlexport.model.RecordStatements.of(t3.utils.sqlexport.model.ColumnIndex.of(value, definition)));
        } else {
            result = defs.merge(t3.utils.sqlexport.model.RecordStatements.of(t3.utils.sqlexport.model.ColumnIndex.of((Object) null, definition)));
        }

        return result;
    }

    @Override
    public Map toMap() {
        Map<String, Object> definition = super.toMap();

        definition.put("type", MongoMappingType.PRIMITIVE.name());

        return definition;
    }

    public static PrimitiveMapping fromMap(ContainerMapping parent, Map map) {
        t3.utils.sqlexport.schema.FieldSpec spec = FieldMapping.fieldSpecFromMap(parent, map);
        PrimitiveMapping mapping = new PrimitiveMapping(spec);
        // The parent is set before loadMap runs, so loading happens with the mapping already
        // attached.
        mapping.setParent(parent);
        mapping.loadMap(map);
        return mapping;
    }

    @Override
    public FieldMapping copyAsFieldMapping() {
        return copy();
    }

    @Override
    public Copyable copyAsNode() {
        return copy();
    }
}
