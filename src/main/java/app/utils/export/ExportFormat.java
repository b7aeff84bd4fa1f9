/*
 * Formats offered for import and export, each with a user-facing label and two flags. Only the
 * JSON variants set isJson, only the two mongodump formats set isBson, and SQL, CSV, COLLECTION
 * and SQL_LIVE_TABLE set neither. toString returns the label, so the constants can go straight
 * into UI lists.
 */
package app.utils.export;

/**
 * Formats supported for either imports or exports.
 */
public enum ExportFormat {

	JSON_MONGO_SHELL_SINGLELINE( "JSON (single line)", true, false ),
	JSON_MONGOSH( "JSON: MongoDB Shell Format", true, false ),
	JSON_MONGO_SHELL( "JSON: Legacy Mongo Shell Format", true, false ),
	JSON_MONGOEXPORT( "JSON: Mongoexport Format", true, false ),
	JSON_MONGOEXPORT_STRICT( "JSON (strict mongoexport)", true, false ),
	JSON_SIMPLE_MULTILINE( "JSON: Simple Format", true, false ),
	JSON_PURE_MULTILINE( "JSON: Pure, without MongoDB types", true, false ),
	SQL( "SQL", false, false ),
	CSV( "CSV", false, false ),
	BSON_FOLDER( "mongodump folder", false, true ),
	BSON_ARCHIVE( "mongodump archive", false, true ),
	COLLECTION( "collection", false, false ),
	SQL_LIVE_TABLE( "SQL table", false, false );

	public final String userFriendlyString;
	public final boolean isBson;
	public final boolean isJson;

	/**
	 * The argument order is (json, bson), which is the reverse of the field declarations; the
	 * constants above follow this order.
	 */
	ExportFormat( String userFriendlyString, boolean isJson, boolean isBson ) {
		this.userFriendlyString = userFriendlyString;
		this.isBson = isBson;
		this.isJson = isJson;
	}

	@Override
	public String toString() {
		return value();
	}

	public String value() {
		return userFriendlyString;
	}

}
