/*
 * Maps each kind of schema value to a SQL column type. Each visit method delegates to a public
 * accessor that returns a fixed SqlType, so a subclass can override one accessor to change one
 * mapping.
 */
package t3.utils.al.mapping;

import t3.veltavio.schema.ValueVisitor;
import t3.veltavio.tosql.SqlType;

class SqlTypeMapper implements ValueVisitor {

	final QueryExecutor source;

	SqlTypeMapper(QueryExecutor source) {
		this.source = source;
	}

	public SqlType textType() {
		return SqlType.TEXT;
	}

	public SqlType boolType() {
		return SqlType.BOOL;
	}

	public SqlType bytesType() {
		return SqlType.BYTES;
	}

	public SqlType timestampType() {
		return SqlType.TIMESTAMP;
	}

	public SqlType doubleType() {
		return SqlType.DOUBLE;
	}

	public SqlType int32Type() {
		return SqlType.INT32;
	}

	public SqlType jsonType() {
		return SqlType.JSON;
	}

	public SqlType int64Type() {
		return SqlType.INT64;
	}

	public SqlType defaultDoubleType() {
		return SqlType.DOUBLE;
	}

	/**
	 * Decimals have no SQL type of their own here and come out as DOUBLE through
	 * defaultDoubleType. That accessor is separate from doubleType, so the two can be overridden
	 * independently.
	 */
	@Override
	public Object visitDecimal() {
		return defaultDoubleType();
	}

	@Override
	public Object visitInt64() {
		return int64Type();
	}

	@Override
	public Object visitJson() {
		return jsonType();
	}

	@Override
	public Object visitInt32() {
		return int32Type();
	}

	@Override
	public Object visitDouble() {
		return doubleType();
	}

	@Override
	public Object visitTimestamp() {
		return timestampType();
	}

	@Override
	public Object visitBytes() {
		return bytesType();
	}

	@Override
	public Object visitBool() {
		return boolType();
	}

	@Override
	public Object visitString() {
		return textType();
	}

}
