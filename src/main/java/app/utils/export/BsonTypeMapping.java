/*
 * Pairs each import column type with a document FieldType, a display name and a DateParseHint. The
 * eight date entries share FieldType.DATE and differ only in their hint, while every other entry
 * gets DateParseHint.NONE through the two-argument constructor. valueOf(FieldType) gives the
 * reverse lookup by scanning the constants in declaration order.
 */
package app.utils.export;

import app.utils.document.FieldType;

/**
 * Maps import column types to document field types and date parsing hints.
 */
public enum BsonTypeMapping {

	STRING( FieldType.STRING, "String" ),
	INTEGER( FieldType.NUMBER_INT, "Integer" ), //matches type Int32 in bson
	LONG( FieldType.NUMBER_LONG, "Long" ),
	DECIMAL128( FieldType.NUMBER_DECIMAL, "Decimal128" ),
	DOUBLE( FieldType.NUMBER, "Double" ),
	/**
	 * Because valueOf(FieldType) returns the first match in declaration order, FieldType.DATE
	 * always maps back to DATE_ISO; reordering these constants changes that result.
	 */
	DATE_ISO( FieldType.DATE, "Date (ISO)", DateParseHint.DATE_ISO ),
	DATE_LOCALE( FieldType.DATE, "Date (Locale)",
			DateParseHint.DATE_LOCALE ),
	DATE_MDY( FieldType.DATE, "Date (MDY)", DateParseHint.DATE_MDY ),
	DATE_DMY( FieldType.DATE, "Date (DMY)", DateParseHint.DATE_DMY ),
	DATE_YMD( FieldType.DATE, "Date (YMD)", DateParseHint.DATE_YMD ),
	DATE_MYD( FieldType.DATE, "Date (MYD)", DateParseHint.DATE_MYD ),
	DATE_DYM( FieldType.DATE, "Date (DYM)", DateParseHint.DATE_DYM ),
	DATE_YDM( FieldType.DATE, "Date (YDM)", DateParseHint.DATE_YDM ),
	OBJECTID( FieldType.OBJECT_ID, "ObjectID" ),
	BOOLEAN( FieldType.BOOLEAN, "Boolean" );

	public final FieldType type;
	public final String name;
	public final DateParseHint hint;

	BsonTypeMapping( FieldType type, String name ) {
		// Non-date mappings carry DateParseHint.NONE as their parsing hint.
		this( type, name, DateParseHint.NONE );
	}

	BsonTypeMapping( FieldType type, String name, DateParseHint hint ) {
		this.type = type;
		this.name = name;
		this.hint = hint;
	}

	/**
	 * Linear scan over values(); returns null when no constant carries the given type, so callers
	 * must handle a missing mapping.
	 */
	public static BsonTypeMapping valueOf( FieldType fieldType ) {
		for( BsonTypeMapping t : values() )
			if( t.type.equals( fieldType ) )
				return t;
		return null;
	}
}
