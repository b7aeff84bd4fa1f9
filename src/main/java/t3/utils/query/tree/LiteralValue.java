/*
 * A constant whose text is just its wrapped value's own toString.
 */
package t3.utils.query.tree;

public class LiteralValue extends Constant {

    protected LiteralValue(Object value) {
        super(value);
    }

    @Override
    public String toString() {
        return getWrappedValue().toString();
    }

}
