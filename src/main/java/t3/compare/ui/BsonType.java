/*
 * Enumeration of value type tags: KEY for an entry key, plus constants named after BSON value
 * types; the constants carry no data or behaviour.
 */
package t3.compare.ui;

/**
 * Value types, named after their BSON equivalents.
 */
public enum BsonType {
        KEY,
        NULL,
        ARRAY,
        OBJECT,
        BINARY_DATA,
        OBJECT_ID,
        STRING,
        SYMBOL,
        DATE,
        BOOLEAN,
        DOUBLE,
        INTEGER,
        LONG, UUID, REG_EXP, CODE_WITH_SCOPE, DB_REF, MAX_KEY, MIN_KEY, TIMESTAMP, CODE, }
