/*
 * Placeholder tokens. toString returns the literal key, such as ${date}, so a token can be
 * concatenated straight into a template.
 */
package t3.utils.importexport;

public enum PlaceholderToken {
	DATE("${date}"),
	TIME("${time}"),
	DATETIME("${datetime}"),
	EXPORT_SOURCE("${exportsource}");
 
	private String key;
	
	PlaceholderToken(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	
	@Override
	public String toString() {
		return key;
	}
}
