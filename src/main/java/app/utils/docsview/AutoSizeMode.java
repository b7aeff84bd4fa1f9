package app.utils.docsview;

/**
 * <p>Defines different modes of value display.</p>
 */
public enum AutoSizeMode {

	/**
	 * An off mode that shows no values.
	 */
	OFF("Off", 0),
	
	/**
	 * Small preview of values.
	 */
	COMPACT("Compact", 500),
	
	/**
	 * Full values.
	 */
	FULL_VALUES("Full Values", 0),
	;
	
	private final String description;
	/**
	 * COMPACT caps values at 500. OFF and FULL_VALUES both use 0, so the limit alone cannot tell
	 * those two apart.
	 */
	private final int sizeLimit;
	
	private AutoSizeMode(String description, int sizeLimit) {
		this.description = description;
		this.sizeLimit = sizeLimit;
	}
	
	/**
	 * DocumentViewBase shows this text lower-cased in its auto-size menu labels, so changing it
	 * changes those labels.
	 */
	public String getDescription() {
		return description;
	}
	
	public int getSizeLimit() {
		return sizeLimit;
	}
	
	/**
	 * valueOf(name()) returns this very constant, so each of these checks is an identity test
	 * against one mode.
	 */
	public boolean isOff() {
		return AutoSizeMode.valueOf(name()) == OFF;
	}
	
	public boolean isCompact() {
		return AutoSizeMode.valueOf(name()) == COMPACT;
	}
	
	public boolean isFullValues() {
		return AutoSizeMode.valueOf(name()) == FULL_VALUES;
	}

}
