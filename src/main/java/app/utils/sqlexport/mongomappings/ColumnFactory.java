/*
 * Base for mappings that turn one structured document into several columns of the same record,
 * with one child mapping per field of the composite schema type. buildChildren creates those
 * children, applies the type mapping and recurses into container children. At export, the related
 * statements come first. Each child's statements follow, built from the document property with the
 * child's name. The child that maps the same property as the primary key is left out.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.stream.Collectors;

import app.utils.document.BaseField;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.schema.CompositeSchemaType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.model.RecordStatements;

/**
 * Base class for implementations that spawn multiple columns from one structured document
 */
public abstract class ColumnFactory extends LinkedContainerMapping {

    /**
     * Upper bound on the children built from the schema; buildChildren ignores any fields beyond
     * it.
     */
    private static final long MAX_CHILDREN = 1000;

    public ColumnFactory(FieldSpec spec) {
        super(spec);
    }

    public ColumnFactory(ColumnFactory o) {  super(o); }

    @Override
    public List getFieldSpecs() {
        FieldSpec spec = getSpec();
        // Unlike buildChildren, this list is not capped at MAX_CHILDREN.
        return ((CompositeSchemaType) spec.getType()).getFieldList();
    }

    @Override
    public void buildChildren(TypeMapping mode) {
        FieldSpec spec = getSpec();
        List<FieldSpec> children = ((CompositeSchemaType) spec.getType()).getFieldList().stream()
                .limit(MAX_CHILDREN)
                .collect(Collectors.toList());
        for (FieldSpec child: children) {
            FieldMapping field = FieldMapping.forSpec(child);
            appendField(field);
            applyTypeMapping(field, mode);
            if (field instanceof ContainerMapping) {
                ContainerMapping container = (ContainerMapping) field;
                container.buildChildren(mode);
            }
        }
    }

    @Override
    public boolean isMultiValued() {
        return true;
    }

    @Override
    public FieldMapping createDefaultField() {
        String name = uniqueFieldName("field");
        FieldMapping f = FieldMapping.forSpec(new FieldSpec(null, name, ScalarSchemaType.NUMBER));
        f.setParent(this);
        return f;
    }

    @Override
    public boolean canAddField(FieldMapping m) {
        return true;
    }

    @Override
    public boolean canMoveUp(FieldMapping m) {
        List<FieldMapping> children = getFields();
        int index = children.indexOf(m);
        // indexOf returns -1 for a field not in this container, which gives false.
        return index > 0;
    }

    @Override
    public boolean canMoveDown(FieldMapping m) {
        List<FieldMapping> children = getFields();
        int index = children.indexOf(m);
        return index < children.size()-1;
    }

    @Override
    protected void assignChild(FieldMapping field) {
    }

    @Override
    protected void collectChanges(List list) {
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
        RecordStatements parentValue = buildRelated(session, v);
        result = result.append(parentValue);
        BaseField doc = null;
        // A value that is not a BaseField has no children, so every child receives null and
        // handles that case itself.
        if (v instanceof BaseField) {
            doc = (BaseField) v;
        }
        String primaryKeyField = null;
        MappingNode node = getRelation().getNode();
        // Only a PrimaryKeyMapping node names a document property to exclude; otherwise
        // primaryKeyField stays null and no child is skipped.
        if (node instanceof PrimaryKeyMapping) {
            PrimaryKeyMapping pkMapping = (PrimaryKeyMapping) node;
            primaryKeyField = pkMapping.getReferencedField().getSpec().getPath();
        }

        for (FieldMapping f : getFields()) {
            FieldSpec fieldSpec = f.getSpec();
            if (fieldSpec.getPath().equals(primaryKeyField)) {
                // Skip the child field that points to the same document property as the primary key
                continue;
            }
            DocumentField value = null;
            if (doc != null) {
                // Children are looked up by their own spec name, not by their full path.
                value = doc.getChild(fieldSpec.getName());
            }
            RecordStatements childValue = f.findRecord(session, value);
            // A null result from a child is ignored.
            if (childValue != null) {
                result = result.append(childValue);
            }
        }
        return result;
    }

}
