/*
 * Abstract base for column mappings that carry a relationship. Copies get a copy of the source's
 * relationship, and accept installs a new link and notifies listeners. assignParent copies from
 * another ValueMapping or otherwise starts a new MaskingRule.
 */
package app.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.model.ColumnRef;

public abstract class ValueMapping extends AbstractColumnMapping implements MaskingUnit {

    public ValueMapping(FieldSpec spec) {
        super(spec);
    }

    public ValueMapping(ValueMapping o) {
        super(o);
        this.copyFrom(o);
    }

    @Override
    public abstract ColumnRef getDefinition();

    @Override
    public void accept(LinkMapping node) {
        setRelation(node);
        notifyChanged();
    }

    protected void copyFrom(ValueMapping o) {
        Relationship fm = o.getRelation();
        if (fm == null) {
            return;
        }
        // A source without a relationship leaves this mapping's relationship unchanged.
        setRelation(fm.copyAsMapping());
    }

    @Override
    protected void assignParent(FieldMapping ch) {
        if (ch instanceof ValueMapping) {
            ValueMapping vm = (ValueMapping) ch;
            copyFrom(vm);
        } else {
            setRelation(new MaskingRule());
        }
    }

}
