/*
 * Renders non-null literal values as PostgreSQL text for the PostgresDialect it holds. Strings and
 * JSON go to toStringLiteral, byte arrays to toHexLiteral, and timestamps to formatDate in single
 * quotes. Object ids become a quoted UUID string rather than hex.
 */
package t3.veltavio.dialect;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.UUID;

import t3.veltavio.tosql.LiteralVisitor;

class PostgresLiteralFormatter implements LiteralVisitor<String> {
	final PostgresDialect dialect;
	PostgresLiteralFormatter(PostgresDialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public String visitText(String value) {
		return dialect.toStringLiteral(value);
	}

	@Override
	public String visitBool(Boolean value) {
		return value?"true":"false";
	}

	@Override
	public String visitBytes(byte[] value) {
		return dialect.toHexLiteral(value);
	}

	@Override
	public String visitObjectId(byte[] value) {
		// 12 bytes are right-aligned into a 16-byte UUID
		byte[] inlined = new byte[16];
		// The first four bytes stay zero, so the UUID text always begins 00000000-; bytes past the
		// twelfth are ignored, and a shorter array makes arraycopy throw.
		System.arraycopy(value, 0, inlined, 4, 12);
		ByteBuffer bb = ByteBuffer.wrap(inlined);
		// ByteBuffer reads big-endian by default, so bytes 0 to 7 form the high half and bytes 8
		// to 15 the low half.
		long high = bb.getLong();
		long low = bb.getLong();

		return '\'' + new UUID(high, low).toString() + '\'';
	}

	@Override
	public String visitTimestamp(Date value) {
		return "'"+PostgresDialect.formatDate(value)+"'";
	}

	@Override
	public String visitDouble(Double value) {
		return ""+value;
	}
	@Override
	public String visitInt32(Integer value) {
		return ""+value;
	}

	public String visitJson(String value) {
		return dialect.toStringLiteral(value);
	}
	@Override
	public String visitInt64(Long value) {
		return ""+value;
	}
}
