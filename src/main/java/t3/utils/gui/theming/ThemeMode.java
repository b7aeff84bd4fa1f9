/*
 * Theme choices, each with a display label and a short key; fromAlphabeticString maps a key back.
 */
package t3.utils.gui.theming;

public enum ThemeMode {
	system_theme("Same as system", "system"), native_theme("Light", "light"), dark_theme("Dark", "dark");

	private final String name;
	private final String alphabeticString;

	ThemeMode(String name, String alphabeticString) {
		this.name = name;
		this.alphabeticString = alphabeticString;
	}

	public String getName() {
		return name;
	}

	public String getAlphabeticString() {
		return alphabeticString;
	}

	public static ThemeMode fromAlphabeticString(String alphabeticString) {
		for (ThemeMode themeMode : ThemeMode.values()) {
			if (themeMode.getAlphabeticString().equals(alphabeticString)) {
				return themeMode;
			}
		}

		// Unknown or null keys fall back to system_theme.
		return system_theme;
	}
}
