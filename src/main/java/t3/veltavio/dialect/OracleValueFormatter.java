/*
 * Renders typed literal values as Oracle SQL text, choosing the form by the kind of value and, for
 * text and JSON, by the column type name given at construction. Quoting, hex conversion and date
 * formatting are passed on to the owning dialect.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.LiteralVisitor;

class OracleValueFormatter implements LiteralVisitor<String> {

    final String sqlType;
    final OracleDialect builder;

    OracleValueFormatter(OracleDialect builder, String sqlType) {
        this.builder = builder;
        this.sqlType = sqlType;
    }

    @Override
    public String visitText(String value) {
        // Only an exact, case-sensitive "CLOB" takes the long-string path; any other type name,
        // such as "clob" or "VARCHAR2(100)", gets an ordinary string literal.
        if (this.sqlType.equals("CLOB")) {
            return this.builder.quoteLongString(value);
        }
        return this.builder.toStringLiteral(value);
    }

    @Override
    public String visitBool(Boolean value) {
        if (value == null) {
            return null;
        }
        // Booleans become the numbers 1 and 0, so true renders as 1.
        return value ? "1" : "0";
    }

    @Override
    public String visitBytes(byte[] value) {
        // A zero-length array yields EMPTY_BLOB() instead of a HEXTORAW call on an empty hex
        // literal.
        if (value.length > 0) {
            return String.format("HEXTORAW(%s)", this.builder.toHexLiteral(value));
        }
        return "EMPTY_BLOB()";
    }

    @Override
    public String visitObjectId(byte[] value) {
        return this.builder.toHexLiteral(value);
    }

    @Override
    public String visitTimestamp(Date value) {
        return OracleDialect.formatDate(value);
    }

    @Override
    public String visitDouble(Double value) {
        return "TO_BINARY_DOUBLE('" + value + "')";
    }

    @Override
    public String visitInt32(Integer value) {
        return "" + value;
    }

    @Override
    public String visitJson(String value) {
        if (this.sqlType.equals("CLOB")) {
            return this.builder.quoteLongString(value);
        }
        return this.builder.toStringLiteral(value);
    }

    @Override
    public String visitInt64(Long value) {
        return "" + value;
    }
}
