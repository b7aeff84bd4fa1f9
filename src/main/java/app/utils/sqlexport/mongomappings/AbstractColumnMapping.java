/*
 * Holds the settings of a mapping that exports a field's values as one SQL column: the requested
 * column name, the requested SQL type, and one resolved type object per export format. assignChild
 * either copies these from another column mapping or seeds them from the field's recommended SQL
 * type and the registries. applyRegistries later matches each format's type object against newly
 * supplied registries by identifier. toMap and loadMap persist the settings, and a stored map
 * without "typeObjects" makes the next applyRegistries rebuild every format. The type-object
 * accessors act only on the format chosen by the schema's database policy.
 */
package app.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;

/**
 * A mapping that exports contained values as a column
 */
public abstract class AbstractColumnMapping extends FieldMapping {
    /**
     * Null until assigned; refreshIfSourceChanged regenerates a default name whenever this is
     * null, so setting it to null requests a fresh default.
     */
    private String requestedColumnName;
    /**
     * Resolved SQL type per export format. Each copy holds its own map instance.
     */
    private Map<SqlFormat, t3.utils.sqlexport.ExportObjectRef> typeObjects;

    /**
     * Stays null unless assignChild, copyFrom or a loaded "requestedColumnType" sets it; toMap
     * omits it when null, and a rebuild in applyRegistries then falls back to each registry's
     * first default object.
     */
    private SqlType requestedSqlType;

    /**
     * Last source field seen through the relation; refreshIfSourceChanged compares it by reference
     * to detect that the source has changed.
     */
    private FieldMapping sourceMapping;

    /**
     * Set when a loaded map had no "typeObjects". The next applyRegistries then rebuilds every
     * format from scratch.
     */
    private boolean needsTypeRebuild = false;

    public AbstractColumnMapping(t3.utils.sqlexport.schema.FieldSpec spec) {
        super(spec);
    }

    /**
     * Copies the base part first, then the column settings through copyFrom.
     */
    public AbstractColumnMapping(AbstractColumnMapping copy) {
        super(copy);
        copyFrom(copy);
    }

    /**
     * The type-object map is copied into a new HashMap, so a later put or replace on one mapping
     * does not change the other; the ExportObjectRef entries themselves are the same instances in
     * both.
     */
    protected void copyFrom(AbstractColumnMapping copy) {
        requestedColumnName = copy.requestedColumnName;
        requestedSqlType = copy.requestedSqlType;
        typeObjects = copy.typeObjects == null ? null : new HashMap<>(copy.typeObjects);
        sourceMapping = copy.sourceMapping;
    }

    @Override
    public void assignChild(FieldMapping copy) {
        // A column mapping donor is copied as is; any other mapping gets fresh defaults: the
        // default column name, the recommended SQL type, and the registry's default object for
        // that type in each available migration export format.
        if (copy instanceof AbstractColumnMapping) {
            copyFrom((AbstractColumnMapping) copy);
        } else {
            requestedColumnName = defaultColumnName();

            typeObjects = new HashMap<>();
            requestedSqlType = getRecommendedSqlType();

            Map<SqlFormat, t3.utils.sqlexport.SqlTypeRegistry> types = getRegistries();
            for (SqlFormat format : SqlFormat.availableMigrationExportFormats()) {
                // A format listed by availableMigrationExportFormats with no registry in
                // getRegistries makes types.get return null and this call throw
                // NullPointerException.
                typeObjects.put(format, types.get(format).getDefaultObject(requestedSqlType));
            }

            // Records the current source after the name was derived from it, so the next
            // refreshIfSourceChanged keeps that name instead of regenerating it.
            refreshSource();
        }
    }

