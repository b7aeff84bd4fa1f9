/*
 * Turns each kind of literal value into SQL text for the DB2 dialect. Quoting strings and
 * hex-encoding bytes are left to the held Db2Dialect, and timestamps go through its static
 * formatter inside single quotes. Numbers use Java's default string form, booleans become bare
 * words, and JSON strings get an N prefix.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.LiteralVisitor;

class SqlLiteralVisitor implements LiteralVisitor {

    final Db2Dialect converter;

    SqlLiteralVisitor(Db2Dialect converter) {
        this.converter = converter;
    }

    @Override
    public String visitText(String value) {
        return converter.toStringLiteral(value);
    }

    @Override
    public String visitBool(Boolean value) {
        // Auto-unboxing the Boolean means a null value throws NullPointerException here.
        if (value) {
            return "true";
        } else {
            return "false";
        }
    }

    @Override
    public String visitBytes(byte[] bytes) {
        return converter.hexLiteral(bytes);
    }

    @Override
    public String visitObjectId(byte[] bytes) {
        return converter.hexLiteral(bytes);
    }

    @Override
    public String visitTimestamp(Date value) {
        return "'" + Db2Dialect.formatTimestamp(value) + "'";
    }

    @Override
    public String visitDouble(Double value) {
        // String concatenation uses Double.toString, so 1.5e10 renders as 1.5E10 and a null value
        // renders as the word null.
        return "" + value;
    }

    @Override
    public String visitInt32(Integer value) {
        return "" + value;
    }

    @Override
    public String visitJson(String value) {
        // Same quoting as visitText, with N put in front of the opening quote.
        return "N" + converter.toStringLiteral(value);
    }

    @Override
    public String visitInt64(Long value) {
        return "" + value;
    }

}
