/*
 * Implements the field-value handler for BSON documents: it picks a JSON writer for each export
 * format, makes a starting value for each field type, renders values for cells, tree nodes and
 * editors, converts values between field types, and walks nested documents by path. The display
 * methods form a chain: getDisplayValue and formatNodeValue hand most non-string values to format,
 * which sends dates and timestamps through formatInstant and formatTimestamp. Those two read the
 * date display settings from AppProperties on every call and share the static dateFormatter, which
 * setDatePattern can replace for all instances. The static editableTypes array is filled once at
 * class load and then handed out by getSupportedTypes. convertValue builds on getDisplayValue for
 * string targets and on NumberUtils for numeric ones.
 */
package t3.utils.uuid;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonObjectId;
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
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.Decimal128Number;
import app.utils.document.FieldType;
import app.utils.document.HumanReadable;
import app.utils.document.ObjectField;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.BinarySubtypes;
import app.utils.MongoUtils;
import app.utils.export.ExportFormat;
import app.utils.ValueConverter;
import app.utils.FieldValueHandler;
import app.utils.NumberUtils;
import app.utils.settings.AppProperties;
import app.utils.settings.LocaleOption;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.datefilter.StringEscaper;
import t3.utils.datefilter.ParseException2;
import t3.utils.extjson.writers.BsonToJsonConverter;
import t3.utils.extjson.writers.DefaultJsonFormatter;
import t3.utils.extjson.writers.StrictJsonFormatter;
import t3.utils.extjson.writers.ConfigurableJsonFormatter;
import t3.utils.extjson.writers.ExtendedJsonFormatter;
import t3.utils.extjson.writers.ExtJsonEncoder;

public final class BsonUtils implements FieldValueHandler {

    /**
     * New CODE values start with this text, and a string that fails the validity check is replaced
     * by it when converted to code.
     */
    private final static String PLACEHOLDER_CODE = "function f() { }";
    /**
     * Not final, because setDatePattern swaps it out; it is static, so the swap affects every
     * instance. It is used only when the date display format is not ISO.
     */
    private static DateTimeFormatter dateFormatter = DateFormats.localizedDateTimeFormatter(AppProperties.getInstance().getDateDisplayTz());
    /**
     * The millisecond formatters render dates, while the seconds formatters below render
     * BsonTimestamp values, which carry only whole seconds.
     */
    private static final DateTimeFormatter isoUtcFormatter = DateFormats.isoMillisUtc();
    private static final DateTimeFormatter timestampUtcFormatter = DateFormats.isoSecondsUtc();
    private static final DateTimeFormatter isoZonedFormatter = DateFormats.isoMillisOffset();
    private static final DateTimeFormatter timestampZonedFormatter = DateFormats.isoSecondsOffset();

    /**
     * Each instance holds its own writers, and getConverterFor maps every export format onto one
     * of them.
     */
    private final ValueConverter defaultWriter = new BsonToJsonConverter();
    private final ValueConverter mongoshWriter = new DefaultJsonFormatter();
    private final ValueConverter mongoexportWriter = new ConfigurableJsonFormatter(false);
    private final ValueConverter mongoexportStrictWriter = new ConfigurableJsonFormatter(true);
    private final ValueConverter simpleMultilineWriter = new ExtJsonEncoder();
    private final ValueConverter pureMultilineWriter = new ExtendedJsonFormatter();
    private final ValueConverter shellSinglelineWriter = new StrictJsonFormatter();

    /**
     * Takes effect for every later non-ISO date or timestamp display in all instances, because the
     * formatter field is static.
     */
    public static void setDatePattern(final String pattern) {
        dateFormatter = DateFormats.localizedDateTimeFormatter(pattern);
    }

    @Override
    public ValueConverter getDefaultConverter() {
        return defaultWriter;
    }

    @Override
    public ValueConverter getConverterFor(final ExportFormat format) {
        ValueConverter writer;

        // JSON_MONGO_SHELL and any format without a case of its own both get defaultWriter.
        switch (format) {
            case JSON_MONGO_SHELL:
                writer = defaultWriter;
                break;
            case JSON_MONGOSH:
                writer = mongoshWriter;
                break;
            case JSON_MONGOEXPORT:
                writer = mongoexportWriter;
                break;
            case JSON_SIMPLE_MULTILINE:
                writer = simpleMultilineWriter;
                break;
            case JSON_MONGOEXPORT_STRICT:
                writer = mongoexportStrictWriter;
                break;
            case JSON_MONGO_SHELL_SINGLELINE:
                writer = shellSinglelineWriter;
                break;
            case JSON_PURE_MULTILINE:
                writer = pureMultilineWriter;
                break;
            default:
                writer = defaultWriter;
                break;
        }

        return writer;
    }

