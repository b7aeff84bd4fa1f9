/*
 * Converts document values, either field wrappers or raw BSON and Java types, into SqlValues and
 * into shell-style literal text. toSqlValue checks the class against supportedClasses, unwraps
 * field wrappers, then lets the SqlType pick a BsonValueConverter branch. Any failure is logged
 * and becomes a value-less SqlValue. toLiteralString unwraps the same way and recurses into lists.
 * The byte helpers right-align longs and arrays into 12 bytes.
 */
package t3.veltavio.tosql;

import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Longs;
import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.bson.BsonBinary;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.pmw.tinylog.Logger;

import app.utils.NumberUtils;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import app.utils.export.ExportFormat;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;

public final class ValueConverter {

    /**
     * Membership is tested with isAssignableFrom, so subclasses and implementers count: Integer
     * passes via Number and ArrayList via List.
     */
    private static final List supportedClasses = Collections.unmodifiableList(Lists.newArrayList(
            DocumentField.class,
            String.class,
            Number.class,
            Date.class,
            Boolean.class,
            Pattern.class,
            byte[].class,
            List.class,
            Code.class,
            CodeWithScope.class,
            Symbol.class,
            Binary.class,
            ObjectId.class,
            MinKey.class,
            MaxKey.class,
            Decimal128.class,
            DBRef.class,
            BsonBinary.class,
            BsonDbPointer.class,
            BsonRegularExpression.class,
            BsonTimestamp.class,
            Document.class,
            BsonUndefined.class
    ));

    private ValueConverter() {
        //static only
    }

    public static List getSupportedClasses() {
        return supportedClasses;
    }

    public static SqlValue toSqlValue(SqlType type, DocumentField field) {
        // The cast picks the Object overload; without it this method would call itself forever.
        return toSqlValue(type, (Object) field);
    }

    public static SqlValue toSqlValue(SqlType type, Object obj) {
        try {
            if (obj == null) {
                return new SqlValue(type);
            } else {
                boolean supported = false;
                // The check runs on the wrapper class before unwrapping, so any DocumentField
                // passes whatever it holds.
                for (Class clazz : (List<Class>) getSupportedClasses()) {
                    if (clazz.isAssignableFrom(obj.getClass())) {
                        supported = true;
                        break;
                    }
                }

                if (!supported) {
                    throw new IllegalArgumentException("Value of type '" + obj.getClass().getSimpleName() + "' is not supported.");
                }

                // May yield null, for example from a DocumentField whose getValue is null, which
                // gives the value-less SqlValue below.
                Object value = ValueConverter.unwrap(obj);

                if (value == null) {
                    return new SqlValue(type);
                } else {
                    return new SqlValue(type, type.visit(new BsonValueConverter(value)));
                }
            }
        } catch (Exception ex) {
            // This catch also absorbs the unsupported-type IllegalArgumentException above, so
            // callers never see it and get a value-less SqlValue instead.
            Logger.error(ex, "Unexpected exception during value conversion.");
            return new SqlValue(type);
        }
    }

    /**
     * ObjectId and BsonTimestamp carry whole seconds, so their dates have zero milliseconds; a
     * timestamp of 60 gives a Date at 60000 ms.
     */
    static Optional<Date> asDate(Object obj) {
        if (obj instanceof org.bson.types.ObjectId) {
            return Optional.of(Date.from(Instant.ofEpochSecond(((org.bson.types.ObjectId) obj).getTimestamp())));
        } else if (obj instanceof BsonTimestamp) {
            return Optional.of(Date.from(Instant.ofEpochSecond(((BsonTimestamp) obj).getTime())));
        } else if (obj instanceof Date) {
            return Optional.of((Date) obj);
        } else {
            return Optional.empty();
        }
    }

    /**
     * ObjectField and ArrayField are tested before the generic DocumentField branch, so they
     * become a Document or List through DocumentConverter rather than getValue. Anything else is
     * returned unchanged.
     */
    public static Object unwrap(Object obj) {
        Object ret;

        if (obj instanceof ObjectField) {
            ret = DocumentConverter.toDocument((ObjectField) obj);
        } else if (obj instanceof ArrayField) {
            ret = DocumentConverter.toList((ArrayField) obj);
        } else if (obj instanceof DocumentField) {
            ret = ((DocumentField) obj).getValue();
        } else {
            ret = obj;
        }

        return ret;
    }

