/*
 * Column mapping that also acts as a MappingSource: accepting a visitor stores it as this
 * mapping's relation and then signals a change.
 */
package app.utils.sqlexport.mongomappings;

public abstract class AbstractValueColumnMapping extends AbstractColumnMapping implements MappingSource {

    public AbstractValueColumnMapping(t3.utils.sqlexport.schema.FieldSpec spec) {
        super(spec);
    }

    @Override
    public abstract t3.utils.sqlexport.model.ColumnRef getDefinition();

    @Override
    public void accept(MappingVisitor visitor) {
        setRelation(visitor);
        notifyChanged();
    }
}
