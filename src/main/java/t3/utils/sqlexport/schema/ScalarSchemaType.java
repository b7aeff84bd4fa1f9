package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

/**
 * Shared constants for scalar types; the constructor is private, so only these instances exist.
 * OBJECT and ARRAY are represented by ObjectSchemaType and ArraySchemaType instead, and MULTIPLE
 * and COLLECTION have no constant.
 */
public class ScalarSchemaType extends MongoType {
    /**
     * Each constant holds the FieldType of the same name. The constants are the only instances, so
     * any FieldType left out here has no scalar schema type.
     */
    public static final ScalarSchemaType UNKNOWN            = new ScalarSchemaType(FieldType.UNKNOWN);
    public static final ScalarSchemaType MIXED              = new ScalarSchemaType(FieldType.MIXED);
    public static final ScalarSchemaType UNDEFINED          = new ScalarSchemaType(FieldType.UNDEFINED);
    public static final ScalarSchemaType OBJECT_ID          = new ScalarSchemaType(FieldType.OBJECT_ID);
    public static final ScalarSchemaType DBREF              = new ScalarSchemaType(FieldType.DBREF);
    public static final ScalarSchemaType STRING             = new ScalarSchemaType(FieldType.STRING);
    public static final ScalarSchemaType NUMBER             = new ScalarSchemaType(FieldType.NUMBER);
    public static final ScalarSchemaType NUMBER_INT         = new ScalarSchemaType(FieldType.NUMBER_INT);
    public static final ScalarSchemaType NUMBER_LONG        = new ScalarSchemaType(FieldType.NUMBER_LONG);
    public static final ScalarSchemaType NUMBER_DECIMAL     = new ScalarSchemaType(FieldType.NUMBER_DECIMAL);
    public static final ScalarSchemaType BOOLEAN            = new ScalarSchemaType(FieldType.BOOLEAN);
    public static final ScalarSchemaType DATE               = new ScalarSchemaType(FieldType.DATE);
    public static final ScalarSchemaType TIMESTAMP          = new ScalarSchemaType(FieldType.TIMESTAMP);
    public static final ScalarSchemaType CODE               = new ScalarSchemaType(FieldType.CODE);
    public static final ScalarSchemaType CODE_WITH_SCOPE    = new ScalarSchemaType(FieldType.CODE_WITH_SCOPE);
    public static final ScalarSchemaType REGEX              = new ScalarSchemaType(FieldType.REGEX);
    public static final ScalarSchemaType BINARY             = new ScalarSchemaType(FieldType.BINARY);
    public static final ScalarSchemaType SYMBOL             = new ScalarSchemaType(FieldType.SYMBOL);
    public static final ScalarSchemaType MIN_KEY            = new ScalarSchemaType(FieldType.MIN_KEY);
    public static final ScalarSchemaType MAX_KEY            = new ScalarSchemaType(FieldType.MAX_KEY);
    public static final ScalarSchemaType NULL               = new ScalarSchemaType(FieldType.NULL);

    @Override
    public String toString() {
        // Uses FieldType's own toString, not the enum string used by MongoType.
        return getType().toString();
    }

    /**
     * Private, so no further scalar types can be created outside this class.
     */
    private ScalarSchemaType(FieldType type) {
        super(type);
    }
}
