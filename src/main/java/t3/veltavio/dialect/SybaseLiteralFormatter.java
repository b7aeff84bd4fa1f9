/*
 * Renders non-null literal values as SQL Server text for MsSqlDialect, reusing its
 * toStringLiteral, hexLiteral and formatTimestamp, with timestamps wrapped in single quotes.
 */
package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.LiteralVisitor;

/**
 * Literal formatter for MsSqlDialect. Strings get an N prefix so they are Unicode literals.
 */
class SybaseLiteralFormatter implements LiteralVisitor {
	final MsSqlDialect dialect;
	SybaseLiteralFormatter(MsSqlDialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public String visitText(String value) {
		return "N"+ dialect.toStringLiteral(value);
	}

	@Override
	public String visitBool(Boolean value) {
		// Booleans print as 1 and 0 rather than as keywords.
		return value ? "1":"0";
	}

	@Override
	public String visitBytes(byte[] value) {
		return dialect.hexLiteral(value);
	}

	@Override
	public String visitObjectId(byte[] value) {
		// Object ids print as 0x hex, the same as other byte arrays.
		return dialect.hexLiteral(value);
	}

	@Override
	public String visitTimestamp(Date value) {
		return "'"+MsSqlDialect.formatTimestamp(value)+"'";
	}

	@Override
	public String visitDouble(Double value) {
		return ""+value;
	}

	@Override
	public String visitInt32(Integer value) {
		return ""+value;
	}

	@Override
	public String visitJson(String value) {
		// JSON gets the same N prefix as text.
		return "N"+ dialect.toStringLiteral(value);
	}

	@Override
	public String visitInt64(Long value) {
		return ""+value;
	}

}
