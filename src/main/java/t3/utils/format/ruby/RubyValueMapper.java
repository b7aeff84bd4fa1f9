package t3.utils.format.ruby;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonBinarySubType;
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

import app.utils.OutputMode;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.AdapterRegistry;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.extjson.writers.AbstractValueWriter;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.indent.ExportContext;
import t3.utils.querycode.BaseBsonWriter;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.querycode.DocumentWriter;

/**
 * Formats BSON and Java values as Ruby source text for the bson gem and the Ruby driver: documents
 * become hashes with string keys, lists become arrays, the other BSON types their BSON:: classes.
 * The libraries a value needs are recorded as imports ("mongo", "time"), which the generator turns
 * into require lines.
 */
public class RubyValueMapper extends BaseBsonWriter {

	public RubyValueMapper(ExportContext context) {
		super();
		setState(context);

		// Containers get this instance as their value formatter, so nested values come back here.
		registerWriter(ArrayList.class, new ListWriter(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
		registerWriter(Document.class, new HashWriter(this, this, AdapterRegistry.adapterFor(Document.class)));
		registerWriter(Map.Entry.class, new PairWriter(this, this));
		registerWriter(DBRef.class, new DBRefWriter(this, this));
		registerWriter(BsonDbPointer.class, new DBRefWriter(this, this));
		registerWriter(CodeWScope.class, new CodeWithScopeWriter(this, this));
		registerWriter(CodeWithScope.class, new CodeWithScopeWriter(this, this));
		registerWriter(ObjectId.class, new TextWriter(v -> "BSON::ObjectId.from_string(\"" + ((ObjectId) v).toHexString() + "\")"));
		registerWriter(Pattern.class, new TextWriter(v -> regex(((Pattern) v).pattern(), flags(((Pattern) v).flags()))));
		registerWriter(BsonRegularExpression.class, new TextWriter(
				v -> regex(((BsonRegularExpression) v).getPattern(), ((BsonRegularExpression) v).getOptions())));
		registerWriter(Date.class, new DateWriter(this));
		registerWriter(BsonTimestamp.class, new TextWriter(
				v -> "BSON::Timestamp.new(" + ((BsonTimestamp) v).getTime() + ", " + ((BsonTimestamp) v).getInc() + ")"));
		registerWriter(Binary.class, new TextWriter(v -> binary((Binary) v)));
		registerWriter(MaxKey.class, new TextWriter(v -> "BSON::MaxKey.new"));
		registerWriter(MinKey.class, new TextWriter(v -> "BSON::MinKey.new"));
		registerWriter(Decimal128.class, new TextWriter(v -> "BSON::Decimal128.new(\"" + v + "\")"));
		registerWriter(Integer.class, new TextWriter(v -> v.toString()));
		// a plain integer literal would be stored as a 32-bit value when it fits
		registerWriter(Long.class, new TextWriter(v -> "BSON::Int64.new(" + v + ")"));
		registerWriter(String.class, new NodeState(this));
		registerWriter(Code.class, new TextWriter(v -> "BSON::Code.new(" + quote(((Code) v).getCode()) + ")"));
		registerWriter(Double.class, new TextWriter(v -> number((Double) v)));
		registerWriter(Boolean.class, new TextWriter(v -> v.toString()));
		registerWriter(BsonNull.class, new TextWriter(v -> "nil"));
		// a null value has no class: the null key sends it to the same output as BsonNull
		registerWriter((Class) null, new TextWriter(v -> "nil"));
	}

	/**
	 * A double-quoted Ruby string. '#' is escaped so that "#{" is never read as interpolation;
	 * control characters become unicode escapes, other characters stay as they are (Ruby sources
	 * are UTF-8).
	 */
	public static String quote(String text) {
		return "\"" + (text == null ? "" : escaper.translate(text)) + "\"";
	}

	private static final CharSequenceTranslator escaper = new LookupTranslator(
		new String[][] {
			{"\\", "\\\\"},
			{"\"", "\\\""},
			{"#", "\\#"},
			{"\n", "\\n"},
			{"\r", "\\r"},
			{"\t", "\\t"},
			{"\f", "\\f"},
			{"\b", "\\b"},
			{"\u000b", "\\v"},
			{"\u001b", "\\e"},
		}
	).with(
		JavaUnicodeEscaper.below(32)
	);

	private static String regex(String pattern, String options) {
		return "BSON::Regexp::Raw.new(" + quote(pattern) + ", " + quote(options) + ")";
	}

	/** The regular expression options of the Java pattern flags, in the letters MongoDB uses. */
	private static String flags(int flags) {
		StringBuilder options = new StringBuilder();
		if ((flags & Pattern.CASE_INSENSITIVE) != 0) options.append('i');
		if ((flags & Pattern.MULTILINE) != 0) options.append('m');
		if ((flags & Pattern.DOTALL) != 0) options.append('s');
		if ((flags & Pattern.COMMENTS) != 0) options.append('x');
		return options.toString();
	}

	private static String number(Double value) {
		if (value.isNaN()) return "Float::NAN";
		if (value.isInfinite()) return value > 0 ? "Float::INFINITY" : "-Float::INFINITY";
		// Double.toString always has a decimal point or an exponent, so Ruby reads a Float
		return value.toString();
	}

	/** The data as a hex string packed into bytes, with the bson gem's name of the subtype. */
	private static String binary(Binary binary) {
		StringBuilder hex = new StringBuilder();
		for (byte b : binary.getData()) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		byte type = binary.getType();
		String subtype;
		if (type == BsonBinarySubType.BINARY.getValue()) {
			subtype = ":generic";
		} else if (type == BsonBinarySubType.FUNCTION.getValue()) {
			subtype = ":function";
		} else if (type == BsonBinarySubType.OLD_BINARY.getValue()) {
			subtype = ":old";
		} else if (type == BsonBinarySubType.UUID_LEGACY.getValue()) {
			subtype = ":uuid_old";
		} else if (type == BsonBinarySubType.UUID_STANDARD.getValue()) {
			subtype = ":uuid";
		} else if (type == BsonBinarySubType.MD5.getValue()) {
			subtype = ":md5";
		} else {
			subtype = ":user";
		}
		return "BSON::Binary.new([\"" + hex + "\"].pack(\"H*\"), " + subtype + ")";
	}

	/**
	 * Writes the text a function makes of the value.
	 */
	private static class TextWriter extends AbstractValueWriter {
		private final Function<Object, String> text;

		TextWriter(Function<Object, String> text) {
			this.text = text;
		}

		@Override
		public void write(Object value, StringBuilder buffer, OutputMode mode) {
			appendText(buffer, text.apply(value));
		}
	}

	/**
	 * A date as Time.iso8601 of its UTC time with milliseconds; needs require 'time'.
	 */
	private static class DateWriter extends AbstractValueWriter {
		private final RubyValueMapper writer;

		DateWriter(RubyValueMapper writer) {
			this.writer = writer;
		}

		@Override
		public void write(Object value, StringBuilder buffer, OutputMode mode) {
			writer.addImport("time");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			appendText(buffer, "Time.iso8601(\"" + format.format((Date) value) + "\")");
		}
	}

	/**
	 * A hash with one "key" => value pair per line; an empty one stays {}.
	 */
	private static class HashWriter extends BaseCollectionSerializer {
		private final RubyValueMapper writer;

		HashWriter(RubyValueMapper writer, FormatterContext context, AdapterFactory factory) {
			super(writer, context, factory);
			this.writer = writer;
		}

		@Override
		public void write(Object value, StringBuilder buffer, OutputMode mode) {
			writeItems(writer, getAdapterFor(value), buffer, mode, "{", "}");
		}
	}

	/**
	 * An array with one element per line; an empty one stays [].
	 */
	private static class ListWriter extends BaseCollectionSerializer {
		private final RubyValueMapper writer;

		ListWriter(RubyValueMapper writer, FormatterContext context, AdapterFactory factory) {
			super(writer, context, factory);
			this.writer = writer;
		}

		@Override
		public void write(Object value, StringBuilder buffer, OutputMode mode) {
			writeItems(writer, getAdapterFor(value), buffer, mode, "[", "]");
		}
	}

	/**
	 * The items between the brackets, separated by commas; only a non-empty container is indented.
	 */
	private static void writeItems(RubyValueMapper writer, SizedIterable items,
			StringBuilder buffer, OutputMode mode, String open, String close) {
		writer.appendText(buffer, open);
		if (items.getSize() > 0) {
			writer.getState().increaseIndent();
			writer.appendNewline(buffer);
		}
		int i = 0;
		for (Object item : items) {
			writer.write(item, buffer, mode);
			i++;
			if (i < items.getSize()) {
				writer.appendText(buffer, ",");
				writer.appendNewline(buffer);
			}
		}
		if (items.getSize() > 0) {
			writer.getState().decreaseIndent();
			writer.appendNewline(buffer);
		}
		writer.appendText(buffer, close);
	}

	/**
	 * One hash pair, "key" => value.
	 */
	private static class PairWriter extends DocumentWriter {

		PairWriter(RubyValueMapper writer, FormatterContext context) {
			super(writer, context);
		}

		@Override
		public void write(Object value, StringBuilder buffer, OutputMode mode) {
			Map.Entry entry = (Map.Entry) value;
			appendText(buffer, quote(String.valueOf(entry.getKey())) + " => ");
			writeValue(entry.getValue(), buffer, mode);
		}
	}

	/**
	 * Mongo::DBRef.new(collection, id[, database]); a pointer namespace is split at its first dot.
	 */
	private static class DBRefWriter extends DocumentWriter {
		private final RubyValueMapper writer;

		DBRefWriter(RubyValueMapper writer, FormatterContext context) {
			super(writer, context);
			this.writer = writer;
		}

		@Override
		public void write(Object value, StringBuilder buffer, OutputMode mode) {
			String collection;
			String database = null;
			Object id;
			if (value instanceof DBRef) {
				DBRef ref = (DBRef) value;
				collection = ref.getCollectionName();
				database = ref.getDatabaseName();
				id = ref.getId();
			} else {
				BsonDbPointer pointer = (BsonDbPointer) value;
				String namespace = pointer.getNamespace();
				int dot = namespace.indexOf('.');
				if (dot >= 0) {
					database = namespace.substring(0, dot);
					collection = namespace.substring(dot + 1);
				} else {
					collection = namespace;
				}
				id = pointer.getId();
			}
			writer.addImport("mongo");
			appendText(buffer, "Mongo::DBRef.new(" + quote(collection) + ", ");
			writeValue(id, buffer, mode);
			if (database != null) {
				appendText(buffer, ", " + quote(database));
			}
			appendText(buffer, ")");
		}
	}

	/**
	 * BSON::CodeWithScope.new(code, scope hash), for the legacy and the current type.
	 */
	private static class CodeWithScopeWriter extends DocumentWriter {

		CodeWithScopeWriter(RubyValueMapper writer, FormatterContext context) {
			super(writer, context);
		}

		@Override
		public void write(Object value, StringBuilder buffer, OutputMode mode) {
			String code;
			Document scope;
			if (value instanceof CodeWScope) {
				code = ((CodeWScope) value).getCode();
				scope = new Document(((CodeWScope) value).getScope().toMap());
			} else {
				code = ((CodeWithScope) value).getCode();
				scope = ((CodeWithScope) value).getScope();
			}
			appendText(buffer, "BSON::CodeWithScope.new(" + quote(code) + ", ");
			writeValue(scope, buffer, mode);
			appendText(buffer, ")");
		}
	}
}
