package t3.utils.javascript;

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

public class JsWriter extends BaseBsonWriter {

    public JsWriter(ExportContext indentor) {
        super();

        this.setState(indentor);

        // Add known writers for all the basic objects, and base them on the
        // global AdapterRegistry
        registerWriter(ArrayList.class, new ArraySerializer(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
        registerWriter(Document.class, new DocumentSerializer(this, this, AdapterRegistry.adapterFor(Document.class)));
        registerWriter(Map.Entry.class, new EntrySerializer(this, this));
        registerWriter(DBRef.class, new DbRefSerializer(this, this));
        registerWriter(BsonDbPointer.class, new DbRefSerializer(this, this));
        registerWriter(CodeWScope.class, new CodeWScopeSerializer(this, this));
        registerWriter(CodeWithScope.class, new CodeWScopeSerializer(this, this));
        registerWriter(ObjectId.class, new ObjectIdSerializer(this));
        registerWriter(Pattern.class, new RegexSerializer(this));
        registerWriter(BsonRegularExpression.class, new RegexSerializer(this));
        registerWriter(Date.class, new DateSerializer(this));
        registerWriter(BsonTimestamp.class, new TimestampSerializer(this));
        registerWriter(Binary.class, new BinarySerializer(this));
        registerWriter(MaxKey.class, new MaxKeySerializer(this));
        registerWriter(MinKey.class, new MinKeySerializer(this));
        registerWriter(Symbol.class, new SymbolSerializer(this));
        registerWriter(Decimal128.class, new Decimal128Serializer(this));
        registerWriter(Integer.class, new IntegerSerializer(this));
        registerWriter(Long.class, new LongSerializer(this));
        registerWriter(String.class, new StringSerializer(this));
        registerWriter(Code.class, new CodeSerializer(this));
        registerWriter(Double.class, new DoubleSerializer(this));
        registerWriter(Boolean.class, new BooleanSerializer(this));
        registerWriter(BsonUndefined.class, new UndefinedSerializer(this));
        registerWriter(BsonNull.class, new NullSerializer(this));
        registerWriter((Class)null, new NullSerializer(this));
    }

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSXXX");

    public String quote(String s) {
        return "\"" + escape(s) + "\"";
    }

    public static String escape(String s) {
        return (s == null || s.isEmpty())
            ? ""
            : escaper.translate(s);
    }

    private static final CharSequenceTranslator escaper =
        new LookupTranslator(new String[][] {
                { "\"", "\\\"" }, // \"
                { "\\", "\\\\" }, // \\
                { "\r", "\\r" }, // carriage return
                { "\n", "\\n" }, // line feed
                { "\t", "\\t" }, // horizontal tabulator
                { "\b", "\\b" },
                { "\f", "\\f" }, // form feed
                { "\u000B", "\\v" }, // vertical tab
                { "\0", "\\0" }, // null character
            }).with(
                JavaUnicodeEscaper.outsideOf(32, 127));
}
