package t3.utils.format.js;

import t3.utils.datefilter.StringEscaper;

/**
 * Escapes text for use inside a JavaScript string literal, whichever quote character the literal
 * uses.
 */
public final class JsEscaper {

	private JsEscaper() {
	}

	/**
	 * Backslashes, both quote characters and control characters are escaped; null stays null.
	 */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		// The JSON escaper handles double quotes; single quotes are escaped too, so either
		// delimiter works.
		return StringEscaper.JSON_ESCAPER.escape(text).replace("'", "\\'");
	}
}
