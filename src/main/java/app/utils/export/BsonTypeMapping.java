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
	DATE_ISO( FieldType.DATE, "Date (ISO)", DateFormat2.DATE_ISO ),
	DATE_LOCALE( FieldType.DATE, "Date (Locale)",
			DateFormat2.DATE_LOCALE ),
	DATE_MDY( FieldType.DATE, "Date (MDY)", DateFormat2.DATE_MDY ),
	DATE_DMY( FieldType.DATE, "Date (DMY)", DateFormat2.DATE_DMY ),
	DATE_YMD( FieldType.DATE, "Date (YMD)", DateFormat2.DATE_YMD ),
	DATE_MYD( FieldType.DATE, "Date (MYD)", DateFormat2.DATE_MYD ),
	DATE_DYM( FieldType.DATE, "Date (DYM)", DateFormat2.DATE_DYM ),
	DATE_YDM( FieldType.DATE, "Date (YDM)", DateFormat2.DATE_YDM ),
	OBJECTID( FieldType.OBJECT_ID, "ObjectID" ),
	BOOLEAN( FieldType.BOOLEAN, "Boolean" );

	public final FieldType type;
	public final String name;
	public final DateFormat2 hint;

	BsonTypeMapping( FieldType type, String name ) {
		// Non-date mappings carry DateFormat2.NONE as their parsing hint.
		this( type, name, DateFormat2.NONE );
	}

	BsonTypeMapping( FieldType type, String name, DateFormat2 hint ) {
		this.type = type;
		this.name = name;
		this.hint = hint;
	}

	/**
	 * Returns the first mapping with that field type, so FieldType.DATE always maps to DATE_ISO;
	 * an unknown type returns null.
	 */
	public static BsonTypeMapping valueOf( FieldType fieldType ) {
		for( BsonTypeMapping t : values() )
			if( t.type.equals( fieldType ) )
				return t;
		return null;
	}
}
