/*
 * Builds the table that turns BSON and Java values into Java source expressions: the constructor
 * maps each value class to a writer object through the inherited registerWriter. The quote and
 * escape helpers turn text into Java string literals, and both use one static translator.
 * Container-like types (lists, documents, map entries, DBRef, code with scope) get writers that
 * take this formatter as both of their first two arguments. Scalar types get writers that take it
 * once.
 */
package t3.utils.codegen.bson;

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

public class JavaValueFormatter extends BaseBsonWriter
{
    /**
     * setState(ctx) runs before any registration. DBRef and BsonDbPointer share one writer type,
     * as do CodeWScope and CodeWithScope, and Pattern and BsonRegularExpression. Each pair is
     * rendered by the same code.
     */
    public JavaValueFormatter(ExportContext ctx) {
        super();
        setState(ctx);

        registerWriter(ArrayList.class,
                new ListWriter(this, this, AdapterRegistry.adapterFor(ArrayList.class)));

        registerWriter(Document.class,
                new DocumentWriter(this, this, AdapterRegistry.adapterFor(Document.class)));

        registerWriter(Map.Entry.class, new EntryWriter(this, this));

        registerWriter(DBRef.class, new DBRefWriter(this, this));
        registerWriter(BsonDbPointer.class, new DBRefWriter(this, this));

        registerWriter(CodeWScope.class, new CodeWScopeWriter(this, this));
        registerWriter(CodeWithScope.class, new CodeWScopeWriter(this, this));

        registerWriter(ObjectId.class, new ObjectIdWriter(this));
        registerWriter(Pattern.class, new PatternSerializer(this));
        registerWriter(BsonRegularExpression.class, new PatternSerializer(this));
        registerWriter(Date.class, new DateWriter(this));
        registerWriter(BsonTimestamp.class, new TimestampWriter(this));
        registerWriter(Binary.class, new BinaryWriter(this));
        registerWriter(MaxKey.class, new MaxKeyWriter(this));
        registerWriter(MinKey.class, new MinKeyWriter(this));
        registerWriter(Symbol.class, new SymbolWriter(this));
        registerWriter(Decimal128.class, new Decimal128Writer(this));

        registerWriter(Integer.class, new IntegerWriter(this));
        registerWriter(Long.class, new LongWriter(this));

        registerWriter(String.class, new StringValueWriter(this));
        registerWriter(Code.class, new CodeWriter(this));
        registerWriter(Double.class, new DoubleWriter(this));
        registerWriter(Boolean.class, new BooleanWriter(this));

        registerWriter(BsonUndefined.class, new UndefinedWriter(this));
        registerWriter(BsonNull.class, new NullWriter(this));
        // A null key gets its own NullWriter, the same writer type used for BsonNull, so a Java
        // null has an entry in the table.
        registerWriter(null, new NullWriter(this));
    }

    /**
     * Static, so every instance shares one formatter. Its pattern keeps milliseconds and a numeric
     * zone offset, such as +0000, so a date rebuilt from the text keeps the same instant.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    /**
     * Null and empty input both give a literal of just two quote characters, because escape
     * returns "" for both.
     */
    public String quote(String string)
    {
        return "\"" + escape(string) + "\"";
    }

    /**
     * Null is treated like the empty string rather than failing, so a missing database or
     * collection name becomes an empty literal.
     */
    public static String escape(String value)
    {
        if (value != null && !value.isEmpty()) {
            return stringEscaper.translate(value);
        } else {
            return "";
        }
    }

    private static final CharSequenceTranslator stringEscaper =
            new LookupTranslator(new String[][] { {"\"", "\\\""}, {"\\", "\\\\"},
                    {"\r", "\\r"}, {"\n", "\\n"}, {"\t", "\\t"}, {"\b", "\\b"}, {"\f", "\\f"}
            }).with(JavaUnicodeEscaper.outsideOf(32, 0x7f));
}
