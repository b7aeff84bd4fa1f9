/*
 * Builds the registries that turn values into text. Each builder creates a new WriterRegistry,
 * sets its ExportContext (indented or compact), then maps each supported Java or BSON class to a
 * writer. The builders differ in the context they use and in the writer each class gets, so one
 * value tree can come out as indented shell text, compact extended JSON, plain JSON or quoted
 * strings. Container writers are constructed with the registry itself. BsonToJsonConverter writes
 * with defaultSerializers(), then reads getLines, getRefIds and getLabelIds from getRegistry().
 */
package t3.utils.extjson.writers;

import com.mongodb.DBRef;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentKind;
import app.utils.document.ObjectField;
import t3.utils.indent.ExportContext;
import t3.utils.indent.WriterStates;

/**
 * Provides pre-configured serializer contexts for different display modes
 */
abstract public class WriterFactory {

    /** Plain JSON (relaxed) or canonical extended JSON, as mongoexport writes them. */
    public static FormatterContext configurableWriter(boolean relaxed) { return relaxed ? relaxedSerializers() : canonicalSerializers(); }

    /**
     * Returns the default registry
     */
    public static FormatterContext defaultSerializers() {
        // Takes an indented context from WriterStates on each call and leaves ref-id marking off;
        // BsonToJsonConverter.convertWith calls this overload.
        ExportContext ctx = WriterStates.createIndented();
        return buildSerializers(ctx, false);
    }

    /**
     * Same as the no-argument form except that marksRefIds is passed on; in buildSerializers it
     * reaches only the DocumentWriter for ObjectField.
     */
    public static FormatterContext defaultSerializers(boolean marksRefIds) {
        ExportContext ctx = WriterStates.createIndented();
        return buildSerializers(ctx, marksRefIds);
    }

    /**
     * Configures the registry with the caller's ExportContext rather than one from WriterStates,
     * with ref-id marking off.
     */
    public static FormatterContext serializersFor(ExportContext settings) {
        return buildSerializers(settings, false);
    }

    /**
     * Indented registry whose scalar writers include DateSerializer for ISODate(...) and
     * TimestampSerializer for Timestamp(t, i); canonicalSerializers registers the same scalar
     * writers with compact containers.
     */
    public static FormatterContext buildSerializers(ExportContext settings, boolean markRefIds) {
        WriterRegistry serializers = new WriterRegistry();
        // Every builder here sets the context before any writer is registered, so writers built
        // with serializers are handed a registry that is already configured.
        serializers.configure(settings);
        // List and Map go to indented writers here; shellSerializers and canonicalSerializers swap
        // them for ArrayWriter and CompactMapWriter.
        serializers.registerWriter(List.class, new IndentedListWriter(serializers));
        serializers.registerWriter(Map.class, new MapWriter(serializers));

        // DocumentField uses DocumentFieldWriter in every builder; the writers for the other
        // document classes vary from builder to builder.
        serializers.registerWriter(DocumentKind.class, new WrappedDocumentWriter(serializers));
        serializers.registerWriter(DocumentField2.class, new RootDocumentWriter(serializers));
        serializers.registerWriter(ArrayField.class, new IndentedArrayWriter(serializers));
        // Within this method, markRefIds is handed only to this writer.
        serializers.registerWriter(ObjectField.class, new DocumentWriter(serializers, markRefIds));
        serializers.registerWriter(DocumentField.class, new DocumentFieldWriter(serializers));

        // DBRef and BsonDbPointer share one writer class, each with its own instance.
        serializers.registerWriter(DBRef.class, new DbRefWriter(serializers));
        serializers.registerWriter(BsonDbPointer.class, new DbRefWriter(serializers));
        serializers.registerWriter(ObjectId.class, new ObjectIdWriter());

        serializers.registerWriter(java.util.regex.Pattern.class, new RegexLiteralWriter());
        serializers.registerWriter(BsonRegularExpression.class, new RegexLiteralWriter());

        // The default DateSerializer writes ISODate("...") in the display zone.
        serializers.registerWriter(Date.class, new DateSerializer());
        // The no-argument TimestampSerializer prints Timestamp(time, inc) for both timestamp
        // classes, for example Timestamp(10, 3).
        serializers.registerWriter(BSONTimestamp.class, new TimestampSerializer());
        serializers.registerWriter(BsonTimestamp.class, new TimestampSerializer());

        // byte array support
        serializers.registerWriter(Binary.class, new BinDataWriter());
        // Raw byte arrays share the Binary writer class; BinarySerializer, used by the legacy
        // builder, treats a byte[] as subtype 0.
        serializers.registerWriter(byte[].class, new BinDataWriter());

        serializers.registerWriter(MaxKey.class, new MaxKeyLiteralWriter());
        serializers.registerWriter(MinKey.class, new MinKeyWriter());

        serializers.registerWriter(Symbol.class, new QuotedSymbolWriter());
        // Decimal128, Integer and Long each get a dedicated writer here, whereas
        // relaxedSerializers and quotedSerializers write Integer and Long with ToStringWriter.
        serializers.registerWriter(Decimal128.class, new LegacyNumberDecimalWriter());
        serializers.registerWriter(Integer.class, new NumberIntWriter());
        serializers.registerWriter(Long.class, new NumberLongWriter());

        // Each builder here registers String with StringValueWriter and Boolean with
        // ToStringWriter.
        serializers.registerWriter(String.class, new StringValueWriter());

        serializers.registerWriter(Code.class, new CodeWriter());
        serializers.registerWriter(CodeWScope.class, new CodeWScopeWriter(serializers));
        serializers.registerWriter(CodeWithScope.class, new CodeWScopeWriter(serializers));

        serializers.registerWriter(Double.class, new DoubleWriter());
        serializers.registerWriter(Float.class, new FloatWriter());

        serializers.registerWriter(Boolean.class, new ToStringWriter());

        // The no-argument UndefinedSerializer writes the bare literal undefined.
        serializers.registerWriter(BsonUndefined.class, new UndefinedSerializer());
        return serializers;
    }

