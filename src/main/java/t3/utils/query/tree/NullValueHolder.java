/*
 * Constant for SQL NULL; every instance prints the same text, so all compare equal.
 */
package t3.utils.query.tree;

public class NullValueHolder extends Constant {

    final public static NullValueHolder NULL = new NullValueHolder();

    protected NullValueHolder() {
        super(null);
    }

    @Override
    public String toString() {
        return "null (NULL)";
    }

}
