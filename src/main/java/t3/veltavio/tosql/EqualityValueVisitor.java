/*
 * Reports whether the visited literal equals the expected object given at construction. Boxed
 * values, strings and dates use equals, so the runtime class must match: Integer 1 against Long 1L
 * gives false. Byte arrays, including object ids, compare by content.
 */
package t3.veltavio.tosql;

import java.util.Arrays;
import java.util.Date;

class EqualityValueVisitor implements LiteralVisitor {

    final Object expected;
    final SqlValue value;

    EqualityValueVisitor(SqlValue value, Object expected) {
        this.value = value;
        this.expected = expected;
    }

    @Override
    public Boolean visitText(String actual) {
        return actual.equals(expected);
    }

    @Override
    public Boolean visitBool(Boolean actual) {
        return actual.equals(expected);
    }

    @Override
    public Boolean visitBytes(byte[] actual) {
        // A non-array expected throws ClassCastException; a null expected returns false for a
        // non-null actual.
        return Arrays.equals(actual, (byte[]) expected);
    }

    @Override
    public Boolean visitObjectId(byte[] actual) {
        return visitBytes(actual);
    }

    @Override
    public Boolean visitTimestamp(Date actual) {
        return actual.equals(expected);
    }

    @Override
    public Boolean visitDouble(Double actual) {
        return actual.equals(expected);
    }

    @Override
    public Boolean visitInt32(Integer actual) {
        return actual.equals(expected);
    }

    @Override
    public Boolean visitJson(String actual) {
        return actual.equals(expected);
    }

    @Override
    public Boolean visitInt64(Long actual) {
        return actual.equals(expected);
    }

}
