/*
 * Gives a zero value for a SqlValue's type and ignores the payload passed in: empty text and
 * bytes, false, zero numbers, the epoch for timestamps, a zeroed twelve-byte array for object ids
 * and the JSON literal "null". SqlValue.defaultValue reaches it through accept.
 */
package t3.veltavio.tosql;

import java.time.Instant;
import java.util.Date;

class DefaultValueVisitor implements LiteralVisitor {
    final SqlValue typedValue;

    DefaultValueVisitor(SqlValue typedValue) {
        this.typedValue = typedValue;
    }


    @Override
    public Object visitText(String data) {
        return "";
    }

    @Override
    public Object visitBool(Boolean data) {
        return false;
    }

    @Override
    public Object visitBytes(byte[] data) {
        return new byte[0];
    }

    @Override
    public Object visitObjectId(byte[] data) {
        return new byte[12];
    }

    @Override
    public Object visitTimestamp(Date value) {
        return Date.from(Instant.EPOCH);
    }

    @Override
    public Object visitDouble(Double data) {
        // The cast makes the boxed result a Double; a bare 0 would box to Integer.
        return (double)0;
    }

    @Override
    public Object visitInt32(Integer data) {
        return 0;
    }

    @Override
    public Object visitJson(String data) {
        return "null";
    }

    @Override
    public Object visitInt64(Long data) {
        return (Long)0L;
    }
}
