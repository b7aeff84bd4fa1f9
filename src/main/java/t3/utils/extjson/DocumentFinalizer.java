/*
 * Turns an object field whose children spell an extended-JSON type wrapper, such as {"$oid": ...}
 * or {"$numberLong": ...}, into a DocumentField holding the matching BSON value and FieldType.
 * finalizeObject calls the private recognizers one after another and returns the first non-null
 * result. Each recognizer first checks the child count and the exact marker names, and returns
 * null on a mismatch so the field falls through to the next one. Malformed content is handled per
 * type: a bad $numberInt, $binary payload or binary subtype throws ParseException2, while a bad
 * $numberLong, $numberDecimal, $oid or date string returns null.
 */
package t3.utils.extjson;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.datefilter.ExtendedJsonParser;
import t3.utils.datefilter.ParseException2;
import t3.utils.uuid.DocumentConverter;

/**
 * DocumentFinalizer converts an object field holding extended-JSON type markers into a typed
 * document field.
 */
public class DocumentFinalizer {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DocumentFinalizer() {
	}

	/** Returns NULL if field value is not a known type */
	static DocumentField finalizeObject(ObjectField field) throws ParseException2 {
		// The recognizers key on different marker names and child counts, so a shape is claimed by
		// at most one of them. For example, {"$code": "f()", "$scope": {...}} has two children, so
		// parseCode skips it and parseCodeWithScope takes it. A ParseException2 from any
		// recognizer ends the chain at once.
		DocumentField oid = parseObjectId(field);
		if (oid != null) {
			return oid;
		}
		DocumentField parsedNumberInt = parseNumberInt(field);
		if (parsedNumberInt != null) {
			return parsedNumberInt;
		}
		DocumentField parsedNumberLong = parseNumberLong(field);
		if (parsedNumberLong != null) {
			return parsedNumberLong;
		}
		DocumentField parsedNumberDecimal = parseNumberDecimal(field);
		if (parsedNumberDecimal != null) {
			return parsedNumberDecimal;
		}
		DocumentField parsedDate = parseDate(field);
		if (parsedDate != null) {
			return parsedDate;
		}
		DocumentField parsedBinary = parseBinary(field);
		if (parsedBinary != null) {
			return parsedBinary;
		}
		DocumentField parseTimestamp = parseTimestamp(field);
		if (parseTimestamp != null) {
			return parseTimestamp;
		}
		DocumentField parseRegex = parseRegex(field);
		if (parseRegex != null) {
			return parseRegex;
		}
		DocumentField parseDbRef = parseDbRef(field);
		if (parseDbRef != null) {
			return parseDbRef;
		}
		DocumentField parseCode = parseCode(field);
		if (parseCode != null) {
			return parseCode;
		}
		DocumentField parseCodeWithScope = parseCodeWithScope(field);
		if (parseCodeWithScope != null) {
			return parseCodeWithScope;
		}
		DocumentField parseMinKey = parseMinKey(field);
		if (parseMinKey != null) {
			return parseMinKey;
		}
		DocumentField parseMaxKey = parseMaxKey(field);
		if (parseMaxKey != null) {
			return parseMaxKey;
		}
		DocumentField parseUndefined = parseUndefined(field);
		if (parseUndefined != null) {
			return parseUndefined;
		}
		DocumentField parseSymbol = parseSymbol(field);
		if (parseSymbol != null) {
			return parseSymbol;
		}
		return null;
	}

	/**
	 * Accepts {"$date": string}, parsed by ExtendedJsonParser.parseInstant, or {"$date": number},
	 * read as milliseconds since the epoch; {"$date": 86400000} gives 1970-01-02T00:00:00Z.
	 * longValue drops any fraction. If parseInstant returns null, or the value is of another type,
	 * the method returns null.
	 */
	private static DocumentField parseDate(ObjectField field) {
		// must only have one child (ISODate or epoch)
		if (field.getChildren().size() != 1 || field.getChild("$date") == null) {
			return null;
		}
		if (field.getChild("$date").getValue() instanceof String) {
			Instant parsed = ExtendedJsonParser
					.parseInstant((String) field.getChild("$date").getValue());
			if (parsed != null) {
				return new DocumentField(field.getName(), FieldType.DATE, Date.from(parsed));
			}
		} else if (field.getChild("$date").getValue() instanceof Number) {
			Number num = (Number) field.getChild("$date").getValue();
			Date date = new Date(num.longValue());
			return new DocumentField(field.getName(), FieldType.DATE, date);
		}
		return null;
	}

