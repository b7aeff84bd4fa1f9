/*
 * Container mapping that also acts as a masking unit. It holds a link relation that is set through
 * accept or derived from another field when assignParent runs.
 */
package app.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.schema.FieldSpec;

public abstract class LinkedContainerMapping extends ContainerMapping implements MaskingUnit {
    
    public LinkedContainerMapping( FieldSpec spec) {
        super(spec);
    }

    public LinkedContainerMapping( LinkedContainerMapping other) {
        super(other);
    }

    /**
     * Register the given link with this mapping.
     */
    @Override
    public void accept( LinkMapping link) {
        setRelation(link);
        notifyChanged();
    }

    protected void copyChildFrom(LinkedContainerMapping other) {
        var m = other.getRelation();
        if (m != null) {
            setRelation(m.copyAsMapping());
        }
    }

    @Override
    protected void assignParent(FieldMapping field) {
        // A linked container source passes on its relation through copyAsMapping; if that relation
        // is null, this mapping keeps its own. Any other field gets a new LinkOnParentMapping.
        if (field instanceof LinkedContainerMapping c) {
            copyChildFrom(c);
        } else {
            setRelation(new LinkOnParentMapping() );
        }
    }
}
