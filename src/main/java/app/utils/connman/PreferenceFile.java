package app.utils.connman;

/**
 * Key of an element path in the preference stores (colours, aliases ...).
 */
class PreferenceFile {

	private PreferenceFile() {
	}

	/**
	 * Joins the non-null parts of an element path into one key part, e.g. "/shop/$Collections/orders".
	 */
	static String join(Object... path) {
		final StringBuilder sb = new StringBuilder();
		// A null array or only null parts give an empty string; each kept part gets one leading
		// slash.
		if (path != null) {
			for (final Object part : path) {
				if (part != null) {
					sb.append('/').append(part);
				}
			}
		}
		return sb.toString();
	}
}
