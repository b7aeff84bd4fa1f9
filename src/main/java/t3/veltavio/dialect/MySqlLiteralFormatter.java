package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.LiteralVisitor;

/**
 * Literal formatter for MySqlDialect values.
 */
class MySqlLiteralFormatter implements LiteralVisitor {
	final MySqlDialect dialect;

	MySqlLiteralFormatter(MySqlDialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public String stringLiteral(String value) {
		return this.dialect.toStringLiteral(value);
	}

	@Override
	public String boolLiteral(Boolean value) {
		// Booleans are written as TRUE/FALSE keywords.
		return value ? "TRUE":"FALSE";
	}

	@Override
	public String bytesLiteral(byte[] value) {
		return this.dialect.hexLiteral(value);
	}

	@Override
	public String binaryLiteral(byte[] value) {
		return this.dialect.hexLiteral(value);
	}

	@Override
	public String dateLiteral(Date value) {
		// The timestamp is quoted as a string literal.
		return "'"+MySqlDialect.formatTimestamp(value)+"'";
	}

	@Override
	public String doubleLiteral(Double value) {
		return ""+value;
	}

	@Override
	public String intLiteral(Integer value) {
		return ""+value;
	}

	@Override
	public String stringValue(String value) {
		return dialect.toStringLiteral(value);
	}

	@Override
	public String longLiteral(Long value) {
		return ""+value;
	}

}