	/**
	 * Two shapes are accepted: one child {"$regularExpression": {"pattern": ..., "options": ...}},
	 * or two children {"$regex": ..., "$options": ...}. In both, pattern and options must be
	 * strings, or the result is null.
	 */
	private static DocumentField parseRegex(ObjectField field) {
		String pattern;
		String mods;
		if (field.getChildren().size() == 1) {
			// instanceof is false for a missing child as well, so an absent $regularExpression
			// also ends here with null.
			if (!(field.getChild("$regularExpression") instanceof ObjectField)) {
				return null;
			}
			// Only pattern and options are read; other children of the inner object are not
			// checked.
			ObjectField inner = (ObjectField) field.getChild("$regularExpression");
			if (inner.getChild("pattern") == null
					|| !(inner.getChild("pattern").getValue() instanceof String)) {
				return null;
			}
			if (inner.getChild("options") == null
					|| !(inner.getChild("options").getValue() instanceof String)) {
				return null;
			}
			pattern = (String) inner.getChild("pattern").getValue();
			mods = (String) inner.getChild("options").getValue();
			return new DocumentField(field.getName(), FieldType.REGEX,
					new BsonRegularExpression(pattern, mods));
		}
		if (field.getChildren().size() == 2) {
			if (field.getChild("$regex") == null || !(field.getChild("$regex")
					.getValue() instanceof String)) {
				return null;
			}
			if (field.getChild("$options") == null
					|| !(field.getChild("$options").getValue() instanceof String)) {
				return null;
			}
			pattern = (String) field.getChild("$regex").getValue();
			mods = (String) field.getChild("$options").getValue();
			return new DocumentField(field.getName(), FieldType.REGEX,
					new BsonRegularExpression(pattern, mods));
		}
		return null;
	}

	/**
	 * Expects {"$timestamp": {"t": ..., "i": ...}}, whose inner object has exactly these two
	 * numeric children; {"t": 5, "i": 1} yields BsonTimestamp(5, 1).
	 */
	private static DocumentField parseTimestamp(ObjectField field) {
		int ts;
		int i;
		if (field.getChildren().size() != 1 || field.getChild("$timestamp") == null) {
			return null;
		}
		if (!(field.getChild("$timestamp") instanceof ObjectField)) {
			return null;
		}
		ObjectField inner = (ObjectField) field.getChild("$timestamp");
		if (inner.getChildren().size() != 2 || inner.getChild("t") == null
				|| inner.getChild("i") == null) {
			return null;
		}
		if (!(inner.getChild("t").getValue() instanceof Number)
				|| !(inner.getChild("i").getValue() instanceof Number)) {
			return null;
		}
		Number tNum = (Number) inner.getChild("t").getValue();
		Number iNum = (Number) inner.getChild("i").getValue();
		// intValue narrows each number, so a long t of 4294967296 keeps only its low 32 bits and
		// becomes 0, and any fraction is dropped.
		ts = tNum.intValue();
		i = iNum.intValue();
		return new DocumentField(field.getName(), FieldType.TIMESTAMP, new BsonTimestamp(ts, i));
	}

	/**
	 * Matches only a single $code child holding a string.
	 */
	private static DocumentField parseCode(ObjectField field) {
		if (field.getChildren().size() != 1 || field.getChild("$code") == null) {
			return null;
		}
		if (!(field.getChild("$code").getValue() instanceof String)) {
			return null;
		}
		String codeString = (String) field.getChild("$code").getValue();
		return new DocumentField(field.getName(), FieldType.CODE, new Code(codeString));
	}

	/**
	 * Needs exactly two children: $code as a string and $scope as an object. The scope object is
	 * turned into a bson Document by DocumentConverter before the CodeWithScope is built.
	 */
	private static DocumentField parseCodeWithScope(ObjectField field) {
		if (field.getChildren().size() != 2
				|| field.getChild("$code") == null
				|| field.getChild("$scope") == null) {
			return null;
		}
		if (!(field.getChild("$code").getValue() instanceof String)
				|| !(field.getChild("$scope") instanceof ObjectField)) {
			return null;
		}
		String codeString = (String) field.getChild("$code").getValue();
		Document scope = DocumentConverter.toDocument(
				(ObjectField) field.getChild("$scope"));

		return new DocumentField(field.getName(), FieldType.CODE_WITH_SCOPE,
				new CodeWithScope(codeString, scope));
	}