    /**
     * Legacy serializers
     */
    public static FormatterContext legacySerializers() {
        // Legacy form with an indented context from WriterStates and no ref-id marking.
        ExportContext ctx = WriterStates.createIndented();
        return buildLegacySerializers(ctx, false);
    }

    /**
     * Uses the same container and document writers as buildSerializers, including markRefIds for
     * ObjectField, but different writers for timestamps, binary data, MaxKey, MinKey, Decimal128,
     * Integer, Long and code values.
     */
    public static FormatterContext buildLegacySerializers(ExportContext settings, boolean markRefIds) {
        WriterRegistry serializers = new WriterRegistry();
        serializers.configure(settings);
        serializers.registerWriter(List.class, new IndentedListWriter(serializers));
        serializers.registerWriter(Map.class, new MapWriter(serializers));

        serializers.registerWriter(DocumentKind.class, new WrappedDocumentWriter(serializers));
        serializers.registerWriter(DocumentField2.class, new RootDocumentWriter(serializers));
        serializers.registerWriter(ArrayField.class, new IndentedArrayWriter(serializers));
        serializers.registerWriter(ObjectField.class, new DocumentWriter(serializers, markRefIds));
        serializers.registerWriter(DocumentField.class, new DocumentFieldWriter(serializers));

        serializers.registerWriter(DBRef.class, new DbRefWriter(serializers));
        serializers.registerWriter(BsonDbPointer.class, new DbRefWriter(serializers));
        serializers.registerWriter(ObjectId.class, new ObjectIdWriter());

        serializers.registerWriter(java.util.regex.Pattern.class, new RegexLiteralWriter());
        serializers.registerWriter(BsonRegularExpression.class, new RegexLiteralWriter());

        serializers.registerWriter(Date.class, new DateSerializer());
        serializers.registerWriter(BSONTimestamp.class, new TimestampWriter());
        serializers.registerWriter(BsonTimestamp.class, new TimestampWriter());

        // byte array support
        serializers.registerWriter(Binary.class, new BinarySerializer());
        // BinarySerializer writes subtype 4 as UUID(...), subtype 5 as MD5(...) and other data as
        // Binary(Buffer.from(hex, "hex"), subtype).
        serializers.registerWriter(byte[].class, new BinarySerializer());

        // These print the fixed literals MaxKey() and MinKey().
        serializers.registerWriter(MaxKey.class, new MaxKeySerializer());
        serializers.registerWriter(MinKey.class, new MinKeySerializer());

        serializers.registerWriter(Symbol.class, new QuotedSymbolWriter());
        serializers.registerWriter(Decimal128.class, new LegacyDecimal128Writer());
        serializers.registerWriter(Integer.class, new LegacyIntWriter());
        // Integer and Long use legacy writers here, while Double and Float below keep the writers
        // used by buildSerializers.
        serializers.registerWriter(Long.class, new LongStringWriter());

        serializers.registerWriter(String.class, new StringValueWriter());

        // Code and both code-with-scope classes get the same writers as in
        // extendedShellSerializers.
        serializers.registerWriter(Code.class, new ExtendedCodeWriter());
        serializers.registerWriter(CodeWScope.class, new CodeWithScopeWriter(serializers));
        serializers.registerWriter(CodeWithScope.class, new CodeWithScopeWriter(serializers));

        serializers.registerWriter(Double.class, new DoubleWriter());
        serializers.registerWriter(Float.class, new FloatWriter());

        serializers.registerWriter(Boolean.class, new ToStringWriter());

        serializers.registerWriter(BsonUndefined.class, new UndefinedSerializer());
        return serializers;
    }

