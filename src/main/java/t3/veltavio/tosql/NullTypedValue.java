/*
 * A typed SQL null: getValue and defaultValue both return null without going through any visitor.
 */
package t3.veltavio.tosql;

public class NullTypedValue extends SqlValue {
    public NullTypedValue(SqlType type) {
        super(type, null);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public Object defaultValue() {
        return null;
    }
}
