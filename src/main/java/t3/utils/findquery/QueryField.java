/*
 * Lists the parts of a saved query and maps each to its stored field name, e.g. ALLOW_DISK_USE to
 * allowDiskUse.
 */
package t3.utils.findquery;

public enum QueryField {
	QUERY("query"),
	PROJECTION("projection"),
	SORT("sort"),
	LIMIT("limit"),
	SKIP("skip"),
	NAME("name"),
	TIMESTAMP("timestamp"),
	ALLOW_DISK_USE("allowDiskUse"),
	COLLATION("collation");
	
	private final String fieldValue;
	
	QueryField(String fieldName) {
		this.fieldValue = fieldName;
	}
	
	public String getFieldValue() {
		return this.fieldValue;
	}
}
