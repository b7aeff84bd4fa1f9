/*
 * Names kinds of object id by lowercase camel-case labels. toString produces the label and from
 * parses it back, so from(x.toString()) returns x for each constant.
 */
package t3.utils.ad.enums;

public enum ObjectIdType {
    NONE, OBJECT_ID, UUID, STRING_OBJECT_ID, STRING_UUID;

    @Override
    public String toString() {
        if (this == NONE) {
            return "none";
        }
        if (this == OBJECT_ID) {
            return "objectId";
        }
        if (this == UUID) {
            return "uuid";
        }
        if (this == STRING_OBJECT_ID) {
            return "stringObjectId";
        }
        if (this == STRING_UUID) {
            return "stringUUID";
        }
        return super.toString();
    }

    /**
     * Compares the toString() text of any object, so either a constant or its label works. Null,
     * and any text that matches no label exactly (case counts), give NONE rather than an error.
     */
    public static ObjectIdType from(final Object objectType) {
        if (objectType == null) {
            return NONE;
        }
        final String typeString = objectType.toString();
        if (typeString.equals("none")) {
            return NONE;
        }
        if (typeString.equals("objectId")) {
            return OBJECT_ID;
        }
        if (typeString.equals("uuid")) {
            return UUID;
        }
        if (typeString.equals("stringObjectId")) {
            return STRING_OBJECT_ID;
        }
        if (typeString.equals("stringUUID")) {
            return STRING_UUID;
        }
        return NONE;
    }
}
