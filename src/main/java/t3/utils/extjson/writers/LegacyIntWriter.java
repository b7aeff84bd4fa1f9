package t3.utils.extjson.writers;

import app.utils.OutputMode;

/**
 * Writes an Integer as Int32(n), the counterpart of Long("n") and Decimal128("n") in the legacy set.
 */
class LegacyIntWriter extends AbstractValueWriter {
    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, "Int32(");
        // The number is written without quotes. Any value's toString() is accepted, because the
        // type is not checked here.
        appendText(buffer, value.toString());
        appendText(buffer, ")");
    }
}