    /**
     * Internal mongo shell serializers
     */
    public static FormatterContext shellSerializers(boolean decimals) {

        // Compact registry for shell-style text: containers are written on one line by
        // CompactMapWriter, ArrayWriter and DocumentSerializer, and the decimals flag decides only
        // how Integer is written.
        WriterRegistry serializers = new WriterRegistry();
        serializers.configure(WriterStates.createCompact());

        serializers.registerWriter(Map.class, new CompactMapWriter(serializers));
        serializers.registerWriter(List.class, new ArrayWriter(serializers));

        serializers.registerWriter(DocumentKind.class, new WrappedValueWriter(serializers));
        serializers.registerWriter(DocumentField2.class, new DocumentSerializer(serializers));
        serializers.registerWriter(ArrayField.class, new CompactArrayWriter(serializers));
        // ObjectField uses CompactDocumentWriter, which is constructed here without a ref-id flag.
        serializers.registerWriter(ObjectField.class, new CompactDocumentWriter(serializers));
        serializers.registerWriter(DocumentField.class, new DocumentFieldWriter(serializers));
        serializers.registerWriter(DBRef.class, new ExtendedDbRefWriter(serializers));
        serializers.registerWriter(BsonDbPointer.class, new ExtendedDbRefWriter(serializers));
        serializers.registerWriter(ObjectId.class, new ExtendedObjectIdWriter());
        serializers.registerWriter(java.util.regex.Pattern.class, new RegexWriter());
        serializers.registerWriter(BsonRegularExpression.class, new RegexWriter());
        // Dates and both timestamp classes use DateWriter and ShellTimestampWriter, as in
        // extendedShellSerializers.
        serializers.registerWriter(Date.class, new DateWriter());
        serializers.registerWriter(BSONTimestamp.class, new ShellTimestampWriter());
        serializers.registerWriter(BsonTimestamp.class, new ShellTimestampWriter());

        // byte array support
        serializers.registerWriter(Binary.class, new BinaryWriter());
        // BinaryWriter is registered only in this builder.
        serializers.registerWriter(byte[].class, new BinaryWriter());

        serializers.registerWriter(MaxKey.class, new MaxKeyWriter());
        serializers.registerWriter(MinKey.class, new ExtendedMinKeyWriter());

        // Symbol and Code (below) use SymbolSerializer and CodeSerializer, which write
        // JSON-escaped text between double quotes.
        serializers.registerWriter(Symbol.class, new SymbolSerializer());
        serializers.registerWriter(Decimal128.class, new ExtendedNumberDecimalWriter());
        // Long uses NumberLongStringWriter whatever decimals is.
        serializers.registerWriter(Long.class, new NumberLongStringWriter());

        serializers.registerWriter(String.class, new StringValueWriter());

        serializers.registerWriter(Code.class, new CodeSerializer());
        serializers.registerWriter(CodeWScope.class, new ExtendedCodeWScopeWriter(serializers));
        serializers.registerWriter(CodeWithScope.class, new ExtendedCodeWScopeWriter(serializers));

        // With decimals true, Integer gets NumberIntStringWriter, as extendedShellSerializers
        // always does; with false it gets ToStringWriter, like Double and Float below.
        if (decimals)
            serializers.registerWriter(Integer.class, new NumberIntStringWriter());
        else
            serializers.registerWriter(Integer.class, new ToStringWriter());

        // Double and Float go to ToStringWriter rather than to DoubleWriter or DoubleSerializer.
        serializers.registerWriter(Double.class, new ToStringWriter());
        serializers.registerWriter(Float.class, new ToStringWriter());

        serializers.registerWriter(Boolean.class, new ToStringWriter());

        // BsonUndefined uses UndefinedWriter here rather than UndefinedSerializer.
        serializers.registerWriter(BsonUndefined.class, new UndefinedWriter());
        return serializers;
    }