    /**
     * Renders a value as literal text, and the first matching branch wins. A null value and any
     * unmatched class both yield the word null.
     */
    static String toLiteralString(Object obj) {
        Object value = ValueConverter.unwrap(obj);

        if (value == null) {
            return "null";
        }

        StringBuilder ret = new StringBuilder();

        if (value instanceof String) {
            ret.append((String) value);
        } else if (value instanceof Code || value instanceof CodeWithScope) {
            // CodeWithScope extends Code, so this one cast covers both.
            ret.append(ValueConverter.stripLeadingWhitespace(((Code) value).getCode()));
        } else if (value instanceof Symbol) {
            ret.append("Symbol(").append(((Symbol) value).getSymbol()).append(")");
        } else if (value instanceof Decimal128) {
            // Decimal128 extends Number, so it must be tested before the Number branch; an empty
            // Optional appends nothing, giving an empty string.
            NumberUtils.toOptionalNumber(value).ifPresent((number) -> {
                ret.append(NumberUtils.formatNumber(number));
            });

        } else if (value instanceof Number) {
            ret.append(((Number) value).toString());
        } else if (value instanceof Boolean) {
            ret.append(((Boolean) value) ? "true" : "false");
        } else if (value instanceof BsonUndefined) {
            ret.append("undefined");
        } else if (value instanceof MaxKey) {
            ret.append("[object MaxKey]");
        } else if (value instanceof MinKey) {
            ret.append("[object MinKey]");
        } else if (value instanceof Pattern || value instanceof BsonRegularExpression) {
            ret.append(new BsonUtils().getConverterFor(ExportFormat.JSON_MONGO_SHELL).convert(value).text);
        } else if (value instanceof Document || value instanceof ObjectField) {
            // documents contribute no text
        } else if (value instanceof Binary) {
            ret.append(ValueConverter.formatBinData(((Binary) value).getType(), ((Binary) value).getData()));
        } else if (value instanceof BsonBinary) {
            ret.append(ValueConverter.formatBinData(((BsonBinary) value).getType(), ((BsonBinary) value).getData()));
        } else if (value instanceof ObjectId) {
            ret.append("ObjectId(\"" + (((ObjectId) value).toHexString()) + "\")");
        } else if (value instanceof List) {
            // Items are joined by commas with no brackets, recursively: a list of 1, "a" and null
            // gives 1,a,null.
            boolean comma = false;
            for (Object item : (List) value) {
                if (comma) ret.append(",");
                ret.append(toLiteralString(item));
                comma = true;
            }
        } else if (value instanceof DBRef || value instanceof BsonDbPointer) {
            ret.append(new BsonUtils().getConverterFor(ExportFormat.JSON_MONGO_SHELL).convert(value).text);
        } else if (asDate(value).isPresent()) {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
            // epoch renders as Thu Jan 1 1970 00:00:00.000 UTC+0000.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss.SSS zZ", Locale.US);

            //force UTC
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The ObjectId branch above fires first, so only Date and BsonTimestamp reach here.
            ret.append(sdf.format(asDate(value).get()));
        } else {
            return "null";
        }

        return ret.toString();
    }

    /**
     * Drops whitespace at the start of each line and drops every carriage return. A newline is
     * appended once in the first block and then skipped as whitespace in the second, so "  a\r\n
     * b" becomes "a\nb".
     */
    private static String stripLeadingWhitespace(String str) {
        StringBuilder ret = new StringBuilder();
        boolean firstWhitespace = true;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ch == '\n' || ch == '\r') {
                firstWhitespace = true;
                if (ch == '\n') {
                    ret.append(ch);
                }
            }

            if (firstWhitespace) {
                if (!Character.isWhitespace(ch)) {
                    firstWhitespace = false;
                    ret.append(ch);
                }
            } else {
                ret.append(ch);
            }
        }

        return ret.toString();
    }

    private static String formatBinData(byte subType, byte[] data) {
        // The subtype prints as a signed byte, so 0x80 shows as -128; subtype 0 with bytes 1,2,3
        // gives BinData(0, "AQID").
        return "BinData(" + subType + ", \"" + BaseEncoding.base64().encode(data) + "\")";
    }

    static byte[] longToBytes12(long dbl) {
        // Longs.toByteArray gives 8 big-endian bytes, so 1L becomes eleven zero bytes followed by
        // 0x01.
        return padTo12Bytes(Longs.toByteArray(dbl));
    }

    static byte[] padTo12Bytes(byte[] bytes) {
        // Shorter input is right-aligned behind leading zeros, so 8 bytes land at offset 4; longer
        // input keeps only its first 12 bytes.
        int srcLength = Math.min(12, bytes.length);
        byte[] ret = new byte[12];
        System.arraycopy(bytes, 0, ret, (12 - srcLength), srcLength);
        return ret;
    }

}
