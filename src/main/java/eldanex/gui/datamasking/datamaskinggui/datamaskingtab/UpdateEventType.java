package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Represents the different types of update events.
 */
public enum UpdateEventType
{
	/**
	 * Indicates a change in type.
	 */
	TYPE_CHANGE("TYPE_CHANGE"),

	/**
	 * Indicates a change in method.
	 */
	METHOD_CHANGE("METHOD_CHANGE"),

	/**
	 * Indicates an update in method.
	 */
	METHOD_UPDATE("METHOD_UPDATE"),

	/**
	 * Indicates an update in example.
	 */
	EXAMPLE_UPDATE("EXAMPLE_UPDATE"),

	/**
	 * Indicates the creation of a dialog.
	 */
	CREATE_DIALOG("CREATE_DIALOG"),

	/**
	 * Indicates an update of a dialog.
	 */
	UPDATE_DIALOG("UPDATE_DIALOG");

	/**
	 * Each constant's description equals its name, so toString matches name().
	 */
	private final String description;

	UpdateEventType(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