    /**
     * Serializes plain JSON, with the Generic JSON-to JS workarounds
     */
    public static FormatterContext relaxedSerializers() {
        // Relaxed registry, returned by configurableWriter(true): same indented containers and
        // most scalar writers as buildSerializers, but ObjectField is built without a ref-id flag,
        // Integer and Long use ToStringWriter, and Decimal128 uses ExtendedNumberDecimalWriter.
        WriterRegistry serializers = new WriterRegistry();
        serializers.configure(WriterStates.createIndented());

        serializers.registerWriter(List.class, new IndentedListWriter(serializers));

        serializers.registerWriter(DocumentKind.class, new WrappedDocumentWriter(serializers));
        serializers.registerWriter(Map.class, new MapWriter(serializers));
        serializers.registerWriter(DocumentField2.class, new RootDocumentWriter(serializers));
        serializers.registerWriter(ArrayField.class, new IndentedArrayWriter(serializers));
        serializers.registerWriter(ObjectField.class, new DocumentWriter(serializers));
        serializers.registerWriter(DocumentField.class, new DocumentFieldWriter(serializers));
        serializers.registerWriter(DBRef.class, new DbRefWriter(serializers));
        serializers.registerWriter(BsonDbPointer.class, new DbRefWriter(serializers));
        serializers.registerWriter(ObjectId.class, new ObjectIdWriter());
        serializers.registerWriter(java.util.regex.Pattern.class, new RegexLiteralWriter());
        serializers.registerWriter(BsonRegularExpression.class, new RegexLiteralWriter());
        serializers.registerWriter(Date.class, new DateSerializer());
        serializers.registerWriter(BSONTimestamp.class, new TimestampSerializer());
        serializers.registerWriter(BsonTimestamp.class, new TimestampSerializer());

        // byte array support
        serializers.registerWriter(Binary.class, new BinDataWriter());
        serializers.registerWriter(byte[].class, new BinDataWriter());

        serializers.registerWriter(MaxKey.class, new MaxKeyLiteralWriter());
        serializers.registerWriter(MinKey.class, new MinKeyWriter());

        serializers.registerWriter(Symbol.class, new QuotedSymbolWriter());
        serializers.registerWriter(Decimal128.class, new ExtendedNumberDecimalWriter());

        serializers.registerWriter(Integer.class, new ToStringWriter());
        serializers.registerWriter(Long.class, new ToStringWriter());

        serializers.registerWriter(String.class, new StringValueWriter());

        serializers.registerWriter(Code.class, new CodeWriter());
        serializers.registerWriter(CodeWScope.class, new CodeWScopeWriter(serializers));
        serializers.registerWriter(CodeWithScope.class, new CodeWScopeWriter(serializers));

        serializers.registerWriter(Double.class, new DoubleWriter());
        serializers.registerWriter(Float.class, new FloatWriter());

        serializers.registerWriter(Boolean.class, new ToStringWriter());

        serializers.registerWriter(BsonUndefined.class, new UndefinedSerializer());
        return serializers;
    }

