/*
 * Maps an array field to child table rows, one per element, with each row carrying the element's
 * position in an integer index column. Child mappings are built one per element type declared in
 * the array schema, and elementNames links each type to the name of the child that handles it.
 * collectChanges must run before records are produced, because it creates the index column that
 * findRecordInternal writes into. During export, each element's runtime type picks its child
 * mapping. That child's statements are combined with the related statements and the index value.
 */
package app.utils.sqlexport.mongomappings;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import app.utils.TextUtils2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.ArraySchemaType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.MongoType;
import t3.utils.sqlexport.schema.ObjectSchemaType;
import t3.utils.sqlexport.model.ColumnIndex;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.RecordStatements;

/**
 * Mapping that allows a list to be represented relationally, i.e. as multiple records,
 * one per list element, each record carrying the element's position in an index column.
 */
public class ArrayElementsToRows extends VisitableContainerMapping {

    private String indexColumnName;
    /**
     * Set by collectChanges; copies and newly loaded instances keep it null until that runs.
     */
    private ColumnRef indexColumn;
    /**
     * For every element type, the name of the child field that represents it
     */
    Map elementNames;

    public ArrayElementsToRows(FieldSpec spec) {
        super(spec);
        elementNames = new HashMap();
    }

    /**
     * Copies only the index column name. elementNames starts empty and indexColumn unset, so the
     * copy has no type-to-child links until fields are linked or loaded.
     */
    public ArrayElementsToRows(ArrayElementsToRows o) {
        super(o);
        this.indexColumnName = o.indexColumnName;
        elementNames = new HashMap();
    }

    public ArrayElementsToRows copy() {
        return new ArrayElementsToRows(this);
    }

    @Override
    public List getFieldSpecs() {
        FieldSpec root = getSpec();
        // Builds one spec per element type, named after the type's FieldType text and sorted by
        // that name, so the listed order does not follow the schema's declaration order.
        return ((ArraySchemaType)root.getType()).getTypes().stream()
                .map(t -> new FieldSpec(root, typeName(t), t, true))
                .sorted(Comparator.comparing(FieldSpec::getName))
                .collect(Collectors.toList());
    }

    @Override
    public void buildChildren(TypeMapping qa) {
        buildChildMappings(qa);
    }

    protected void copyIndexColumnFrom(ArrayElementsToRows copyFrom) {
        this.indexColumnName = copyFrom.indexColumnName;
    }

    @Override
    protected void assignChild(FieldMapping field) {
        // Another array-to-rows mapping passes on its index column name; any other kind of mapping
        // resets it to "INDEX".
        if (field instanceof ArrayElementsToRows) {
            ArrayElementsToRows copyFrom = (ArrayElementsToRows) field;
            copyIndexColumnFrom(copyFrom);
        } else {
            indexColumnName = "INDEX";
        }
    }

    public String getIndexColumnName() {
        return indexColumnName;
    }

    /**
     * The public setter notifies listeners, while storeIndexColumnName changes the value without
     * notification.
     */
    public void setIndexColumnName(String columnName) {
        storeIndexColumnName(columnName);
        notifyChanged();
    }

    protected void storeIndexColumnName(String columnName) {
        this.indexColumnName = columnName;
    }

    @Override
    protected void collectChanges(List list) {
        // Registers the index column as INT32 and keeps its reference, which findRecordInternal
        // reads for every element; the children add their own columns afterwards.
        indexColumn = getTable().addColumn(indexColumnName, SqlType.INT32, new ColumnInfo(SqlType.INT32));
        for (FieldMapping o : getFields()) {
            o.collectInto(list);
        }
    }

    @Override
    protected RecordStatements findRecordInternal(SqlRecordSession session, DocumentField v) {
        RecordStatements result = RecordStatements.empty();
        if (isNullOrUndefined(v)) {
            return result;
        }
        if (!validateOrSkip(session, v)) {
            return result;
        }
        // Indexes come from the position in the original list, so skipped elements leave gaps: for
        // [a, null, b], rows get index 0 and 2.
        List<DocumentField> values = ((ArrayField) v).getElements();
        for (int i = 0; i < values.size(); i++) {
            // Related statements are rebuilt for each element and placed at the front of that
            // element's row.
            RecordStatements elementValue = buildRelated(session, v);
            DocumentField value = values.get(i);
            if (value == null) {
                session.getLog().warning("Element at index " + i + " is \'null\'. Skipping it.");
                continue;
            }
            // The element's runtime type is the key into elementNames, so lookup relies on
            // MongoType equality; a type with no linked child leaves name null.
            MongoType elementType = FieldSpec.resolveType(getSpec(), value, false, false);
            String name = (String) elementNames.get(elementType);
            FieldMapping field = null;
            if (name != null) {
                // Names may be dotted paths, which are split on '.' and resolved against this
                // mapping's children.
                field = resolvePath(TextUtils2.splitToList2(name, "\\."));
            }
            // An element of an unknown type is logged as an error and skipped, while the rest of
            // the array is still exported.
            if (field == null) {
                FieldType type = elementType.getType();
                session.getLog().error("Element at index " + i + " has unexpected type \'" + type + "\'. Skipping it.");
                continue;
            }
            RecordStatements childValue = field.findRecord(session, value);
            SqlType sqlDataType = indexColumn.getType();
            // Each row is the related statements, then the child's statements, then the index
            // value typed as the index column; every row is merged into the running result.
            result = result.merge(elementValue.append(childValue.append(RecordStatements.of(ColumnIndex.of(new SqlValue(sqlDataType,i),indexColumn)))));
        }
        return result;
    }

