/*
 * Turns BSON values into Java source text that rebuilds them. The constructor binds an
 * ExportContext and registers one serializer per value class, with null itself also registered.
 * Each serializer gets this writer and calls back into it to quote strings, add imports and record
 * checked exception names, so that state builds up on one instance while values are written. The
 * container serializers also receive this writer as their formatter context and write nested
 * values through writeValue.
 */
package t3.utils.bson.shell;

import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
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

public class JavaSourceWriter extends BaseBsonWriter {

    public JavaSourceWriter(ExportContext ctx) {
        setState(ctx);

        // The writer itself serves as the formatter context of its serializers
        registerWriter(ArrayList.class, new ListSerializer(this, this, AdapterRegistry.adapterFor(ArrayList.class)));
        registerWriter(Document.class, new DocumentSerializer(this, this, AdapterRegistry.adapterFor(Document.class)));
        registerWriter(Map.Entry.class, new EntrySerializer(this, this));
        // DBRef and BsonDbPointer get separate instances of one serializer class that branches on
        // the runtime type; the code-with-scope and regex pairs below work the same way.
        registerWriter(DBRef.class, new DbRefSerializer(this, this));
        registerWriter(BsonDbPointer.class, new DbRefSerializer(this, this));
        registerWriter(CodeWScope.class, new CodeWScopeSerializer(this, this));
        registerWriter(CodeWithScope.class, new CodeWScopeSerializer(this, this));
        registerWriter(ObjectId.class, new ObjectIdSerializer(this));
        registerWriter(Pattern.class, new PatternSerializer(this));
        registerWriter(BsonRegularExpression.class, new PatternSerializer(this));
        registerWriter(Date.class, new DateSerializer(this));
        registerWriter(BsonTimestamp.class, new TimestampSerializer(this));
        registerWriter(Binary.class, new BinaryConverter(this));
        registerWriter(MaxKey.class, new MaxKeyConverter(this));
        registerWriter(MinKey.class, new MinKeySerializer(this));
        registerWriter(Symbol.class, new SymbolSerializer(this));
        registerWriter(Decimal128.class, new Decimal128Serializer(this));
        registerWriter(Integer.class, new IntegerSerializer(this));
        registerWriter(Long.class, new LongConverter(this));
        registerWriter(String.class, new StringSerializer(this));
        registerWriter(Code.class, new CodeConverter(this));
        registerWriter(Double.class, new DoubleConverter(this));
        registerWriter(Boolean.class, new BooleanSerializer(this));
        registerWriter(BsonUndefined.class, new UndefinedSerializer(this));
        // BsonNull and a null value, registered under a null class, both print "new BsonNull()".
        registerWriter(BsonNull.class, new NullSerializer(this));
        registerWriter((Class) null, new NullSerializer(this));
    }

    /**
     * Static and shared by every writer; DateSerializer uses it for both the emitted pattern and
     * the date text, so one change here moves both together.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    /**
     * Simple names of the checked exceptions the generated code throws (a date's parse call throws
     * ParseException), for the generated method's throws clause.
     */
    private final Set<String> simpleNames = new LinkedHashSet<>();

    /**
     * The LinkedHashSet keeps each name once, in first-added order, so a document with many dates
     * still yields ParseException only once.
     */
    public void addSimpleName(String name) {
        simpleNames.add(name);
    }

    public Set<String> getSimpleNames() {
        return simpleNames;
    }

    /**
     * escapeJava turns quotes, backslashes, control characters and non-ASCII characters into Java
     * escapes, so raw a"b\c becomes the literal "a\"b\\c".
     */
    public String quote(String raw) {
        return '"' + StringEscapeUtils.escapeJava(raw) + '"';
    }
}
