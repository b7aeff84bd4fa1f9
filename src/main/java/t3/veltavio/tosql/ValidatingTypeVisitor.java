/*
 * Checks that a value's Java class fits the visited SqlType kind. A fitting value yields null;
 * anything else throws IllegalArgumentException naming the SqlType, the required class and the
 * actual class. The checks are class-only: the three numeric kinds accept any Number, so a Double
 * passes for Int32 with no range check, and text and JSON both accept any String. A null value
 * fails every instanceof test, and the message's value.getClass() then throws NullPointerException
 * instead.
 */
package t3.veltavio.tosql;

import java.util.Date;

class ValidatingTypeVisitor implements TypeVisitor {

    final Object value;
    final SqlType type;

    ValidatingTypeVisitor(Object value, SqlType type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public Void visitText() {
        if (value instanceof String) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + String.class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitBool() {
        if (value instanceof Boolean) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + Boolean.class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitBytes() {
        // Plain bytes and object ids share the byte[] check, so array length is not checked here.
        if (value instanceof byte[]) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + byte[].class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitObjectId() {
        // Same check as visitBytes; the 12-byte size used elsewhere is not enforced.
        if (value instanceof byte[]) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + byte[].class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitTimestamp() {
        if (value instanceof Date) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + Date.class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitDouble() {
        // Any Number passes, including Integer, Long and BigDecimal.
        if (value instanceof Number) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + Number.class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitInt32() {
        // A Long beyond the int range also passes, since only the class is tested.
        if (value instanceof Number) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + Number.class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitJson() {
        // Only checks that the value is a String, not that it parses as JSON.
        if (value instanceof String) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + String.class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

    @Override
    public Void visitInt64() {
        // A Double such as 1.5 passes for Int64.
        if (value instanceof Number) {
            return null;
        }
        throw new IllegalArgumentException("SqlType '" + type + "' requires a '" + Number.class.getName() + "' value, but was '" + value.getClass().getName() + "'.");
    }

}