    @Override
    public void applyRegistries(Map types) {
        // A full rebuild uses the requested SQL type where set, and otherwise the registry's first
        // default type. needsTypeRebuild is cleared afterwards, so later calls match identifiers.
        if (needsTypeRebuild) {
            typeObjects = new HashMap<>();

            for (Map.Entry<SqlFormat, t3.utils.sqlexport.SqlTypeRegistry> entry : ((Map<SqlFormat, t3.utils.sqlexport.SqlTypeRegistry>) types).entrySet()) {
                SqlFormat format = entry.getKey();
                t3.utils.sqlexport.SqlTypeRegistry registry = entry.getValue();

                if (requestedSqlType != null) {
                    typeObjects.put(format, registry.getDefaultObject(requestedSqlType));
                } else {
                    // With no requested type, element 0 of the registry's default objects is used;
                    // an empty list throws IndexOutOfBoundsException here.
                    typeObjects.put(format, (t3.utils.sqlexport.ExportObjectRef) registry.getDefaultObjects().get(0));
                }
            }

            needsTypeRebuild = false;
            return;
        }

        // Normal path: for each supplied format, the current type object is replaced by the
        // registry's object with the same identifier, or by the recommended default when no
        // identifier matches.
        for (Map.Entry<SqlFormat, t3.utils.sqlexport.SqlTypeRegistry> entry : ((Map<SqlFormat, t3.utils.sqlexport.SqlTypeRegistry>) types).entrySet()) {
            SqlFormat format = entry.getKey();
            t3.utils.sqlexport.SqlTypeRegistry registry = entry.getValue();

            t3.utils.sqlexport.ExportObjectRef oldTypeObject = typeObjects.get(format);

            // A format with no entry yet, such as one absent from loaded data, is first seeded
            // with the recommended default and then matched like any other.
            if (oldTypeObject == null) {
                t3.utils.sqlexport.ExportObjectRef typeObject = ((t3.utils.sqlexport.SqlTypeRegistry) types.get(format)).getDefaultObject(getRecommendedSqlType());
                oldTypeObject = typeObject;
                typeObjects.put(format, oldTypeObject);
            }

            boolean replaced = false;

            for (t3.utils.sqlexport.ExportObjectRef newRef : (List<t3.utils.sqlexport.ExportObjectRef>) registry.getAllObjects()) {
                //
                // We keep the same type object if the identifier matches.
                //
                if (oldTypeObject.getIdentifier().equals(newRef.getIdentifier())) {
                    replaced = true;
                    // replace(key, old, new) writes only while the entry still equals
                    // oldTypeObject, which holds here because it was just read or put.
                    typeObjects.replace(format, oldTypeObject, newRef);
                    break;
                }
            }

            if (!replaced) {
                //
                // No matching identifier: fall back to the recommended
                // type for the field type.
                //
                typeObjects.replace(format, oldTypeObject, ((t3.utils.sqlexport.SqlTypeRegistry) types.get(format)).getDefaultObject(getRecommendedSqlType()));
            }
        }
    }

    /**
     * Records the current source without touching the column name; loadMap relies on this so a
     * loaded name is not overwritten.
     */
    protected void refreshSource() {
        sourceMapping = getRelation().getSourceField();
    }

    /**
     * PrimitiveMapping.collectChanges calls this before reading the column name, so a moved source
     * yields a regenerated default name.
     */
    protected void refreshIfSourceChanged() {
        FieldMapping newSource = getRelation().getSourceField();

        //
        // Regenerate the default column name when there is none yet or
        // the source mapping has changed.
        //
        if (requestedColumnName == null || newSource != sourceMapping) {
            requestedColumnName = defaultColumnName();
            sourceMapping = newSource;
        }
    }

    public SqlType getRecommendedSqlType() {
        return SqlType.getRecommendedSqlTypeForFieldType(getSpec().getType().getType());
    }

    /**
     * Uses the spec name; inside a container whose relation points at a different source field,
     * the name is built by qualify with "_" and that source. Without a container the plain spec
     * name is returned.
     */
    private String defaultColumnName() {
        String columnName = getSpec().getName();

        if (getContainer() != null) {
            FieldMapping source = getRelation().getSourceField();
            if (source != this) {
                columnName = qualify("_", source);
            }
        }

        return columnName;
    }

