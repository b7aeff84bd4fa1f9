package t3.veltavio.dialect;

import java.util.Date;

import t3.veltavio.tosql.LiteralVisitor;

/**
 * Literal formatter for SqlServerDialect. Strings get an N prefix so they are Unicode literals.
 */
class SybaseLiteralFormatter implements LiteralVisitor {
	final SqlServerDialect dialect;
	SybaseLiteralFormatter(SqlServerDialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public String stringLiteral(String value) {
		return "N"+ dialect.toStringLiteral(value);
	}

	@Override
	public String boolLiteral(Boolean value) {
		// Booleans are written as 1/0.
		return value ? "1":"0";
	}

	@Override
	public String bytesLiteral(byte[] value) {
		return dialect.hexLiteral(value);
	}

	@Override
	public String binaryLiteral(byte[] value) {
		return dialect.hexLiteral(value);
	}

	@Override
	public String dateLiteral(Date value) {
		// The timestamp is quoted as a string literal.
		return "'"+SqlServerDialect.formatTimestamp(value)+"'";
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
		return "N"+ dialect.toStringLiteral(value);
	}

	@Override
	public String longLiteral(Long value) {
		return ""+value;
	}

}
