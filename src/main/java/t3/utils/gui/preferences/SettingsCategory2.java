package t3.utils.gui.preferences;

/**
 * Each constant carries a stable category name and a display string; all but
 * APPEARANCE_AND_BEHAVIOR use one argument, so both strings are equal.
 */
public enum SettingsCategory2 implements SettingsCategory {
	/**
	 * Changing a first argument changes the category name, not just the label; the display string
	 * follows it unless a second argument is given.
	 */
	PROFILE_AND_LICENSE("Profile and license"),
	/**
	 * This is the only constant with two arguments; they are equal, so it behaves like the
	 * one-argument form.
	 */
	APPEARANCE_AND_BEHAVIOR("Appearance and behavior", "Appearance and behavior"),
	APPEARANCE("Appearance"),
	NOTIFICATIONS("Notifications"),
	COLORS("Colors"),
	JSON_VIEW_EDITORS("JSON view/Editors"),
	TABLE_VIEW("Table view"),
	TREE_VIEW("Tree view"),
	TOOLS("Tools"),
	INTELLISHELL("IntelliShell"),
	BEHAVIOR("Behavior"),
	AIHELPER("AI Helper"),
	EXPORT("Export"),
	VISUAL_QUERY_BUILDER("Visual query builder"),
	MIGRATION("Migration"),
	EXTERNAL_TOOLS("External tools"),
	MONGODB_TOOLS("MongoDB tools"),
	JDBC_DRIVERS("JDBC drivers"),
	TEAM_SHARING("Team Sharing"),
	COLLECTION_HISTORY("Collection History"),
	BACKGROUND_OPERATIONS("Background operations"),
	KEYMAP("Keymap"),
	ONLINE("Online"),
	ADVANCED_SETTINGS("Advanced settings"),
	NETWORK("Network"),
	SECURITY("Security"),
	LEGACY_UUID("Legacy UUID"),
	/**
	 * The name and label here differ from the constant name: both are "SSH Profiles".
	 */
	SSH("SSH Profiles");

	private final String categoryName;
	private final String displayString;

	/**
	 * Single-argument form: the display string is the category name itself.
	 */
	SettingsCategory2(String categoryName) {
		this.categoryName = categoryName;
		displayString = categoryName;
	}

	/**
	 * Lets the shown label differ from the category name, though the one caller passes equal
	 * strings.
	 */
	SettingsCategory2(String categoryName, String displayString) {
		this.categoryName = categoryName;
		this.displayString = displayString;
	}

	@Override
	public String getCategoryName() {
		return categoryName;
	}

	@Override
	public String getDisplayString() {
		return displayString;
	}
}
