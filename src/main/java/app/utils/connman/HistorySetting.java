/*
 * Three history modes, read from text by fromString and written back by toString as the constant
 * name, so the two round-trip.
 */
package app.utils.connman;

public enum HistorySetting {
	GLOBAL_DEFAULT, ALWAYS_ENABLED, NEVER_ENABLED;
	
	public static HistorySetting fromString(String s) {
		for (HistorySetting j : values()) {
			// Matching ignores case, so "always_enabled" gives ALWAYS_ENABLED; null or unknown
			// text reaches the throw.
			if (j.name().equalsIgnoreCase(s)) {
				return j;
			}
		}
		throw new RuntimeException("Not recognized History setting: " + s);
	}

	@Override
	public String toString() {
		return name();
	}
}
