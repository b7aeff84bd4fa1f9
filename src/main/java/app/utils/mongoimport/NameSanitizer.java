package app.utils.mongoimport;

import com.google.common.base.Strings;

import java.util.Collection;

/**
 * Turns SQL column and table names into MongoDB field names: no dots, no leading '$'.
 */
public class NameSanitizer {

	private NameSanitizer() {
	}

	/**
	 * Dots become '_' and a leading '$' becomes '_'; null gives "".
	 */
	public static String sanitize(String name) {
		// Every dot is replaced but only the first '$'. For example, "$a.b" gives "_a_b" and "$$x"
		// gives "_$x".
		String result = Strings.nullToEmpty(name).replace('.', '_');
		if (result.startsWith("$")) {
			result = "_" + result.substring(1);
		}
		return result;
	}

	/**
	 * The sanitized name, or with "_1", "_2" ... appended while it is among the reserved names.
	 */
	public static String uniqueName(String name, Collection<String> reserved) {
		final String base = sanitize(name);
		String result = base;
		int tick = 0;
		// The suffix goes on the sanitized base. With "id" and "id_1" reserved, "id" gives "id_2".
		while (reserved.contains(result)) {
			result = base + "_" + (++tick);
		}
		return result;
	}
}