    @Override
    public FieldType typeOf(final Object value) {
        return detectType(value);
    }

    private static FieldType detectType(final Object value) {
        return DocumentConverter.getFieldType(value);
    }

    @Override
    public Object createValue(final FieldType type) {
        // Each type gets a neutral starting value: an empty string or 0 for scalars, and empty
        // containers. DATE takes the current time and OBJECT_ID a newly generated id. Types with
        // no case, such as NULL, return null.
        switch (type) {
            case STRING:       return "";
            case BOOLEAN:      return false;
            case NUMBER:       return 0.0;
            case NUMBER_INT:   return 0;
            case NUMBER_LONG:  return 0L;
            case NUMBER_DECIMAL: return new Decimal128(0L);
            case DATE:         return new Date();
            case ARRAY:        return new ArrayList<>();
            case OBJECT_ID:    return new ObjectId();
            case TIMESTAMP:    return new BsonTimestamp();
            case REGEX:        return new BsonRegularExpression("");
            case OBJECT:       return new Document();
            case CODE:         return new Code(PLACEHOLDER_CODE);
            case CODE_WITH_SCOPE: return new CodeWithScope(PLACEHOLDER_CODE, new Document());
            case SYMBOL:       return new Symbol("");
            case BINARY:       return new Binary(new byte[0]);
            case DBREF:        return new DBRef("", new ObjectId());
            case MIN_KEY:      return new MinKey();
            case MAX_KEY:      return new MaxKey();
            case UNDEFINED:    return new BsonUndefined();
            default:           return null;
        }
    }

    @Override
    public boolean isCompatible(final String name, final FieldType type) {
        return isInPlaceEditable(name, type);
    }

    private static boolean isInPlaceEditable(final String name, final FieldType type) {
        // The _id field is never editable in place, whatever its type. Every other name, including
        // null, defers to the type rule alone.
        if ("_id".equals(name)) { return false; }

        return FieldType.isInPlaceEditable(type);
    }

    @Override
    public FieldType[] getSupportedTypes() {
        // The static initializer below already fills editableTypes, so this branch only runs if
        // the field is null. Both build the same list: the types editable under a null name,
        // sorted by their toString text. The shared array itself is returned.
        if (null == editableTypes) {
            final ArrayList<FieldType> types = new ArrayList<>(50);

            for (final FieldType type : FieldType.values()) {
                if (isCompatible(null, type)) { types.add(type); }
            }

            editableTypes = types.toArray(new FieldType[0]);
            Arrays.sort(editableTypes, Comparator.comparing(FieldType::toString));
        }

        return editableTypes;
    }

    /**
     * A cache of editable types, sorted by display text.
     */
    private static FieldType[] editableTypes;

    static {
        // Runs once at class load, so getSupportedTypes normally returns this array straight away.
        final ArrayList<FieldType> types = new ArrayList<>(50);

        for (final FieldType type : FieldType.values()) {
            if (isInPlaceEditable(null, type)) { types.add(type); }
        }

        editableTypes = types.toArray(new FieldType[0]);
        Arrays.sort(editableTypes, Comparator.comparing(FieldType::toString));
    }

    @Override
    public String getEditValue(final DocumentField field) {
        // Returns the type's name rather than the value. For BINARY the subtype name is appended,
        // as in "BINARY - <subtype name>". A raw byte[] is named as subtype 0, and any other
        // holder is named "Unknown".
        if (null == field || null == field.getType()) { return ""; }

        String name = field.getType().toString();

        if (field.getType().equals(FieldType.BINARY) && field.getValue() != null) {
            String bstName;
            if (field.getValue() instanceof Binary) {
                bstName = BinarySubtypes.getSubtypeName(((Binary) field.getValue()).getType());
            } else if (field.getValue() instanceof byte[]) {
                bstName = BinarySubtypes.getSubtypeName((byte) 0);
            } else {
                bstName = "Unknown";
            }
            name = String.format("%s - %s", name, bstName);
        }

        return name;
    }

