/*
 * Converts one BSON-derived value into the Java form a target column type asks for. Each
 * TypeVisitor callback delegates to one asXxx method, and those coerce loosely: booleans become 1
 * or 0 for numeric types, strings and numbers have truthiness, binary kinds and ObjectId become
 * byte arrays. Most values that cannot be represented in the requested form come back as null.
 */
package t3.veltavio.tosql;

import java.util.Date;
import java.util.Optional;

import org.bson.BsonBinary;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.NumberUtils;
import app.utils.document.ObjectField;

class BsonValueConverter implements TypeVisitor
{
	final Object value;

	BsonValueConverter(Object value) {
		this.value = value;
	}

	public String asString() {
		return ValueConverter.toLiteralString(value);
	}

	/**
	 * Truthiness: Boolean as is, undefined false, strings true when non-empty, numbers true unless
	 * zero or NaN, documents true, anything else true when non-null; strings are tested before
	 * numbers, so "0" gives true while 0.0 gives false.
	 */
	public Boolean asBoolean() {
		if (value instanceof Boolean val) {
			return val;
		} else if(value instanceof BsonUndefined) {
			return false;
		} else if (value instanceof String stringVal) {
			return !stringVal.isEmpty();
		} else if (NumberUtils.toOptionalNumber(value).isPresent()) {
			return Optional.of(NumberUtils.toOptionalNumber(value))
					.filter(Optional::isPresent)
					.map(Optional::get)
					.map(Number::doubleValue)
					.map(val -> val.isNaN() ? false : (val != 0.0))
					.orElse(null);
		} else if(value instanceof Document || value instanceof ObjectField) {
			return true;
		} else {
			return value != null;
		}
	}

	/**
	 * Raw bytes for the binary kinds, the 12 bytes of an ObjectId, and null for anything else.
	 */
	public byte[] asBinary() {
		if(value instanceof byte[] val) {
			return val;
		}
		else if (value instanceof Binary val) {
			return val.getData();
		} else if (value instanceof BsonBinary val) {
			return val.getData();
		} else if (value instanceof ObjectId val) {
			return val.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * Fixed-width 12-byte form: byte values are padded, BsonTimestamp encodes its getTime seconds
	 * and Date its epoch milliseconds, each through longToBytes12.
	 */
	public byte[] asSortableBytes() {
		if(value instanceof byte[] val) {
			return ValueConverter.padTo12Bytes(val);
		} else if (value instanceof Binary val) {
			return ValueConverter.padTo12Bytes(val.getData());
		} else if (value instanceof ObjectId val) {
			return ValueConverter.padTo12Bytes(val.toByteArray());
		} else if (value instanceof BsonBinary val) {
			return ValueConverter.padTo12Bytes(val.getData());
		} else if (value instanceof BsonTimestamp val) {
			return ValueConverter.longToBytes12(val.getTime());
		} else if (value instanceof Date val) {
			return ValueConverter.longToBytes12(val.toInstant().toEpochMilli());
		} else {
			return null;
		}
	}

	public Date asDate() {
		return ValueConverter.asDate(value).orElse(null);
	}

	/**
	 * Numbers pass through clampToType for Double, booleans give 1.0 or 0.0, anything else gives
	 * null.
	 */
	public Double asDouble() {
		return NumberUtils.toOptionalNumber(value)
				.map(val -> (Double) NumberUtils.clampToType(Double.class, val))
				.orElseGet(() -> {
					if(value instanceof Boolean boolVal) {
						return boolVal ? 1.0 : 0.0;
					} else {
						return null;
					}
				});
	}

	/**
	 * Same path as asDouble, clamped to Integer, with booleans as 1 or 0.
	 */
	public Integer asInteger() {
		return NumberUtils.toOptionalNumber(value)
				.map(val -> (Integer) NumberUtils.clampToType(Integer.class, val))
				.orElseGet(() -> {
					if(value instanceof Boolean boolVal) {
						return boolVal ? 1 : 0;
					} else {
						return null;
					}
				});
	}

	/**
	 * NaN and infinities, whether Decimal128 or any other Number, give null because JSON has no
	 * literal for them; every other value goes to toStrictJson.
	 */
	public String asJsonString() {
		if (value instanceof Decimal128 dec128) {
			if(dec128.isNaN() || dec128.isInfinite()) {
				return null;
			}
		} else if (value instanceof Number num03) {
			if(Double.isInfinite(num03.doubleValue()) || Double.isNaN(num03.doubleValue())) {
				return null;
			}
		}
		return t3.utils.uuid.BsonUtils.toStrictJson(value);
	}

	/**
	 * Same path as asDouble, clamped to Long, with booleans as 1 or 0.
	 */
	public Long asLong() {
		return NumberUtils.toOptionalNumber(value)
				.map(val -> (Long) NumberUtils.clampToType(Long.class, val))
				.orElseGet(() -> {
					if(value instanceof Boolean boolVal) {
						return boolVal ? 1L : 0L;
					} else {
						return null;
					}
				});
	}

	@Override
	public Object visitInt64() {
		return asLong();
	}

	@Override
	public Object visitJson() {
		return asJsonString();
	}

	@Override
	public Object visitInt32() {
		return asInteger();
	}

	@Override
	public Object visitDouble() {
		return asDouble();
	}

	@Override
	public Object visitTimestamp() {
		return asDate();
	}

	@Override
	public Object visitObjectId() {
		// ObjectId columns get the padded 12-byte sortable form, while visitBytes returns the raw
		// bytes.
		return asSortableBytes();
	}

	@Override
	public Object visitBytes() {
		return asBinary();
	}

	@Override
	public Object visitBool() {
		return asBoolean();
	}

	@Override
	public Object visitText() {
		return asString();
	}
}
