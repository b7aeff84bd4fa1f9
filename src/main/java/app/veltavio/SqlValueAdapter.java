/*
 * Adapts one ColumnValue to a ValueConverter: each visit method, picked by the value's kind, reads
 * the value in that form and passes it to the matching converter method, returning the converter's
 * result. Swapping the converter, for example NullValueFormatter or Decimal128Formatter, changes
 * the output without touching this dispatch.
 */
package app.veltavio;

import t3.veltavio.schema.ColumnValue;
import t3.veltavio.schema.ValueVisitor;

class SqlValueAdapter implements ValueVisitor {
    final ValueConverter formatter;
    final ColumnValue source;
    final RowConverter owner;

    SqlValueAdapter(RowConverter owner, ValueConverter formatter, ColumnValue source) {
        this.owner = owner;
        this.formatter = formatter;
        this.source = source;
    }

    @Override
    public Object visitString() {
        return formatter.convertString(source.asString());
    }

    @Override
    public Object visitBool() {
        return formatter.convertBoolean(source.asBoolean());
    }

    @Override
    public Object visitBytes() {
        return formatter.convertBytes(source.asBytes());
    }

    @Override
    public Object visitTimestamp() {
        // The only visit that uses owner: converting a timestamp to a Date needs the row
        // converter's source.
        return formatter.convertDate(source.toDate(owner.source));
    }

    @Override
    public Object visitDouble() {
        return formatter.convertDouble(source.asDouble());
    }

    @Override
    public Object visitInt32() {
        return formatter.convertInteger(source.asInt());
    }

    @Override
    public Object visitInt64() {
        return formatter.convertLong(source.asLong());
    }

    @Override
    public Object visitJson() {
        return formatter.convertJson(source.asJson());
    }

    @Override
    public Object visitDecimal() {
        return formatter.convertDecimal(source.asBigDecimal());
    }
}
