package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

/**
 * Shared constants for scalar types; the constructor is private, so only these instances exist.
 * OBJECT and ARRAY are represented by ObjectSchemaType and ArraySchemaType instead, and MULTIPLE
 * and COLLECTION have no constant.
 */
public class FieldType2 extends MongoType {
    public static final FieldType2 UNKNOWN            = new FieldType2(FieldType.UNKNOWN);
    public static final FieldType2 MIXED              = new FieldType2(FieldType.MIXED);
    public static final FieldType2 UNDEFINED          = new FieldType2(FieldType.UNDEFINED);
    public static final FieldType2 OBJECT_ID          = new FieldType2(FieldType.OBJECT_ID);
    public static final FieldType2 DBREF              = new FieldType2(FieldType.DBREF);
    public static final FieldType2 STRING             = new FieldType2(FieldType.STRING);
    public static final FieldType2 NUMBER             = new FieldType2(FieldType.NUMBER);
    public static final FieldType2 NUMBER_INT         = new FieldType2(FieldType.NUMBER_INT);
    public static final FieldType2 NUMBER_LONG        = new FieldType2(FieldType.NUMBER_LONG);
    public static final FieldType2 NUMBER_DECIMAL     = new FieldType2(FieldType.NUMBER_DECIMAL);
    public static final FieldType2 BOOLEAN            = new FieldType2(FieldType.BOOLEAN);
    public static final FieldType2 DATE               = new FieldType2(FieldType.DATE);
    public static final FieldType2 TIMESTAMP          = new FieldType2(FieldType.TIMESTAMP);
    public static final FieldType2 CODE               = new FieldType2(FieldType.CODE);
    public static final FieldType2 CODE_WITH_SCOPE    = new FieldType2(FieldType.CODE_WITH_SCOPE);
    public static final FieldType2 REGEX              = new FieldType2(FieldType.REGEX);
    public static final FieldType2 BINARY             = new FieldType2(FieldType.BINARY);
    public static final FieldType2 SYMBOL             = new FieldType2(FieldType.SYMBOL);
    public static final FieldType2 MIN_KEY            = new FieldType2(FieldType.MIN_KEY);
    public static final FieldType2 MAX_KEY            = new FieldType2(FieldType.MAX_KEY);
    public static final FieldType2 NULL               = new FieldType2(FieldType.NULL);

    @Override
    public String toString() {
        // Uses FieldType's own toString, not the enum string used by MongoType.
        return getType().toString();
    }

    private FieldType2(FieldType type) {
        super(type);
    }
}