    @Override
    public boolean isMultiValued() {
        return true;
    }

    @Override
    public FieldMapping createDefaultField() {
        // The new field gets this mapping as its parent but is not appended to its children here.
        String name = uniqueFieldName("field");
        FieldMapping f = FieldMapping.forSpec(new FieldSpec(null, name, ScalarSchemaType.NUMBER));
        f.setParent(this);
        return f;
    }

    @Override
    protected boolean linkField(FieldMapping field, FieldMapping to) {
        boolean linked = super.linkField(field, to);
        if (!linked) {
            return false;
        }
        FieldSpec spec = field.getSpec();
        MongoType type = spec.getType();
        String name = spec.getName();
        // Records which child handles this element type; a later link for the same type replaces
        // the name.
        elementNames.put(type, name);
        return true;
    }

    @Override
    public boolean canAddField(FieldMapping m) {
        return true;
    }

    @Override
    protected boolean removeFieldInternal(FieldMapping field) {
        boolean removed = super.removeFieldInternal(field);
        if (!removed) {
            return false;
        }
        MongoType type = field.getSpec().getType();
        // Remove the type from the field name mapping
        elementNames.remove(type);
        return true;
    }

    @Override
    public boolean canMoveUp(FieldMapping m) {
        // Children cannot be reordered in either direction.
        return false;
    }

    @Override
    public boolean canMoveDown(FieldMapping m) {
        return false;
    }

    private String typeName(MongoType t) {
        return t.getType().toString();
    }

    private void buildChildMappings(TypeMapping qa) {
        FieldSpec root = getSpec();
        // Each declared element type gets one child of the matching kind, and container children
        // build their own children recursively. A type that is not scalar, object or array gets no
        // child.
        for (MongoType t : ((ArraySchemaType)root.getType()).getTypes()) {
            String name = typeName(t);
            if (t instanceof ScalarSchemaType) {
                ScalarSchemaType pt = (ScalarSchemaType) t;
                FieldSpec spec = new FieldSpec(root, name, pt, true);
                PrimitiveMapping p = new PrimitiveMapping(spec);
                appendField(p);
                applyTypeMapping(p, qa);
            }
            else if (t instanceof ObjectSchemaType) {
                ObjectSchemaType ost = (ObjectSchemaType) t;
                FieldSpec spec = new FieldSpec(root, name, ost, true);
                ObjectMapping o = new ObjectMapping(spec);
                appendField(o);
                applyTypeMapping(o, qa);
                o.buildChildren(qa);
            }
            else if (t instanceof ArraySchemaType) {
                ArraySchemaType ar = (ArraySchemaType) t;
                FieldSpec spec = new FieldSpec(root, name, ar, true);
                ArrayElementsToRows a = new ArrayElementsToRows(spec);
                appendField(a);
                applyTypeMapping(a, qa);
                a.buildChildren(qa);
            }
        }
    }

    @Override
    public NamedMapping createResolver() {
        return new CompletionTransform(this);
    }

    @Override
    public Map toMap() {
        Map values = super.toMap();
        values.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_ROWS.name());
        // Stored under "requestedIndexColumnName", the same key that loadMap reads.
        values.put("requestedIndexColumnName", indexColumnName);
        return values;
    }

    @Override
    protected void loadMap(Map values) {
        super.loadMap(values);
        indexColumnName = (String) values.get("requestedIndexColumnName");
        // Rebuilds the type-to-name links from the loaded children; if two children share a type,
        // the later one wins.
        for (FieldMapping field : getFields()) {
            MongoType type = field.getSpec().getType();
            String name = field.getSpec().getName();
            elementNames.put(type, name);
        }
    }

    public static ArrayElementsToRows fromMap(ContainerMapping parent, Map values) {
        FieldSpec spec = FieldMapping.fieldSpecFromMap(parent, values);
        ArrayElementsToRows rval = new ArrayElementsToRows(spec);
        // The parent is attached before loadMap runs.
        rval.setParent(parent);
        rval.loadMap(values);
        return rval;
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
