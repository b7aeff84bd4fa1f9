package app.utils.sqlexport.mongomappings;

public abstract class ContainerMapping2 extends ContainerMapping implements MappingSource {

    public ContainerMapping2(t3.utils.sqlexport.schema.FieldSpec spec) {
        super(spec);
    }

    public ContainerMapping2(ContainerMapping2 copy) {
        super(copy);
    }

    /**
     * Accepting a visitor stores it and notifies listeners; it does not traverse child mappings.
     */
    @Override
    public void accept(MappingVisitor visitor) {
        setRelation(visitor);
        notifyChanged();
    }

    protected void copyFrom(ContainerMapping2 copy) {
        Relationship source = copy.getRelation();
        if (source != null) {
            setRelation(source.copyAsMapping());
        }
    }

    /**
     * A container source contributes a copy of its target mapping, so the two never share one
     * instance. Any other mapping gets an empty target.
     */
    @Override
    protected void assignParent(FieldMapping mapping) {
        if (mapping instanceof ContainerMapping2) {
            copyFrom((ContainerMapping2) mapping);
        } else {
            //
            // Any other mapping type gets an empty target
            //
            setRelation(new NullMapping());
        }
    }
}