    /**
     * Serializes plain JSON, with the Generic JSON-to JS workarounds
     */
    public static FormatterContext quotedSerializers() {
        // Writes values as JSON-friendly strings and numbers: q, a single double quote, replaces
        // the shell wrappers for dates, timestamps and symbols, ObjectId goes through the String
        // writer, and undefined becomes null.
        String q = "\"";
        WriterRegistry serializers = new WriterRegistry();
        serializers.configure(WriterStates.createIndented());

        serializers.registerWriter(List.class, new IndentedListWriter(serializers));

        serializers.registerWriter(DocumentKind.class, new WrappedDocumentWriter(serializers));
        serializers.registerWriter(Map.class, new MapWriter(serializers));
        serializers.registerWriter(DocumentField2.class, new RootDocumentWriter(serializers));
        serializers.registerWriter(ArrayField.class, new IndentedArrayWriter(serializers));
        serializers.registerWriter(ObjectField.class, new DocumentWriter(serializers));
        serializers.registerWriter(DocumentField.class, new DocumentFieldWriter(serializers));
        serializers.registerWriter(DBRef.class, new ExtendedDbRefWriter(serializers));
        serializers.registerWriter(BsonDbPointer.class, new DbRefWriter(serializers));
        // ObjectId shares StringValueWriter with String.
        serializers.registerWriter(ObjectId.class, new StringValueWriter());
        serializers.registerWriter(java.util.regex.Pattern.class, new RegexWriter());
        serializers.registerWriter(BsonRegularExpression.class, new RegexWriter());
        // With q as both prefix and suffix, a date prints as quoted ISO text with no ISODate
        // wrapper.
        serializers.registerWriter(Date.class, new DateSerializer(q,q));
        // formatTime true writes a quoted ISO time in the display zone, or the quoted raw seconds
        // when TimeUtils rejects them, and leaves out the increment.
        serializers.registerWriter(BSONTimestamp.class, new TimestampSerializer(q, q, true));
        serializers.registerWriter(BsonTimestamp.class, new TimestampSerializer(q, q, true));

        // byte array support
        serializers.registerWriter(Binary.class, new QuotedBinaryWriter());
        // Binary and byte[] use QuotedBinaryWriter here.
        serializers.registerWriter(byte[].class, new QuotedBinaryWriter());

        serializers.registerWriter(MaxKey.class, new MaxKeyWriter());
        serializers.registerWriter(MinKey.class, new ExtendedMinKeyWriter());

        // Symbols are wrapped in q on both sides.
        serializers.registerWriter(Symbol.class, new QuotedSymbolWriter(q,q));
        // Decimal128Writer is registered only in this builder.
        serializers.registerWriter(Decimal128.class, new Decimal128Writer());

        serializers.registerWriter(Integer.class, new ToStringWriter());
        serializers.registerWriter(Long.class, new ToStringWriter());

        serializers.registerWriter(String.class, new StringValueWriter());

        // Code goes to CodeSerializer, which writes the source as a JSON-escaped string in double
        // quotes.
        serializers.registerWriter(Code.class, new CodeSerializer());
        serializers.registerWriter(CodeWScope.class, new ExtendedCodeWScopeWriter(serializers));
        serializers.registerWriter(CodeWithScope.class, new ExtendedCodeWScopeWriter(serializers));

        // DoubleSerializer formats the number and passes it through NonFiniteQuoter; the other
        // indented builders use DoubleWriter instead.
        serializers.registerWriter(Double.class, new DoubleSerializer());
        serializers.registerWriter(Float.class, new FloatWriter());

        serializers.registerWriter(Boolean.class, new ToStringWriter());

        // Undefined is written as the literal null.
        serializers.registerWriter(BsonUndefined.class, new UndefinedSerializer("null"));
        return serializers;
    }


