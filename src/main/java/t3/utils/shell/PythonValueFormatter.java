package t3.utils.shell;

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

public class PythonValueFormatter extends BaseBsonWriter {

    public PythonValueFormatter(ExportContext exportCtx) {
        setState(exportCtx);
        register(ArrayList.class, new ArrayListSerializer(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
        register(Document.class, new DocumentSerializer(this, this, t3.utils.bson.codec.AdapterRegistry.adapterFor(org.bson.Document.class)));
        register(Map.Entry.class, new MapEntrySerializer(this, this));
        register(DBRef.class, new DBRefSerializer(this, this));
        register(BsonDbPointer.class, new DBRefSerializer(this, this));
        register(CodeWScope.class, new CodeWScopeSerializer(this, this));
        register(CodeWithScope.class, new CodeWScopeSerializer(this, this));
        register(ObjectId.class, new ObjectIdSerializer(this));
        register(Pattern.class, new RegexSerializer(this));
        register(BsonRegularExpression.class, new RegexSerializer(this));
        register(Date.class, new DateSerializer(this));
        register(BsonTimestamp.class, new TimestampSerializer(this));
        register(Binary.class, new BinarySerializer(this));
        register(MaxKey.class, new MaxKeySerializer(this));
        register(MinKey.class, new MinKeySerializer(this));
        register(Decimal128.class, new Decimal128Serializer(this));
        register(Integer.class, new IntegerSerializer(this));
        register(Long.class, new LongSerializer(this));
        register(String.class, new StringSerializer(this));
        register(Code.class, new CodeSerializer(this));
        register(Double.class, new NumberSerializer(this));
        register(Boolean.class, new BooleanSerializer(this));
        register(BsonNull.class, new NullSerializer(this));
        register(null, new NullSerializer(this));
    }
    
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000Z");
    
    protected String quote(String str) {
        return "\"" + escape(str) + "\"";
    }
    
    protected String unicodeQuote(String str) {
        return "u" + quote(str);
    }

    static public String escape(String str) {
        if ((str == null) || str.isEmpty()) {
            return "";
        } else {
            return escaper.translate(str);
        }
    }

    /**
     * Escapes quotes, backslashes and control characters; characters outside printable ASCII get unicode escapes.
     */
    private final static CharSequenceTranslator escaper = new LookupTranslator(
        new String[][] {
            {"\"", "\\\""},
            {"\\", "\\\\"},
            {"\r", "\\r"},
            {"\n", "\\n"},
            {"\t", "\\t"},
            {"\b", "\\b"},
            {"\f", "\\f"},
            {"\u000b", "\\v"},
            {"\0", "\\0"},
            {"\u0007", "\\a"},
        }
    ).with(
        JavaUnicodeEscaper.outsideOf(32, 0x7f)
    );

}