    @Override
    public String getDisplayValue(final DocumentField field) {
        if (null == field) { return ""; }

        // A HumanReadable attachment overrides every type-based rendering below.
        final Optional<HumanReadable> readableAttachment = field.getAttachment(HumanReadable.class);
        if (readableAttachment.isPresent()) {
            return readableAttachment.get().getHumanReadableDisplayString();
        }
        final Object value = field.getValue();

        // The field must have a non-null type by this point, because the switch reads it directly.
        switch (field.getType()) {
            case STRING:
                if (value instanceof String) {
                    // Only real String values are escaped. A STRING field holding some other
                    // object falls back to field.toString().
                    return StringEscaper.JAVA_ESCAPER.escape((String) value);
                }
                return field.toString();
            case NUMBER_DECIMAL: // fall through
            case NUMBER:         // fall through
            case NUMBER_INT:     // fall through
            case NUMBER_LONG:
                // All four numeric types share one formatter. A value that NumberUtils cannot read
                // as a number is shown as 0.
                return NumberUtils.formatNumber(NumberUtils.toOptionalNumber(value).orElse(0));
            case DATE:           // fall through
            case TIMESTAMP:      // fall through
            case REGEX:          // fall through
            case CODE:           // fall through
            case CODE_WITH_SCOPE: // fall through
            case BINARY:         // fall through
            case DBREF:          // fall through
            case MIN_KEY:        // fall through
            case MAX_KEY:
                // Detailed mode, so a binary value gets its subtype name appended in parentheses.
                return format(value, true);
            case SYMBOL:
                // The cast assumes a SYMBOL field holds a Symbol.
                return StringEscaper.JAVA_ESCAPER.escape(((Symbol) value).toString());
            case UNDEFINED:
                return "undefined";
            default:
                return field.toString();
        }
    }

    @Override
    public String formatNodeValue(final DocumentField field) {
        final Object value = field.getValue();
        // Checks run in a fixed order: a HumanReadable attachment first, then containers, then
        // binary by subtype, then anything readable as a number, and finally the plain display
        // string.
        final Optional<HumanReadable> readableAttachment = field.getAttachment(HumanReadable.class);
        if (readableAttachment.isPresent()) {
            return readableAttachment.get().getHumanReadableDisplayString();
        } else if (field instanceof ObjectField || field instanceof ArrayField) {
            // Object and array nodes show their content as mongoexport-style JSON, value only,
            // without the field name.
            return getConverterFor(ExportFormat.JSON_MONGOEXPORT).convertWith(field, OutputMode.FIELD_VALUE_ONLY).text;
        } else if (field.getType() == FieldType.BINARY) {
            // subtypes 3, 4 and 5 are shown in their decoded form
            switch (BinarySubtypes.getSubtype(field)) {
                case 3:
                case 4:
                case 5:
                    // Non-detailed, so the decoded form appears without a subtype suffix. All
                    // other subtypes go through the shell writer.
                    return format(value, false);
                default:
                    return getConverterFor(ExportFormat.JSON_MONGO_SHELL).convertWith(field, OutputMode.FIELD_VALUE_ONLY).text;
            }
        } else if (NumberUtils.toOptionalNumber(value).isPresent()) {
            return NumberUtils.formatNumber(NumberUtils.toOptionalNumber(value).get());
        } else {
            // Strings come back unescaped here, unlike getDisplayValue.
            return toDisplayString(value);
        }
    }