    /**
     * Logs up to two warnings: for a MIXED scalar type or an array type with more than one element
     * type, and for an active-format type object whose SQL type differs from the recommended one.
     */
    @Override
    protected void recordDetails(SqlRecordSession session) {
        t3.utils.sqlexport.schema.FieldSpec spec = getSpec();
        if (spec.getType() == t3.utils.sqlexport.schema.ScalarSchemaType.MIXED || (spec.getType() instanceof t3.utils.sqlexport.schema.ArraySchemaType && ((t3.utils.sqlexport.schema.ArraySchemaType) spec.getType()).getTypes().size() > 1)) {
            session.getLog().warning("The mapping has a mixed field type, resulting values will use a JSON representation.");
        }

        if (typeObjects.get(getSchema().getDatabase().getPolicy().getFormat()).getObject().getSqlType() != getRecommendedSqlType()) {
            session.getLog().warning("The mapping does not use the recommended SQL target type, resulting values might be inaccurate or 'null' without further warnings.");
        }
    }

    public String getRequestedColumnName() {
        return requestedColumnName;
    }

    /**
     * Goes through assignColumnName so subclasses can change how the name is stored, then signals
     * the change.
     */
    public void setRequestedColumnName(String columnName) {
        assignColumnName(columnName);
        notifyChanged();
    }

    protected void assignColumnName(String columnName) {
        requestedColumnName = columnName;
    }

    /**
     * Looks up the format from the schema's database policy; returns null when that format has no
     * entry.
     */
    public t3.utils.sqlexport.ExportObjectRef getTypeObject() {
        return typeObjects.get(getSchema().getDatabase().getPolicy().getFormat());
    }

    /**
     * Map.replace(key, value) writes only when the active format already has an entry; otherwise
     * the map is unchanged, though notifyChanged still runs.
     */
    public void putTypeObject(t3.utils.sqlexport.ExportObjectRef ref) {
        typeObjects.replace(getSchema().getDatabase().getPolicy().getFormat(), ref);
        notifyChanged();
    }

    public void setSqlType(SqlType sqlType) {
        applySqlType(sqlType);
        notifyChanged();
    }

    /**
     * Changes the SQL type inside the active format's existing type object in place;
     * requestedSqlType is not updated.
     */
    protected void applySqlType(SqlType sqlType) {
        typeObjects.get(getSchema().getDatabase().getPolicy().getFormat()).getObject().setSqlType(sqlType);
    }

    public FieldMapping getSourceMapping() {
        return sourceMapping;
    }

    public abstract t3.utils.sqlexport.model.ColumnRef getDefinition();

    /**
     * Formats are keyed by enum name, and "typeObjects" is always written, so a map produced here
     * never sets needsTypeRebuild when loaded back.
     */
    @Override
    protected Map toMap() {
        Map<String, Object> result = super.toMap();
        result.put("requestedColumnName", requestedColumnName);

        if (requestedSqlType != null) {
            result.put("requestedColumnType", requestedSqlType.name());
        }

        Map<String, Object> typeObjectMap = new HashMap<>();
        for (Map.Entry<SqlFormat, t3.utils.sqlexport.ExportObjectRef> entry : typeObjects.entrySet()) {
            typeObjectMap.put(entry.getKey().name(), entry.getValue().toMap());
        }
        result.put("typeObjects", typeObjectMap);

        return result;
    }

    /**
     * Order: base fields, column name, then either the stored type objects or the rebuild flag,
     * then the requested type, and finally refreshSource so the source is recorded while the
     * loaded name is kept.
     */
    @Override
    protected void loadMap(Map map) {
        super.loadMap(map);

        this.requestedColumnName = (String) map.get("requestedColumnName");

        if (map.containsKey("typeObjects")) {
            Map<String, Object> typeObjectMap = (Map<String, Object>) map.get("typeObjects");
            typeObjects = new HashMap<>();

            for (Map.Entry<String, Object> entry : typeObjectMap.entrySet()) {
                // Loaded type objects replace the whole map. Any format missing from the stored
                // data stays unset until applyRegistries seeds it.
                typeObjects.put(SqlFormat.fromString(entry.getKey()),
                        t3.utils.sqlexport.ExportObjectRef.fromMap((Map<String, Object>) entry.getValue()));
            }
        } else {
            needsTypeRebuild = true;
        }

        if (map.containsKey("requestedColumnType")) {
            // SqlType.valueOf throws IllegalArgumentException for a stored name that matches no
            // constant.
            this.requestedSqlType = SqlType.valueOf((String) map.get("requestedColumnType"));
        }

        refreshSource();
    }
}
