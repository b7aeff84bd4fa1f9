package app.utils.online.updates;

/**
 * Enum that contains the possible triggers for initiating the UpdateManager check.
 */
public enum UpdateTrigger {

	/**
	 * Only the declared order and constant names are shown here; nothing in these files reads
	 * them.
	 */
	STARTUP,
	MANUAL,
	AUTO
	
}
