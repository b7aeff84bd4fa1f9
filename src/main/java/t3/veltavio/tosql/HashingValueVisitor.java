/*
 * Computes the payload part of SqlValue.hashCode, which calls it only for non-null values and adds
 * it to a term from the type. Most types use the boxed object's hashCode, byte arrays hash by
 * content, and JSON is parsed first so its hash follows the parsed value rather than the exact
 * characters.
 */
package t3.veltavio.tosql;

import java.util.Arrays;
import java.util.Date;

import t3.utils.uuid.BsonUtils;
import t3.utils.datefilter.ParseException2;

class HashingValueVisitor implements LiteralVisitor {
    final SqlValue typedValue;

    HashingValueVisitor(SqlValue typedValue) {
        this.typedValue = typedValue;
    }

    public Integer hashText(String data) {
        return data.hashCode();

    }

    public Integer hashBool(Boolean data) {
        return data.hashCode();

    }

    public Integer hashBytes(byte[] data) {
        // Arrays.hashCode hashes the contents, so two arrays holding the same bytes give the same
        // hash; an array's own hashCode depends on identity.
        return Arrays.hashCode(data);
    }

    /**
     * Object ids are byte arrays too, so they hash the same way as BYTES.
     */
    public Integer hashObjectId(byte[] data) {
        return hashBytes(data);
    }

    public Integer hashTimestamp(Date date) {
        return date.hashCode();
    }

    public Integer hashDouble(Double data) {
        return data.hashCode();
    }

    public Integer hashInt32(Integer data) {
        return data.hashCode();
    }

    public Integer hashJson(String data) {
        try {
            // Hashes the value BsonUtils parses from the text, so the result comes from that
            // value's hashCode and not from the string.
            Object parsedObject = BsonUtils.parseValue(data, true).getValue();
            // a null JSON value hashes to 0
            return parsedObject != null ? parsedObject.hashCode() : 0;
        } catch (ParseException2 ex) {
            // Text that fails to parse falls back to the raw string's hash, so invalid JSON still
            // yields a hash instead of an exception.
            return data.hashCode();
        }
    }

    public Integer hashInt64(Long data) {
        return data.hashCode();
    }

    @Override
    public Object visitInt64(Long data) {
        return hashInt64(data);
    }

    @Override
    public Object visitJson(String data) {
        return hashJson(data);
    }

    @Override
    public Object visitInt32(Integer data) {
        return hashInt32(data);
    }

    @Override
    public Object visitDouble(Double data) {
        return hashDouble(data);
    }

    @Override
    public Object visitTimestamp(Date value) {
        return hashTimestamp(value);
    }

    @Override
    public Object visitObjectId(byte[] data) {
        return hashObjectId(data);
    }

    @Override
    public Object visitBytes(byte[] data) {
        return hashBytes(data);
    }

    @Override
    public Object visitBool(Boolean data) {
        return hashBool(data);
    }

    @Override
    public Object visitText(String data) {
        return hashText(data);
    }
}
