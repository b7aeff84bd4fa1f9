/*
 * Drives the export of BSON values as C# code. The constructor maps each supported Java or BSON
 * value class to a writer that appends the matching C# expression. Each of those writers holds
 * this instance, so they share its import list, queued lines, indentation and string quoting.
 * quote and escape produce C# string literals for any writer that emits text values.
 */
package t3.utils.export.csharp;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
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
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.querycode.BaseBsonWriter;
import t3.utils.bson.codec.AdapterRegistry;
import t3.utils.indent.ExportContext;

public class BsonWriter extends BaseBsonWriter {

	public BsonWriter(ExportContext context) {
		
		setState(context);
		
		// The container writers and the CodeWScopeWriter also receive this instance as their
		// FormatterContext, so nested values are dispatched back through this same registry.
		registerWriter(ArrayList.class, new BsonArrayWriter(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
		registerWriter(Document.class, new BsonDocumentWriter(this, this, AdapterRegistry.adapterFor(Document.class)));
		registerWriter(Map.Entry.class, new BsonEntryWriter(this, this));
		registerWriter(DBRef.class, new BsonDbRefWriter(this, this));
		registerWriter(BsonDbPointer.class, new BsonDbRefWriter(this, this));
		registerWriter(CodeWScope.class, new CodeWScopeWriter(this, this));
		registerWriter(CodeWithScope.class, new CodeWScopeWriter(this, this));
		registerWriter(ObjectId.class, new ObjectIdWriter(this));
		registerWriter(Pattern.class, new RegexWriter(this));
		registerWriter(BsonRegularExpression.class, new RegexWriter(this));
		registerWriter(Date.class, new BsonDateTimeWriter(this));
		registerWriter(BsonTimestamp.class, new BsonTimestampWriter(this));
		registerWriter(Binary.class, new BinaryWriter(this));
		registerWriter(MaxKey.class, new BsonMaxKeyWriter(this));
		registerWriter(MinKey.class, new BsonMinKeyWriter(this));
		registerWriter(Symbol.class, new BsonSymbolWriter(this));
		registerWriter(Decimal128.class, new Decimal128Writer(this));
		registerWriter(Integer.class, new IntegerWriter(this));
		registerWriter(Long.class, new LongWriter(this));
		registerWriter(String.class, new StringValueWriter(this));
		registerWriter(Code.class, new BsonJavaScriptWriter(this));
		registerWriter(Double.class, new DoubleWriter(this));
		registerWriter(Boolean.class, new BooleanWriter(this));
		registerWriter(BsonUndefined.class, new BsonUndefinedWriter(this));
		registerWriter(BsonNull.class, new BsonNullWriter(this));
		
		// null values are written like BsonNull
		registerWriter(null, new BsonNullWriter(this));
	}

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	
	/**
	 * Wraps the escaped text in double quotes. A null or empty input therefore becomes the empty
	 * literal "".
	 */
	protected String quote(String s) {
		return "\"" + escape(s) + "\"";
	}

	/**
	 * Null and empty input short-circuit to "" before the translator runs.
	 */
	public static String escape(String input) {
		if (input == null || input.isEmpty()) {
			return "";
		}
		return escaper.translate(input);
	}

	private static final CharSequenceTranslator escaper = new LookupTranslator(new String[][]{
			{"\"", "\\\""},
			{"\\", "\\\\"},
	        {"\r", "\\r"},
	        {"\n", "\\n"},
	        {"\t", "\\t"},
	        {"\b", "\\b"},
	        {"\f", "\\f"},
	    }).with(
	        JavaUnicodeEscaper.outsideOf(32, 0x7f)
	    );
	
}
