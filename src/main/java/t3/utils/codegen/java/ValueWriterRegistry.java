package t3.utils.codegen.java;

import java.text.SimpleDateFormat;
import java.util.Date;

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

import app.utils.OutputMode;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.AdapterRegistry;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.codegen.bson.JavaValueFormatter;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.indent.ExportContext;
import t3.utils.querycode.BaseCollectionSerializer;

/**
 * Formats BSON values as Java source literals for the 3.x driver API: documents become
 * org.bson.Document expressions, and the value types with a 3.x form get their own serializer.
 * Every other type is written as for the 2.x driver.
 */
public class ValueWriterRegistry extends JavaValueFormatter
{
    /**
     * Same pattern as the one the generated code parses dates with.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    public ValueWriterRegistry(ExportContext ctx) {
        super(ctx);

        // Types not registered here keep the writers inherited from JavaValueFormatter.
        registerWriter(Document.class,
                new DocumentSerializer(this, this, AdapterRegistry.adapterFor(Document.class)));

        // Both scope classes share one serializer, so they produce the same source.
        registerWriter(CodeWScope.class, new CodeWScopeSerializer(this, this));
        registerWriter(CodeWithScope.class, new CodeWScopeSerializer(this, this));

        registerWriter(ObjectId.class, new ObjectIdSerializer(this));
        registerWriter(Date.class, new DateSerializer(this));
        registerWriter(BsonTimestamp.class, new TimestampSerializer(this));
        registerWriter(Binary.class, new BinarySerializer(this));
        registerWriter(MaxKey.class, new MaxKeySerializer(this));
        registerWriter(MinKey.class, new MinKeySerializer(this));
        registerWriter(Decimal128.class, new Decimal128Serializer(this));
        registerWriter(Long.class, new LongSerializer(this));
        registerWriter(Code.class, new CodeSerializer(this));
        registerWriter(Double.class, new DoubleSerializer(this));
        registerWriter(BsonUndefined.class, new UndefinedSerializer(this));
    }

    public String quoteString(String value)
    {
        return quote(value);
    }

    /**
     * Writes new Document() followed by one .append(key, value) line per field.
     */
    private static class DocumentSerializer extends BaseCollectionSerializer
    {
        /**
         * The same object as the formatter context, kept with its own type to reach addImport and
         * getLineCount.
         */
        final ValueWriterRegistry translator;

        DocumentSerializer(ValueWriterRegistry translator, FormatterContext fmt, AdapterFactory adapterFactory) {
            super(translator, fmt, adapterFactory);
            this.translator = translator;
        }

        @Override
        public void write(Object value, StringBuilder buf, OutputMode mode) {
            SizedIterable entries = getAdapterFor(value);

            translator.addImport("org.bson.Document");
            // Two indent steps only when fields follow, matched by the two decreases at the end;
            // an empty document writes just new Document().
            if (entries.getSize() > 0) {
                increaseIndent();
            }
            appendText(buf, "new Document()");
            if (entries.getSize() > 0) {
                increaseIndent();
            }

            for (Object entry : entries) {
                // Each field starts on a new line as its own .append call.
                translator.appendNewline(buf);
                appendText(buf, ".append(");

                int lines = translator.getLineCount();
                writeValue(entry, buf, mode);

                // A value over several lines gets the closing parenthesis on a line of its own.
                if (translator.getLineCount() > lines) {
                    translator.appendNewline(buf);
                }
                appendText(buf, ")");
            }

            // Same condition as the increases, so the indentation always ends where it started.
            if (entries.getSize() > 0) {
                decreaseIndent();
                decreaseIndent();
            }
        }
    }
}
