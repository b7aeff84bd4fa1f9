/*
 * Enumerates BSON value types, shell literal keywords and non-BSON categories such as documents,
 * collections and mixed. Each has a display description and an optional shell-style value. Static
 * blocks run after the constants exist and build two tables: the description-sorted array of
 * user-selectable types and the sorted list of every non-null value. Lookups map back by
 * description, by value or by BSON type number.
 */
package app.utils.document;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.Marker;
import t3.utils.gui.color.ColorableElement;

public enum FieldType implements Marker, ColorableElement {

    NULL("Null", "null"),
    OBJECT_ID("ObjectId", "ObjectId"),
    DBREF("Reference", "DBRef"),

    OBJECT("Object", null),
    ARRAY("Array", null),
    STRING("String", null),
    NUMBER("Double", null),

    NUMBER_INT("Int32", "NumberInt"),
    NUMBER_LONG("Int64", "NumberLong"),
    NUMBER_DECIMAL("Decimal128", "NumberDecimal"),

    BOOLEAN("Bool", null),
    DATE("Date", "Date"),
    TIMESTAMP("Timestamp", "Timestamp"),
    CODE("Code", null),
    CODE_WITH_SCOPE("Code (with scope)", null),
    REGEX("RegEx", null),
    BINARY("Binary", "BinData"),

    HEXADECIMAL("HexaDecimal", "HexData"),
    SYMBOL("Symbol", "Symbol"),
    MIN_KEY("Min key", "MinKey"),
    MAX_KEY("Max key", "MaxKey"),
    MIN_KEY_BRACE("MinKey()","MinKey()"),
    MAX_KEY_BRACE("MaxKey()","MaxKey()"),
    UNDEFINED("Undefined", "undefined"),
    ISODATE("ISO Date", "ISODate"),
    LUUID( "LUUID", "LUUID" ),
    CSUUID( "CSUUID", "CSUUID" ),
    JUUID( "JUUID", "JUUID" ),
    PYUUID( "PYUUID", "PYUUID" ),
    UUID( "UUID", "UUID" ),
    NAN( "nan", "nan" ),
    INFINITY( "infinity", "infinity" ),
    PLUS_INFINITY( "+infinity", "+infinity" ),
    MINUS_INFINITY( "-infinity", "-infinity" ),
    FUNCTION( "function", "function" ),
    CODEWSCOPE( "CodeWScope", "CodeWScope" ),
    TRUE("true", "true"),
    FALSE("false", "false"),

    // abstract types which don't directly translate to Mongo field types
    UNKNOWN("Unknown", null),
    MIXED( "Mixed", null ),
    DOCUMENT("Document", null),
    COLLECTION("Collection", null),
    TIMESERIES_COLLECTION("CollectionTimeseries", null),
    CLUSTERED_COLLECTION("CollectionClustered", null),
    MULTIPLE("...", null),

    /**
     * These two use the no-arg constructor, so their description and value are null. As a result
     * toString shows "(unknown)", fromString and fromValue never return them, and fieldTypes
     * leaves them out.
     */
    ARRAY_DOCUMENT, ALL_TEXT_FIELDS;

    private final String description;
    private final String value;

	static private FieldType[] selectableTypes = new FieldType[] { STRING, 	ARRAY,
                                                                    BINARY,	BOOLEAN, CODE,	CODE_WITH_SCOPE,
                                                                    DATE, 	DBREF, 	NULL,
                                                                    NUMBER, NUMBER_INT, NUMBER_LONG, NUMBER_DECIMAL,
                                                                    OBJECT,	OBJECT_ID, 	REGEX,
                                                                    SYMBOL,	TIMESTAMP,MIN_KEY,MAX_KEY, UNDEFINED };
    static {
		// The array is sorted in place by case-sensitive description, giving "Array", "Binary",
		// "Bool", "Code" and so on. getSelectableTypes returns this same array.
		Arrays.sort(selectableTypes, Comparator.comparing(FieldType::getDescription));
	}

