package t3.eldanex.gui.copyusers;

/** Errors that can be recorded for an edited user. */
enum ValidationError {
	/**
	 * A name that collides with another.
	 */
	DUPLICATE_NAME,
	/** A referenced role does not exist. */
	NON_EXISTING_ROLE
}
