package t3.utils.bson.shell;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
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

/**
 * Turns BSON values into Java source text, adding imports as each serializer needs them.
 */
public class JavaSourceWriter extends BaseBsonWriter {

    public JavaSourceWriter(ExportContext ctx) {
        // The state is set before any serializer is registered, since the serializers write
        // through this writer.
        setState(ctx);

        // The writer itself serves as the formatter context of its serializers
        registerSerializer(ArrayList.class, new ListSerializer(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
        registerSerializer(Document.class, new DocumentSerializer(this, this, AdapterRegistry.adapterFor(Document.class)));
        registerSerializer(Map.Entry.class, new EntrySerializer(this, this));
        registerSerializer(DBRef.class, new DbRefSerializer(this, this));
        // The legacy and the current form of each BSON type share one serializer, which checks the
        // runtime type itself.
        registerSerializer(BsonDbPointer.class, new DbRefSerializer(this, this));
        registerSerializer(CodeWScope.class, new CodeWScopeSerializer(this, this));
        registerSerializer(CodeWithScope.class, new CodeWScopeSerializer(this, this));
        registerSerializer(ObjectId.class, new ObjectIdSerializer(this));
        registerSerializer(Pattern.class, new PatternSerializer(this));
        registerSerializer(BsonRegularExpression.class, new PatternSerializer(this));
        registerSerializer(Date.class, new DateSerializer(this));
        registerSerializer(BsonTimestamp.class, new TimestampSerializer(this));
        registerSerializer(Binary.class, new BinaryConverter(this));
        registerSerializer(MaxKey.class, new MaxKeyConverter(this));
        registerSerializer(MinKey.class, new MinKeySerializer(this));
        registerSerializer(Symbol.class, new SymbolSerializer(this));
        registerSerializer(Decimal128.class, new Decimal128Serializer(this));
        registerSerializer(Integer.class, new IntegerSerializer(this));
        registerSerializer(Long.class, new LongConverter(this));
        registerSerializer(String.class, new StringSerializer(this));
        registerSerializer(Code.class, new CodeConverter(this));
        registerSerializer(Double.class, new DoubleConverter(this));
        registerSerializer(Boolean.class, new BooleanSerializer(this));
        registerSerializer(BsonUndefined.class, new UndefinedSerializer(this));
        registerSerializer(BsonNull.class, new NullSerializer(this));
        // The null key sends Java null values to the same output as BsonNull.
        registerSerializer(null, new NullSerializer(this));
    }

    /**
     * Shared by every DateSerializer: the pattern and the formatted text must match for the
     * generated parse call to work. SimpleDateFormat is not thread-safe, so concurrent writers
     * would share this one instance.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    /**
     * Escapes quotes, backslashes and control characters, so that a\"b becomes "a\\\"b" and stays
     * a valid Java literal.
     */
    public String quote(String raw) {
        return '"' + StringEscapeUtils.escapeJava(raw) + '"';
    }
}
