/*
 * Turns non-null literal values into MySQL text for MySqlDialect.toNativeType. Strings and JSON go
 * to the dialect's toStringLiteral, byte arrays and object ids to hexLiteral, and timestamps to
 * formatTimestamp in single quotes. Booleans print as TRUE or FALSE.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.LiteralVisitor;

class MySqlLiteralFormatter implements LiteralVisitor {
	final MySqlDialect dialect;

	MySqlLiteralFormatter(MySqlDialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public String visitText(String value) {
		return this.dialect.toStringLiteral(value);
	}

	@Override
	public String visitBool(Boolean value) {
		return value ? "TRUE":"FALSE";
	}

	@Override
	public String visitBytes(byte[] value) {
		return this.dialect.hexLiteral(value);
	}

	@Override
	public String visitObjectId(byte[] value) {
		return this.dialect.hexLiteral(value);
	}

	@Override
	public String visitTimestamp(Date value) {
		return "'"+MySqlDialect.formatTimestamp(value)+"'";
	}

	@Override
	public String visitDouble(Double value) {
		// Uses Java's default double text, so 1e10 prints as 1.0E10.
		return ""+value;
	}

	@Override
	public String visitInt32(Integer value) {
		return ""+value;
	}

	@Override
	public String visitJson(String value) {
		return dialect.toStringLiteral(value);
	}

	@Override
	public String visitInt64(Long value) {
		return ""+value;
	}

}
