package t3.utils.export.tab;

/**
 * The two export roles, source and target, each carrying a lowercase description string.
 */
public enum ExportRole {
	SOURCE("source"),
	TARGET("target");
	
	private final String description;
	
	private ExportRole(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
}