    @Override
    public String format(final Object value, final boolean detailed) {
        // The NULL_VALUE marker is the only null-like input handled. Anything past this check must
        // be non-null, because getClass is called on it.
        if (MongoUtils.NULL_VALUE.equals(value)) {
            return "null";
        }

        // Classes are matched exactly with equals, so a subclass of a listed type falls through to
        // toString at the end. Only byte[] is tested with instanceof.
        final Class<?> eClass = value.getClass();

        if (eClass.equals(Code.class)) {
            // Line breaks are stripped so that code shows on a single line.
            return ((Code) value).getCode().replace("\r", "").replace("\n", "");
        } else if (eClass.equals(CodeWScope.class) || eClass.equals(CodeWithScope.class)) {
            // Both scope-carrying classes are read through the Code cast, so only the code text is
            // shown and the scope is left out.
            return ((Code) value).getCode().replace("\r", "").replace("\n", "");
        } else if (eClass.equals(BsonTimestamp.class)) {
            return formatTimestamp((BsonTimestamp) value);
        } else if (eClass.equals(Instant.class)) {
            return formatInstant((Instant) value);
        } else if (eClass.equals(Date.class)) {
            return formatInstant(((Date) value).toInstant());
        } else if (eClass.equals(DBRef.class)) {
            final DBRef ref = (DBRef) value;
            // For example, an id of 42 in database "shop" and collection "orders" gives "42 @
            // shop.orders". With no database it gives "42 @ orders", and an empty collection name
            // prints "<unknown>". The id is formatted recursively in short form.
            String id = null != ref.getId() ? format(ref.getId(), false) : "<null>";
            return String.format("%s @ %s%s", id, Strings.isNullOrEmpty(ref.getDatabaseName()) ? "" : ref.getDatabaseName() + ".", Strings.isNullOrEmpty(ref.getCollectionName()) ? "<unknown>" : ref.getCollectionName());
        } else if (eClass.equals(BsonDbPointer.class)) {
            final BsonDbPointer ptr = (BsonDbPointer) value;
            String db;
            String col;
            String ns = ptr.getNamespace();
            // The namespace splits at the first dot, so "shop.orders.archive" gives database
            // "shop" and collection "orders.archive". A namespace with no dot is taken whole as
            // the collection name.
            if (ns.contains(".")) {
                int offset = ns.indexOf('.');
                db = ns.substring(0, offset);
                col = ns.substring(offset + 1);
            } else {
                db = null;
                col = ns;
            }
            String id = null != ptr.getId() ? format(ptr.getId(), false) : "<null>";
            return String.format("%s @ %s%s", id, Strings.isNullOrEmpty(db) ? "" : db + ".", Strings.isNullOrEmpty(col) ? "<unknown>" : col);
        } else if (eClass.equals(MinKey.class)) {
            return "MinKey";
        } else if (eClass.equals(MaxKey.class)) {
            return "MaxKey";
        } else if (eClass.equals(Pattern.class)) {
            // Regular expressions in either form are rendered as text by the default JSON
            // converter.
            return getDefaultConverter().convert(value).text;
        } else if (eClass.equals(BsonRegularExpression.class)) {
            return getDefaultConverter().convert(value).text;
        } else if (eClass.equals(BsonUndefined.class)) {
            return "undefined";
        } else if (eClass.equals(BsonObjectId.class)) {
            return ((BsonObjectId) value).getValue().toString();
        } else if (eClass.equals(ArrayList.class)) {
            // Only an exact ArrayList or Document gets these summaries, for example "[ 3 elements
            // ]". Other List implementations fall through to toString.
            return "[ " + ((ArrayList) value).size() + " elements ]";
        } else if (eClass.equals(Document.class)) {
            return "{ " + ((Document) value).size() + " fields }";
        } else if (eClass.equals(Binary.class) || value instanceof byte[]) {

            byte[] buffer;
            byte type;
            String str;

            // A bare byte[] is treated as subtype 0, the same way getEditValue and isEditable
            // treat it.
            if (eClass.equals(Binary.class)) {
                final Binary bin = (Binary) value;
                buffer = bin.getData();
                type = bin.getType();
            } else {
                buffer = (byte[]) value;
                type = 0;
            }

            // A Binary with null data prints "<null>" instead of being decoded.
            if (null == buffer) { str = "<null>"; }
            else {
                switch (type) {
                    // Subtype 3 bytes pass through UuidBytes.convertForRepresentation before UUID
                    // formatting, while subtype 4 is formatted directly. If either step throws,
                    // the text falls back to BinData(subtype, "<base64>").
                    case 3:
                        try {
                            str = UuidBytes.formatUuid(UuidBytes.convertForRepresentation(buffer));
                        } catch (Throwable ex) {
                            str = String.format("BinData(%d, \"%s\")", type, BaseEncoding.base64().encode(buffer));
                        }
                        break;
                    case 4:
                        try {
                            str = UuidBytes.formatUuid(buffer);
                        } catch (Throwable ex) {
                            str = String.format("BinData(%d, \"%s\")", type, BaseEncoding.base64().encode(buffer));
                        }
                        break;
                    // Subtype 5 is printed as base16 hex. Every other subtype shows only its
                    // length, so 16 bytes give "byte[16]".
                    case 5:    str = BaseEncoding.base16().encode(buffer); break;
                    default:
                        str = String.format("byte[%d]", buffer.length);

                }
            }

            // Detailed mode appends the subtype name, for example "byte[16] (<subtype name>)". A
            // null buffer still gets the suffix.
            if (detailed) {
                final String typeName = BinarySubtypes.getSubtypeName(type);
                return String.format("%s (%s)", str, typeName);
            } else {
                return str;
            }
        } else {
            return value.toString();
        }
    }

