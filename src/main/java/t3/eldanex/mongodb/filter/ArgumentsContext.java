package t3.eldanex.mongodb.filter;

/**
 * Languages of a MongoDB text search ($language). The first entry leaves the language to the
 * text index.
 */
enum ArgumentsContext {

	DEFAULT("Default language", ""),
	NONE("None (no stemming)", "none"),
	DANISH("Danish", "da"),
	DUTCH("Dutch", "nl"),
	ENGLISH("English", "en"),
	FINNISH("Finnish", "fi"),
	FRENCH("French", "fr"),
	GERMAN("German", "de"),
	HUNGARIAN("Hungarian", "hu"),
	ITALIAN("Italian", "it"),
	NORWEGIAN("Norwegian", "nb"),
	PORTUGUESE("Portuguese", "pt"),
	ROMANIAN("Romanian", "ro"),
	RUSSIAN("Russian", "ru"),
	SPANISH("Spanish", "es"),
	SWEDISH("Swedish", "sv"),
	TURKISH("Turkish", "tr");

	final String description;
	private final String code;

	ArgumentsContext(String description, String code) {
		this.description = description;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		// Combos show the description; getByString maps it back to the constant.
		return description;
	}

	/**
	 * Looks a language up by its description; null when none matches.
	 */
	static ArgumentsContext getByString(String text) {
		// Exact, case-sensitive match on the description; a null text finds nothing and returns
		// null.
		for (ArgumentsContext lang : values()) {
			if (lang.description.equals(text)) {
				return lang;
			}
		}
		return null;
	}

	/**
	 * Looks a language up by its code; the language names MongoDB accepts as well are matched too.
	 * Null when none matches.
	 */
	static ArgumentsContext getByCode(String code) {
		if (code == null) {
			return null;
		}
		for (ArgumentsContext lang : values()) {
			// Either the code or the constant name, in any case, matches: "en" and "english" both
			// give ENGLISH.
			if (lang.code.equalsIgnoreCase(code) || lang.name().equalsIgnoreCase(code)) {
				return lang;
			}
		}
		return null;
	}
}
