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
        registerWriter(ArrayList.class, new ArrayListSerializer(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
        registerWriter(Document.class, new DocumentSerializer(this, this, t3.utils.bson.codec.AdapterRegistry.adapterFor(org.bson.Document.class)));
        registerWriter(Map.Entry.class, new MapEntrySerializer(this, this));
        registerWriter(DBRef.class, new DBRefSerializer(this, this));
        registerWriter(BsonDbPointer.class, new DBRefSerializer(this, this));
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
        registerWriter(Decimal128.class, new Decimal128Serializer(this));
        registerWriter(Integer.class, new IntegerSerializer(this));
        registerWriter(Long.class, new LongSerializer(this));
        registerWriter(String.class, new StringSerializer(this));
        registerWriter(Code.class, new CodeSerializer(this));
        registerWriter(Double.class, new NumberSerializer(this));
        registerWriter(Boolean.class, new BooleanSerializer(this));
        registerWriter(BsonNull.class, new NullSerializer(this));
        registerWriter((Class) null, new NullSerializer(this));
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