    private String formatInstant(final Instant ts) {
        // There are three outcomes. ISO format with the zone "UTC" uses the UTC formatter. ISO
        // with any other zone converts to that zone and prints its offset. Any non-ISO setting
        // uses the shared localized formatter.
        if (AppProperties.getInstance().getDateDisplayFormat() == LocaleOption.ISO) {
            if (AppProperties.getInstance().getDateDisplayTz().equals("UTC")) {
                return isoUtcFormatter.format(ts);
            } else {
                final ZonedDateTime zts = TimeUtils.atZone(ts, AppProperties.getInstance().getDateDisplayTz());
                return isoZonedFormatter.format(zts);
            }
        } else {
            return dateFormatter.format(ts);
        }
    }

    private String formatTimestamp(final BsonTimestamp ts) {
        // Only the seconds part goes into the instant. The increment is added after "#", so an
        // increment of 7 ends the text with "(#7)".
        final Instant instant = Instant.ofEpochSecond(ts.getTime());
        final String formatted;

        if (AppProperties.getInstance().getDateDisplayFormat() == LocaleOption.ISO) {
            if (AppProperties.getInstance().getDateDisplayTz().equals("UTC")) {
                formatted = timestampUtcFormatter.format(instant);
            } else {
                final ZonedDateTime zts = TimeUtils.atZone(instant, AppProperties.getInstance().getDateDisplayTz());
                formatted = timestampZonedFormatter.format(zts);
            }
        } else {
            formatted = dateFormatter.format(instant);
        }

        return String.format("%s (#%d)", formatted, ts.getInc());
    }

    public static Object getPath(final Document document, final List<String> path) {
	// Each path step reads a key when the current value is a Document, or a parsed index when it
	// is a List. For example, ["items", "2", "name"] reads the name of the third element of items.
	// A non-numeric or out-of-range index (negative ones included), a scalar reached midway, or a
	// missing or null step all give null. An empty path returns the document itself.
	Object current = document;
	
	for (final String name : path) {
	    if (current instanceof Document) {
		current = ((Document) current).get(name);
	    } else if (current instanceof List) {
		try {
		    int index = Integer.parseInt(name);
		    current = ((List) current).get(index);
		} catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    return null;
		} 
	    } else {
	        return null;
	    }

	    if (null == current) { return null; }
	}
		