    /**
     * Serializers for canonical ExtJSON
     */
    public static FormatterContext canonicalSerializers() {

        // Canonical registry, returned by configurableWriter(false): compact containers with the
        // same scalar writers as buildSerializers, so only the Map, List and document writers
        // differ from that indented set.
        WriterRegistry serializers = new WriterRegistry();
        serializers.configure(WriterStates.createCompact());

        // Map entries print on one line as { key : value, ... }, and nested values get mode NONE.
        serializers.registerWriter(Map.class, new CompactMapWriter(serializers));
        serializers.registerWriter(List.class, new ArrayWriter(serializers));

        serializers.registerWriter(DocumentKind.class, new WrappedValueWriter(serializers));
        serializers.registerWriter(DocumentField2.class, new DocumentSerializer(serializers));
        serializers.registerWriter(ArrayField.class, new CompactArrayWriter(serializers));
        serializers.registerWriter(ObjectField.class, new CompactDocumentWriter(serializers));
        serializers.registerWriter(DocumentField.class, new DocumentFieldWriter(serializers));
        serializers.registerWriter(DBRef.class, new DbRefWriter(serializers));
        serializers.registerWriter(BsonDbPointer.class, new DbRefWriter(serializers));
        serializers.registerWriter(ObjectId.class, new ObjectIdWriter());
        serializers.registerWriter(java.util.regex.Pattern.class, new RegexLiteralWriter());
        serializers.registerWriter(BsonRegularExpression.class, new RegexLiteralWriter());
        serializers.registerWriter(Date.class, new DateSerializer());
        serializers.registerWriter(BSONTimestamp.class, new TimestampSerializer());
        serializers.registerWriter(BsonTimestamp.class, new TimestampSerializer());

        // byte array support
        serializers.registerWriter(Binary.class, new BinDataWriter());
        serializers.registerWriter(byte[].class, new BinDataWriter());

        serializers.registerWriter(MaxKey.class, new MaxKeyLiteralWriter());
        serializers.registerWriter(MinKey.class, new MinKeyWriter());

        serializers.registerWriter(Symbol.class, new QuotedSymbolWriter());
        serializers.registerWriter(Decimal128.class, new LegacyNumberDecimalWriter());
        serializers.registerWriter(Integer.class, new NumberIntWriter());
        serializers.registerWriter(Long.class, new NumberLongWriter());

        serializers.registerWriter(String.class, new StringValueWriter());

        serializers.registerWriter(Code.class, new CodeWriter());
        serializers.registerWriter(CodeWScope.class, new CodeWScopeWriter(serializers));
        serializers.registerWriter(CodeWithScope.class, new CodeWScopeWriter(serializers));

        serializers.registerWriter(Double.class, new DoubleWriter());
        serializers.registerWriter(Float.class, new FloatWriter());

        serializers.registerWriter(Boolean.class, new ToStringWriter());

        serializers.registerWriter(BsonUndefined.class, new UndefinedSerializer());
        return serializers;
    }
    /**
     * Internal mongo shell serializers, with basic extended JSON output
     */
    public static FormatterContext extendedShellSerializers() {

        // Compact registry much like shellSerializers(true), except that Map and ObjectField use
        // MapWriter and DocumentWriter as in the indented builders, binary data uses
        // BinDataWriter, and Symbol and the code classes use QuotedSymbolWriter,
        // ExtendedCodeWriter and CodeWithScopeWriter.
        WriterRegistry serializers = new WriterRegistry();
        serializers.configure(WriterStates.createCompact());

        serializers.registerWriter(Map.class, new MapWriter(serializers));
        serializers.registerWriter(List.class, new ArrayWriter(serializers));

        serializers.registerWriter(DocumentKind.class, new WrappedValueWriter(serializers));
        serializers.registerWriter(DocumentField2.class, new DocumentSerializer(serializers));
        serializers.registerWriter(ArrayField.class, new CompactArrayWriter(serializers));
        serializers.registerWriter(ObjectField.class, new DocumentWriter(serializers));
        serializers.registerWriter(DocumentField.class, new DocumentFieldWriter(serializers));
        serializers.registerWriter(DBRef.class, new ExtendedDbRefWriter(serializers));
        serializers.registerWriter(BsonDbPointer.class, new ExtendedDbRefWriter(serializers));
        serializers.registerWriter(ObjectId.class, new ExtendedObjectIdWriter());
        serializers.registerWriter(java.util.regex.Pattern.class, new RegexWriter());
        serializers.registerWriter(BsonRegularExpression.class, new RegexWriter());
        serializers.registerWriter(Date.class, new DateWriter());
        serializers.registerWriter(BSONTimestamp.class, new ShellTimestampWriter());
        serializers.registerWriter(BsonTimestamp.class, new ShellTimestampWriter());

        // byte array support
        serializers.registerWriter(Binary.class, new BinDataWriter());
        // Binary values use BinDataWriter here, whereas shellSerializers uses BinaryWriter.
        serializers.registerWriter(byte[].class, new BinDataWriter());

        serializers.registerWriter(MaxKey.class, new MaxKeyWriter());
        serializers.registerWriter(MinKey.class, new ExtendedMinKeyWriter());

        serializers.registerWriter(Symbol.class, new QuotedSymbolWriter());
        serializers.registerWriter(Decimal128.class, new ExtendedNumberDecimalWriter());
        serializers.registerWriter(Long.class, new NumberLongStringWriter());

        serializers.registerWriter(String.class, new StringValueWriter());

        serializers.registerWriter(Code.class, new ExtendedCodeWriter());
        serializers.registerWriter(CodeWScope.class, new CodeWithScopeWriter(serializers));
        serializers.registerWriter(CodeWithScope.class, new CodeWithScopeWriter(serializers));

        // Integer always uses NumberIntStringWriter here; shellSerializers uses it only when
        // decimals is true.
        serializers.registerWriter(Integer.class, new NumberIntStringWriter());
        serializers.registerWriter(Double.class, new ToStringWriter());
        serializers.registerWriter(Float.class, new ToStringWriter());

        serializers.registerWriter(Boolean.class, new ToStringWriter());

        // Undefined shares UndefinedWriter with shellSerializers.
        serializers.registerWriter(BsonUndefined.class, new UndefinedWriter());
        return serializers;
    }

}