    static private List fieldTypes = new ArrayList();
    static {
        for( FieldType type : FieldType.values() ) {
            if ( null != type.value ) {
                fieldTypes.add( type.value );
            }
        }
        // String natural order is case-sensitive and puts upper case before lower case, so
        // "BinData" precedes "nan".
        Collections.sort(fieldTypes);
    }

    FieldType( String description ) {
        this.description = description;
        value = null;
    }

    FieldType( String description, String value ) {
        this.description = description;
        this.value = value;
    }

    FieldType() {
        description = null;
        value = null;
    }

    // case sensitive lookup based on description
    public static FieldType fromString(String text) {
        // Null, empty and unmatched text all give UNKNOWN. For example, "Int32" gives NUMBER_INT
        // but "int32" gives UNKNOWN.
        if ( Strings.isNullOrEmpty(text) ) {
            return UNKNOWN;
        }
        for( FieldType type : FieldType.values() ) {
            if (text.equals( type.description )) {
                return type;
            }
        }
        return UNKNOWN;
    }

    // case sensitive lookup based on value
    public static FieldType fromValue(String text) {
        // Unlike fromString, this returns null when nothing matches. "NumberLong" gives
        // NUMBER_LONG, while types whose value is null can never be found.
        if ( Strings.isNullOrEmpty(text) ) {
            return null;
        }
        for( FieldType type : FieldType.values() ) {
            if (text.equals( type.value )) {
                return type;
            }
        }
        return null;
    }

    public static List fieldTypes() {
        return fieldTypes;
    }

    public String toEnumString() {
        // Gives the constant name, e.g. "NUMBER_INT", whereas toString gives the description
        // "Int32".
        return super.toString();
    }

    @Override
    public String toString() {
        return description != null ? description : "(unknown)";
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getValue() { return this.value; }

    // BSON type number of this field type, 0 if there is none
    public int getMongoTypeId() {
        // MIN_KEY maps to -1 and MAX_KEY to 127. MIN_KEY_BRACE, MAX_KEY_BRACE and all UUID,
        // literal and abstract types fall through to 0.
        switch( this ) {
            case BINARY: return 5;
            case ARRAY: return 4;
            case STRING: return 2;
            case NUMBER: return 1;
            case NUMBER_INT: return 16;
            case NUMBER_LONG: return 18;
            case NUMBER_DECIMAL: return 19;
            case OBJECT: return 3;
            case OBJECT_ID: return 7;
            case DATE: return 9;
            case BOOLEAN: return 8;
            case MAX_KEY: return 127;
            case MIN_KEY: return -1;
            case CODE: return 13;
            case CODE_WITH_SCOPE: return 15;
            case NULL: return 10;
            case REGEX: return 11;
            case SYMBOL: return 14;
            case TIMESTAMP: return 17;
            case DBREF: return 12;
            case UNDEFINED: return 6;
        }
        return 0;
    }

    public static FieldType fromMongoTypeId(int mongoTypeId) {
        // Scans in declaration order and returns the first match, e.g. 16 gives NUMBER_INT. An id
        // that no type has, such as 20, gives UNKNOWN.
        for( FieldType type : FieldType.values()) {
            if ( mongoTypeId == type.getMongoTypeId()) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the selectable data types, sorted by description
     * @return array of types
     */
    public static FieldType[] getSelectableTypes() {
        return selectableTypes;
    }

    public static boolean isInPlaceEditable(FieldType fieldType) {
        boolean editable = false;

        // Arrays, objects, null, min/max keys, undefined, the UUID and literal types and all
        // abstract types fall through with false.
        switch (fieldType) {
            case STRING:
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
            case BOOLEAN:
            case SYMBOL:
            case BINARY:
            case DATE:
            case TIMESTAMP:
            case OBJECT_ID:
            case DBREF:
            case CODE:
            case CODE_WITH_SCOPE:
            case REGEX:
                editable = true;
                break;
        }

        return editable;
    }

    @Override
    public Map toMap() {
        // The map uses the constant name. For example, NUMBER_INT gives {type: "bsonFieldType",
        // value: "NUMBER_INT"}.
        Map<String,Object> hash = new HashMap<>();
        hash.put("type", "bsonFieldType");
        hash.put("value", this.name());

        return hash;
    }
}