	return current;
    }

    public static boolean hasField(final Document root, final String field) {
        // The dotted path descends only through Documents, never through lists. A non-document
        // value ends the walk and counts as found only on the last segment. So "a.b" is false when
        // a is 5 and true when a is {b: 1}. A key present with a null value counts as absent.
        if (null == root) { return false; }

        final String[] parts = field.split("\\.");
        Document current = root;

        for (int i=0; i<parts.length; i++) {
            final Object value = current.get(parts[i]);

            if (null == value) {
                return false;
            }

            if (value instanceof Document) {
                current = (Document) value;
            } else {
                return i == parts.length - 1;
            }
        }

        return true;
    }

    public static DocumentField parseValue(final String string, final boolean tolerantParsing) throws ParseException2 {
        // Null input becomes a NULL field and blank input an empty STRING field, neither of which
        // is parsed.
        if (null == string) {
            return new DocumentField("json", FieldType.NULL, null);
        } else if (string.trim().isEmpty()) {
            return new DocumentField("json", FieldType.STRING, "");
        }

        try {
            // The input is wrapped as array elements so the parser receives a full object. One
            // element, as in "42", yields that field. Several, as in "1, 2", yield the whole array
            // field. Either way the result is renamed "json".
            final String content = String.format("{\"array\": [%s]}", string);
            final ExtendedJsonParser parser = new ExtendedJsonParser();
            final ObjectField json = parser.parseSimple(content, tolerantParsing);
            final ArrayField array = (ArrayField) json.getChild("array");

            final DocumentField value;
            if (array.getElements().size() == 1) {
                value = (DocumentField) array.getElements().get(0);
            } else {
                value = array;
            }

            value.setName("json");

            return value;
        } catch (ParseException2 px) {
            // Error positions are shifted back by the 11 characters of the wrapper prefix so they
            // point into the caller's string: an error at offset 15 of the wrapped text is
            // reported at 4. The column is shifted by the same amount.
            int offset = "{\"array\": [".length();

            ParseException2 outputEx = new ParseException2(px.getMessage(), px.getOffset() - offset, px.getLine(), px.getColumn()-offset, px.getSeverity());
            outputEx.setStackTrace(px.getStackTrace());

            throw outputEx;
        }
    }

    public static boolean isConvertible(FieldType type) {
        // Values of these types are never converted. convertValue returns null for them unless the
        // source and target types are the same.
        if (    type == FieldType.NULL
             || type == FieldType.DBREF
             || type == FieldType.MAX_KEY
             || type == FieldType.MIN_KEY
             || type == FieldType.DOCUMENT
           ) { return false; }

        return true;
    }

    @Override
    public String getDefaultTypeName() {
        return "_id";
    }

    @Override
    public Object convertValue(final FieldType sourceType, final Object oldValue, final FieldType targetType) {

        // The order of the guards matters. A conversion to the same type returns the value
        // untouched, even for a non-convertible type. A null value stays null. Only after that are
        // non-convertible sources rejected.
        if (sourceType == targetType) { return oldValue; }
        if (null == oldValue)         { return oldValue; }
        if (!isConvertible(sourceType)) { return null; }

        // The value is wrapped in a temporary unnamed field so that getDisplayValue can render it.
        // A STRING or SYMBOL target therefore gets the display text, for example a date's
        // formatted text.
        final DocumentField source = new DocumentField("", sourceType, oldValue);

        if (targetType == FieldType.STRING) {
            return getDisplayValue(source);
        } else if (targetType == FieldType.SYMBOL) {
            return new Symbol(getDisplayValue(source));
        } else if (targetType == FieldType.OBJECT && sourceType == FieldType.ARRAY) {
            // Array to object: the fields that DocumentConverter.fromList makes for the elements
            // are moved under a new object field, which is then rebuilt as a Document keyed by
            // those fields' names.
            final ArrayField value = DocumentConverter.fromList((List<Object>) oldValue);
            final ObjectField object = new ObjectField(value.getName());
            for (Object subField : value.getChildren()) {
                object.addChild((DocumentField) subField);
            }
            return DocumentConverter.toDocument(object);
        } else if (targetType == FieldType.ARRAY && sourceType == FieldType.OBJECT) {
            // Object to array: the document's child fields become array elements in the same
            // order, and the keys are dropped when the array is rebuilt as a list.
            final ObjectField value = DocumentConverter.toContainerField((Document) oldValue);
            final ArrayField array = new ArrayField(value.getName());
            for (Object subField : value.getChildren()) {
                array.add((DocumentField) subField);
            }
            return DocumentConverter.toList(array);
        } else {
            try {
                // A numeric source goes to a numeric target by clamping to that class. Non-numeric
                // targets read the value as a clamped long: BOOLEAN is true when it is non-zero,
                // DATE takes it as epoch milliseconds, and TIMESTAMP takes it as seconds, so 1500
                // becomes BsonTimestamp(1, 0). Any other target gives null.
                if (NumberUtils.classOfFieldType(sourceType).isPresent()) {
                    final Number oldNumber = NumberUtils.toOptionalNumber(oldValue).orElse(null);
                    if (null == oldNumber) { return null; }

                    return NumberUtils.classOfFieldType(targetType)
                                    .map( targetClazz -> NumberUtils.unwrapNumber(NumberUtils.clampToType(targetClazz, oldNumber)) )
                                    .orElseGet( () -> {
                        final long longValue = NumberUtils.clampToType(Long.class, oldNumber).longValue();

                        if (targetType == FieldType.BOOLEAN) {
                            return longValue != 0;
                        } else if (targetType == FieldType.DATE) {
                            return new Date(longValue);
                        } else if (targetType == FieldType.TIMESTAMP) {
                            return new BsonTimestamp((int) (longValue / 1000), 0);
                        } else {
                            return null;
                        }
                    });
                } else if (sourceType == FieldType.DATE) {
                    // A date converts through its epoch milliseconds: numbers get the clamped
                    // millisecond count, BOOLEAN is true unless the time is exactly the epoch, and
                    // TIMESTAMP keeps whole seconds with an increment of 0.
                    final Date date = (Date) oldValue;

                    return NumberUtils.classOfFieldType(targetType)
                                .map(targetClazz -> NumberUtils.unwrapNumber(NumberUtils.clampToType(targetClazz, date.getTime())))
                                .orElseGet( () -> {
                        if (targetType == FieldType.BOOLEAN) {
                            return date.getTime() != 0;
                        } else if (targetType == FieldType.TIMESTAMP) {
                           return new BsonTimestamp((int) (date.getTime() / 1000), 0);
                        } else {
                            return null;
                        }
                    });
                } else if (sourceType == FieldType.TIMESTAMP) {
                    final BsonTimestamp ts = (BsonTimestamp) oldValue;
                    // The timestamp's seconds are scaled to milliseconds for numeric and DATE
                    // targets, and the increment is dropped. For BOOLEAN, a non-zero increment
                    // alone is enough to give true.
                    final long value = ts.getTime() * 1000L;

                    return NumberUtils.classOfFieldType(targetType)
                                .map( targetClazz -> NumberUtils.unwrapNumber(NumberUtils.clampToType(targetClazz, value)) )
                                .orElseGet(() -> {
                        if (targetType == FieldType.BOOLEAN) {
                            return ts.getTime() != 0 || ts.getInc() != 0;
                        } else if (targetType == FieldType.DATE) {
                            return new Date(value);
                        } else {
                            return null;
                        }
                    });
                } else if (sourceType == FieldType.BOOLEAN) {
                    // Booleans convert only to numeric types, as 1 or 0. Every other target gives
                    // null.
                    final Boolean boolValue = (Boolean) oldValue;
                    return NumberUtils.classOfFieldType(targetType)
                                    .map( targetClazz -> NumberUtils.unwrapNumber(NumberUtils.clampToType(targetClazz, boolValue ? 1 : 0)) )
                                    .orElse(null);
                } else if (sourceType == FieldType.CODE) {
                    // Code and code-with-scope convert only into each other: the scope is dropped
                    // one way and starts empty the other way.
                    final Code code = (Code) oldValue;
                    if (targetType == FieldType.CODE_WITH_SCOPE) {
                        return new CodeWithScope(code.getCode(), new Document());
                    } else {
                        return null;
                    }
                } else if (sourceType == FieldType.CODE_WITH_SCOPE) {
                    final CodeWithScope code = (CodeWithScope) oldValue;
                    if (targetType == FieldType.CODE) {
                        return new Code(code.getCode());
                    } else {
                        return null;
                    }
                } else if (sourceType == FieldType.STRING || sourceType == FieldType.SYMBOL) {
                    // For numeric targets the text is parsed by Decimal128Number.parseDecimal and
                    // then clamped. BOOLEAN uses Boolean.parseBoolean, so only "true" in any
                    // letter case gives true. Code targets fall back to the placeholder when the
                    // validity check fails. A DATE or TIMESTAMP that cannot be parsed gives null.
                    final String valueStr;
                    if (sourceType == FieldType.SYMBOL) {
                        valueStr = oldValue.toString();
                    } else {
                        valueStr = (String) oldValue;
                    }

                    return NumberUtils.classOfFieldType(targetType)
                                .map( targetClazz -> NumberUtils.unwrapNumber(NumberUtils.clampToType(targetClazz, Decimal128Number.parseDecimal(valueStr))) )
                                .orElseGet(() -> {
                        if (targetType == FieldType.BOOLEAN) {
                            return Boolean.parseBoolean(valueStr);
                        } else if (targetType == FieldType.CODE) {
                            if (!t3.utils.datefilter.ExtendedJsonParser.isValid(valueStr)) {
                                return new Code(PLACEHOLDER_CODE);
                            } else {
                                return new Code(valueStr);
                            }
                        } else if (targetType == FieldType.CODE_WITH_SCOPE) {
                            final String value;
                            if (!t3.utils.datefilter.ExtendedJsonParser.isValid(valueStr)) {
                                value = PLACEHOLDER_CODE;
                            } else {
                                value = valueStr;
                            }
                            return new CodeWithScope(value, new Document());
                        } else if (targetType == FieldType.SYMBOL) {
                            return new Symbol(valueStr);
                        } else if (targetType == FieldType.OBJECT_ID) {
                            return new ObjectId(valueStr);
                        } else if (targetType == FieldType.REGEX) {
                            return new BsonRegularExpression(valueStr);
                        } else if (targetType == FieldType.DATE) {
                            final Instant dt = t3.utils.datefilter.ExtendedJsonParser.parseInstant(valueStr);
                            if (null != dt) {
                                return Date.from(dt);
                            }
                        } else if (targetType == FieldType.TIMESTAMP) {
                            final Instant dt = t3.utils.datefilter.ExtendedJsonParser.parseInstant(valueStr);
                            if (null != dt) {
                                return new BsonTimestamp((int) dt.getEpochSecond(), 0);
                            }
                        }
                        return null;
                    });
                } else {
                    return null;
                }
            } catch (Exception ex) {
                Logger.debug("Failed to convert value");
                return null;
            }
        }
    }

    @Override
    public Object getRawValue(final DocumentField field) {
        // Container fields are rebuilt into driver types, a Document or a List. Every other field
        // returns its stored value unchanged.
        if (field instanceof ObjectField) {
            return DocumentConverter.toDocument((ObjectField) field);
        } else if (field instanceof ArrayField) {
            return DocumentConverter.toList((ArrayField) field);
        } else if (null == field) {
            return null;
        } else {
            return field.getValue();
        }
    }

    public static Object toDocumentValue(final Object raw) {
        // The inverse of getRawValue for containers: a Document or List becomes a container field,
        // and anything else passes through as it is.
        if (raw instanceof Document) {
            return DocumentConverter.toContainerField((Document) raw);
        } else if (raw instanceof List) {
            return DocumentConverter.fromList((List) raw);
        } else {
            return raw;
        }
    }

    @Override
    public String formatEmpty(final Object value) {
        final StringBuilder builder = new StringBuilder();
        // Only an ObjectId produces text. Its 12 bytes are read as unsigned big-endian groups:
        // bytes 0 to 3 are the creation seconds, 4 to 6 the machine number, 7 and 8 the process
        // number, and 9 to 11 the counter.
        if (!(value instanceof ObjectId)) { return ""; }
        final byte[] buffer = ((ObjectId) value).toByteArray();
        long num;

        num = 0;
        for (int i=0; i<=3; i++) {
            // Each byte is masked to its unsigned value before shifting. For example, bytes 00 00
            // 01 02 give (1 << 8) + 2 = 258.
            num = (num << 8) + (buffer[i] & 0xff);
        }
        final Instant instant = Instant.ofEpochSecond(num);

        num = 0;
        for (int i=4; i<=6; i++) {
            num = (num << 8) + (buffer[i] & 0xff);
        }
        final long machineId = num;

        num = 0;
        for (int i=7; i<=8; i++) {
            num = (num << 8) + (buffer[i] & 0xff);
        }
        final long processId = num;

        num = 0;
        for (int i=9; i<=11; i++) {
            num = (num << 8) + (buffer[i] & 0xff);
        }
        final long counter = num;

        // The result has four lines. The creation time follows the same date display settings as
        // other dates.
        builder.append("created: ");
        builder.append(formatInstant(instant));
        builder.append('\n');
        builder.append("machine: ");
        builder.append(machineId);
        builder.append('\n');
        builder.append("pid: ");
        builder.append(processId);
        builder.append('\n');
        builder.append("counter: ");
        builder.append(counter);

        return builder.toString();
    }

    @Override
    public boolean isEditable(final DocumentField documentField) {
        // Only BINARY fields can be edited here: a raw byte[] always, or a Binary of subtype 0 or
        // 2. Every other type returns false.
        if (null == documentField) { return false; }

        if (documentField.getType() == FieldType.BINARY) {
            final Object value = documentField.getValue();
            if (value instanceof byte[]) {
                return true;
            } else if (value instanceof Binary) {
                Binary bin = (Binary) value;
                return bin.getType() == (byte) 0 || bin.getType() == (byte) 2;
            } else {
                return false;
            }
        }

        return false;
    }

    // ---- Display and text forms the views, exporters and editors use.

    /**
     * Types whose values are never converted (see isConvertible).
     */
    public static boolean isUnsupportedType(final FieldType type) {
        return !isConvertible(type);
    }

    /**
     * A scalar as shown in a cell: strings as they are, other values in their short display form.
     */
    public static String toDisplayString(final Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return (String) value;
        }
        // A new instance is created on every call, and values are formatted in short form, so
        // binary gets no subtype suffix.
        return new BsonUtils().format(value, false);
    }

    /**
     * The value's text without escaping: a string or symbol as it is, other values as displayed.
     */
    public String toPlainText(final DocumentField field) {
        // Strings and symbols come back raw, without the escaping that getDisplayValue applies.
        // All other values use their display text.
        if (field != null && field.getValue() instanceof String) {
            return (String) field.getValue();
        }
        if (field != null && field.getValue() instanceof Symbol) {
            return ((Symbol) field.getValue()).getSymbol();
        }
        return getDisplayValue(field);
    }

    /**
     * The value's text in double quotes, inner quotes doubled (CSV).
     */
    public String toQuotedString(final DocumentField field) {
        // For example, he said "hi" becomes "he said ""hi""", wrapped in outer quotes.
        return "\"" + toPlainText(field).replace("\"", "\"\"") + "\"";
    }

    /**
     * The field (a whole document for the root) as JSON text.
     */
    public String serialize(final DocumentField field) {
        // Uses the default BsonToJsonConverter, the same writer as the JSON_MONGO_SHELL format.
        return getDefaultConverter().convert(field).text;
    }

    public static String toStrictJson(final Object object) {
        return new BsonUtils().getConverterFor(ExportFormat.JSON_MONGOEXPORT_STRICT).convertWith(toDocumentValue(object), OutputMode.FIELD_VALUE_ONLY).text;
    }
}
