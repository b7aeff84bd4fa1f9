/*
 * Formats BSON and Java values as PHP source text. It registers one writer per value class with
 * the base writer, and it turns Java strings into PHP string literals. The constructor installs
 * every writer and shares this instance with each of them; the writers for collections, documents,
 * map entries, references and code with scope receive it twice. quoteString is a static helper,
 * used by the string writer, that picks single or double quotes from what the text contains.
 */
package app.utils.php.bson;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import t3.utils.bson.codec.AdapterRegistry;
import t3.utils.indent.ExportContext;
import t3.utils.querycode.BaseBsonWriter;

class PhpValueFormatter extends BaseBsonWriter {
	public PhpValueFormatter(ExportContext context) {
		super();
		setState(context);

		registerWriter(ArrayList.class, new CollectionFormatter(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
		registerWriter(Document.class, new ArrayFormatter(this, this, AdapterRegistry.adapterFor(Document.class)));
		registerWriter(Map.Entry.class, new MapEntryFormatter(this, this));

		registerWriter(DBRef.class, new DBRefFormatter(this, this));
		registerWriter(BsonDbPointer.class, new DBRefFormatter(this, this));

		registerWriter(CodeWScope.class, new CodeWScopeFormatter(this, this));
		registerWriter(CodeWithScope.class, new CodeWScopeFormatter(this, this));

		registerWriter(ObjectId.class, new ObjectIdFormatter(this));
		registerWriter(Pattern.class, new RegexFormatter(this));
		registerWriter(BsonRegularExpression.class, new RegexFormatter(this));
		registerWriter(Date.class, new DateFormatter(this));
		registerWriter(BsonTimestamp.class, new TimestampFormatter(this));
		registerWriter(Binary.class, new BinaryFormatter(this));
		registerWriter(MaxKey.class, new MaxKeyFormatter(this));
		registerWriter(MinKey.class, new MinKeyFormatter(this));
		registerWriter(Decimal128.class, new Decimal128Formatter(this));

		registerWriter(Integer.class, new IntegerFormatter(this));
		registerWriter(Long.class, new LongFormatter(this));
		registerWriter(String.class, new StringSerializer(this));
		registerWriter(Code.class, new CodeFormatter(this));
		registerWriter(Double.class, new DoubleFormatter(this));
		registerWriter(Boolean.class, new BooleanFormatter(this));

		registerWriter(BsonNull.class, new NullFormatter(this));
		// A null class key gets the null writer too, alongside BsonNull, so a plain Java null also
		// has a writer.
		registerWriter(null, new NullFormatter(this));
	}

	/**
	 * Control characters are found by deleting every backslash and then escaping code points below
	 * 32 as backslash-u sequences, so a backslash left in the result can only come from a control
	 * character. Example: "a", newline, "b" comes out as "a\nb" in double quotes, "it's" comes out
	 * as 'it\'s', and "C:\dir" stays single-quoted as 'C:\\dir'.
	 */
	public static String quoteString(String text) {
		// Control characters become escape sequences, which only a double-quoted string interprets
		String strippedOfControlCharacters = controlCharStripper.translate(text);
		if (strippedOfControlCharacters.contains("\\")) {
			return "\"" + doubleQuoteEscaper.translate(text) + "\"";
		} else {
			return "'" + singleQuoteEscaper.translate(text) + "'";
		}
	}

	private static final CharSequenceTranslator singleQuoteEscaper;
	private static final CharSequenceTranslator doubleQuoteEscaper;
	private static final CharSequenceTranslator controlCharStripper;

	static {
		// Inside single quotes only the backslash and the single quote itself need escaping.
		singleQuoteEscaper = new LookupTranslator(new String[][] {
			{"\\", "\\\\"},
			{"'", "\\'"}
		});

		// Double-quoted PHP strings interpret backslash escapes and $ interpolation, so $ and the
		// double quote are escaped as well. The listed control characters get short escapes, and
		// any other code point below 32 falls through to a backslash-u escape.
		doubleQuoteEscaper = new LookupTranslator(
			new String[][] {
				{"\\", "\\\\"}, {"\n", "\\n"}, {"\r", "\\r"},
				{"\t", "\\t"}, {"\f", "\\f"}, {"$", "\\$"}, {"\"", "\\\""}
			}
		).with(
			JavaUnicodeEscaper.below(32)
		);

		controlCharStripper = new LookupTranslator(new String[][] {
			{"\\", ""},
		}).with(JavaUnicodeEscaper.below(32));
	}
}
