/*
 * Pairs a SqlType with a Java payload and routes type-specific work through visitors: accept wraps
 * a LiteralVisitor in a ValueDispatchVisitor, so SqlType.visit picks the callback and the payload
 * arrives cast to the right class. The constructor validates non-null payloads against the type,
 * and default values, hashing and equality are each built on accept.
 */
package t3.veltavio.tosql;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SqlValue {

    private final SqlType type;
    private final Object value;

    public SqlValue(SqlType type) {
        this(type, null);
    }

    public SqlValue(SqlType type, Object value) {
        Preconditions.checkNotNull(type);
        this.type = type;
        this.value = value;

        // Runs after both fields are set; a null value skips validation, so any type may hold
        // null.
        validate(type, value);
    }

    private static void validate(SqlType type, Object value) {
        if (value != null) {
            type.visit(new ValidatingTypeVisitor(value, type));
        }
    }

    public SqlType getSqlType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public <T> T accept(LiteralVisitor<T> visitor) {
        return (T) getSqlType().visit(new ValueDispatchVisitor(this, visitor));
    }

    public Object defaultValue() {
        return accept(new DefaultValueVisitor(this));
    }

    @Override
    public int hashCode() {
        // A null payload adds 0, so two nulls of the same type hash equal, as equals treats them.
        return (31 * type.hashCode()) + (value == null ? 0 : (Integer)accept(new HashingValueVisitor(this)));
    }

    /**
     * Tests for equality by type and value.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SqlValue)) {
            return false;
        }

        //values of different types are never equal
        if (getSqlType() != ((SqlValue)other).getSqlType()) {
            return false;
        }

        Object otherValue = ((SqlValue)other).getValue();

        // True only when both values are null, since a null never equals a non-null value.
        if (getValue() == null || otherValue == null) {
            return getValue() == otherValue;
        }

        // Both values now share a type and are non-null, so the type-specific comparison decides.
        return (Boolean)accept(new EqualityValueVisitor(this, otherValue));
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(Double.class, new DoubleRoundingSerializer(this))
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        return super.toString() + " as json:\n" + gson.toJson(this);
    }
}