	/**
	 * A non-string value such as {"$numberInt": 42} returns null. A string is read by
	 * Integer.parseInt: "42" gives 42, but "2147483648" overflows int and raises ParseException2,
	 * which aborts finalizeObject.
	 */
	private static DocumentField parseNumberInt(ObjectField field) throws ParseException2 {
		if (field.getChildren().size() != 1 || field.getChild("$numberInt") == null) {
			return null;
		}
		if (!(field.getChild("$numberInt").getValue() instanceof String)) {
			return null;
		}
		String numberString = (String) field.getChild("$numberInt").getValue();
		int number;
		try {
			number = Integer.parseInt(numberString);
		} catch (NumberFormatException e) {
			throw new ParseException2("$numberInt field value is not valid.", 0, 0, 0);
		}
		return new DocumentField(field.getName(), FieldType.NUMBER_INT, number);
	}

	/**
	 * Takes a string such as "1.5" and builds Decimal128 1.5. If Decimal128.parse throws
	 * NumberFormatException, the method returns null.
	 */
	private static DocumentField parseNumberDecimal(ObjectField field) {
		if (field.getChildren().size() != 1 || field.getChild("$numberDecimal") == null) {
			return null;
		}
		if (!(field.getChild("$numberDecimal").getValue() instanceof String)) {
			return null;
		}
		String number = (String) field.getChild("$numberDecimal").getValue();
		try {
			return new DocumentField(field.getName(), FieldType.NUMBER_DECIMAL,
					Decimal128.parse(number));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The number must come as a string; "9007199254740993" parses exactly as a long. An unparsable
	 * or out-of-range string returns null. No later recognizer accepts a lone $numberLong child,
	 * so finalizeObject then returns null as well.
	 */
	private static DocumentField parseNumberLong(ObjectField field) {
		if (field.getChildren().size() != 1 || field.getChild("$numberLong") == null) {
			return null;
		}
		if (!(field.getChild("$numberLong").getValue() instanceof String)) {
			return null;
		}
		String numberString = (String) field.getChild("$numberLong").getValue();
		long number;
		try {
			number = Long.parseLong(numberString);
		} catch (NumberFormatException e) {
			return null;
		}
		return new DocumentField(field.getName(), FieldType.NUMBER_LONG, number);
	}

	/**
	 * new ObjectId(String) accepts only a 24-digit hexadecimal string. It throws
	 * IllegalArgumentException for anything else, and that becomes null here.
	 */
	private static DocumentField parseObjectId(ObjectField field) {
		// must only have one child (OID)
		if (field.getChildren().size() != 1 || field.getChild("$oid") == null) {
			return null;
		}
		if (!(field.getChild("$oid").getValue() instanceof String)) {
			return null;
		}
		String oidString = (String) field.getChild("$oid").getValue();
		try {
			return new DocumentField(field.getName(), FieldType.OBJECT_ID, new ObjectId(oidString));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Handles the one-child form {"$binary": {"base64": ..., "subType": ...}} and the two-child
	 * form {"$binary": ..., "$type": ...}. In both forms the subtype is a hexadecimal string.
	 */
	private static DocumentField parseBinary(ObjectField field) throws ParseException2 {
		String b64;
		byte[] byteArrayRaw;
		String typeString;
		byte type;
		if (field.getChildren().size() == 1) {
			if (!(field.getChild("$binary") instanceof ObjectField)) {
				return null;
			}
			ObjectField inner = (ObjectField) field.getChild("$binary");
			if (inner.getChildren().size() != 2 || inner.getChild("base64") == null
					|| !(inner.getChild("base64").getValue() instanceof String)
					|| inner.getChild("subType") == null
					|| !(inner.getChild("subType").getValue() instanceof String)) {
				return null;
			}
			b64 = (String) inner.getChild("base64").getValue();
			try {
				// This form accepts only standard Base64, and invalid input throws ParseException2
				// instead of returning null.
				byteArrayRaw = Base64.getDecoder().decode(b64);
			} catch (Exception e) {
				throw new ParseException2("base64 field under $binary field is not valid.", 0, 0, 0);
			}
			typeString = (String) inner.getChild("subType").getValue();
			try {
				// Parsed in radix 16 within the signed byte range: "00" gives 0 and "04" gives 4,
				// while "80" is 128, above 127, and raises ParseException2.
				type = Byte.parseByte(typeString, 16);
			} catch (NumberFormatException e) {
				throw new ParseException2("$type field value is not valid.", 0, 0, 0);
			}
			return new DocumentField(field.getName(), FieldType.BINARY,
					new Binary(type, byteArrayRaw));
		}
		if (field.getChildren().size() == 2) {
			if (field.getChild("$binary") == null
					|| !(field.getChild("$binary").getValue() instanceof String)
					|| field.getChild("$type") == null
					|| !(field.getChild("$type").getValue() instanceof String)) {
				return null;
			}
			b64 = (String) field.getChild("$binary").getValue();
			// Extended-JSON type binary data can represent as either Base64 or Hex string.
			// So try to guess the actual type instead of blindly call Base64.decode
			try {
				// A string that is valid in both encodings is read as Base64. For example, "00FF"
				// is four Base64 characters and decodes to three bytes, not to the two bytes 0x00
				// 0xFF.
				byteArrayRaw = Base64.getDecoder().decode(b64);
			} catch (Exception e) {
				// if it isn't Base64, try parse as hex digits.
				try {
					byteArrayRaw = BaseEncoding.base16().decode(b64);
				} catch (Exception e1) {
					throw new ParseException2("$binary field value is not valid.", 0, 0, 0);
				}
			}
			typeString = (String) field.getChild("$type").getValue();
			try {
				type = Byte.parseByte(typeString, 16);
			} catch (NumberFormatException e) {
				throw new ParseException2("$type field value is not valid.", 0, 0, 0);
			}
			return new DocumentField(field.getName(), FieldType.BINARY,
					new Binary(type, byteArrayRaw));
		}
		return null;
	}

	/**
	 * Requires $ref as a string and $id of any type, among two or three children. $db is used only
	 * when present as a string. Otherwise the two-argument DBRef is built and any third child is
	 * ignored.
	 */
	private static DocumentField parseDbRef(ObjectField field) {
		String db;
		if (field.getChildren().size() != 2 && field.getChildren().size() != 3) {
			return null;
		}
		if (field.getChild("$ref") == null
				|| field.getChild("$id") == null) {
			return null;
		}
		if (!(field.getChild("$ref").getValue() instanceof String)) {
			return null;
		}
		String resource = (String) field.getChild("$ref").getValue();
		Object id = field.getChild("$id").getValue();
		DBRef dbRef;
		if (field.getChild("$db") == null
				|| !(field.getChild("$db").getValue() instanceof String)) {
			dbRef = new DBRef(resource, id);
		} else {
			db = (String) field.getChild("$db").getValue();
			dbRef = new DBRef(db, resource, id);
		}
		return new DocumentField(field.getName(), FieldType.DBREF, dbRef);
	}

	/**
	 * Only {"$minKey": 1} with an Integer value matches. A Long or Double 1, or any other integer,
	 * returns null.
	 */
	private static DocumentField parseMinKey(ObjectField field) {
		if (field.getChildren().size() != 1 || field.getChild("$minKey") == null) {
			return null;
		}
		if (!(field.getChild("$minKey").getValue() instanceof Integer)) {
			return null;
		}
		Integer val = (Integer) field.getChild("$minKey").getValue();
		return val != null && val == 1 ? new DocumentField(field.getName(), FieldType.MIN_KEY,
				new MinKey()) : null;
	}

	/**
	 * Same rule as parseMinKey: an Integer value of 1 under $maxKey.
	 */
	private static DocumentField parseMaxKey(ObjectField field) {
		if (field.getChildren().size() != 1 || field.getChild("$maxKey") == null) {
			return null;
		}
		if (!(field.getChild("$maxKey").getValue() instanceof Integer)) {
			return null;
		}
		Integer val = (Integer) field.getChild("$maxKey").getValue();
		return val != null && val == 1 ? new DocumentField(field.getName(), FieldType.MAX_KEY,
				new MaxKey()) : null;
	}

	/**
	 * {"$undefined": true} gives BsonUndefined. False returns null, leaving the field
	 * unrecognized.
	 */
	private static DocumentField parseUndefined(ObjectField field) {
		if (field.getChildren().size() != 1
				|| field.getChild("$undefined") == null) {
			return null;
		}
		if (!(field.getChild("$undefined").getValue() instanceof Boolean)) {
			return null;
		}
		Boolean val = (Boolean) field.getChild("$undefined").getValue();
		return val ? new DocumentField(field.getName(), FieldType.UNDEFINED,
				new BsonUndefined()) : null;
	}

	/**
	 * The string is wrapped in a bson Symbol without further checks.
	 */
	private static DocumentField parseSymbol(ObjectField field) {
		if (field.getChildren().size() != 1 || field.getChild("$symbol") == null) {
			return null;
		}
		if (!(field.getChild("$symbol").getValue() instanceof String)) {
			return null;
		}
		String val = (String) field.getChild("$symbol").getValue();
		return new DocumentField(field.getName(), FieldType.SYMBOL, new Symbol(val));
	}
}
