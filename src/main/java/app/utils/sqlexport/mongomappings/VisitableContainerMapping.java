/*
 * Container mapping that also acts as a MappingSource: accepting a visitor installs it as the
 * relation and signals a change. When a parent mapping is assigned, another visitable container's
 * relation is copied through copyAsMapping, while any other mapping type receives a fresh
 * NullMapping.
 */
package app.utils.sqlexport.mongomappings;

public abstract class VisitableContainerMapping extends ContainerMapping implements MappingSource {

    public VisitableContainerMapping(t3.utils.sqlexport.schema.FieldSpec spec) {
        super(spec);
    }

    public VisitableContainerMapping(VisitableContainerMapping copy) {
        super(copy);
    }

    @Override
    public void accept(MappingVisitor visitor) {
        setRelation(visitor);
        notifyChanged();
    }

    protected void copyFrom(VisitableContainerMapping copy) {
        Relationship source = copy.getRelation();
        // A donor without a relation leaves this mapping's current relation unchanged.
        if (source != null) {
            setRelation(source.copyAsMapping());
        }
    }

    @Override
    protected void assignParent(FieldMapping mapping) {
        if (mapping instanceof VisitableContainerMapping) {
            copyFrom((VisitableContainerMapping) mapping);
        } else {
            //
            // Any other mapping type gets an empty target
            //
            setRelation(new NullMapping());
        }
    }
}
