package app.utils.connman;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.common.base.Strings;

/**
 * The folder names, outermost first, that a connection read from a connection string belongs in.
 */
public class ConnectionGroupPath {
	private final List<String> path;

	public ConnectionGroupPath(List<String> path) {
		// A null list becomes an empty one, so getPath never returns null. A non-null list is
		// stored as given, so later changes the caller makes to it show through getPath.
		this.path = path == null ? new ArrayList<>() : path;
	}

	public static ConnectionGroupPath empty() {
		return new ConnectionGroupPath(new ArrayList<>());
	}

	/**
	 * Reads the group option of a connection string: URL-encoded folder names joined by ",".
	 */
	public static ConnectionGroupPath fromString(String group) {
		final List<String> names = new ArrayList<>();
		if (!Strings.isNullOrEmpty(group)) {
			// Names are split before decoding, so an encoded comma ("%2C") stays inside one name.
			// Empty parts are skipped, for example "a,,b" gives the two names "a" and "b".
			for (final String part : group.split(",")) {
				if (!part.isEmpty()) {
					// URLDecoder also turns "+" into a space. A malformed escape such as a lone
					// "%" makes decode throw IllegalArgumentException, so the whole group string
					// is rejected.
					names.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
				}
			}
		}
		return new ConnectionGroupPath(names);
	}

	public List<String> getPath() {
		// This is a read-only view over the stored list, not a copy: callers cannot change the
		// path through it, but they see changes made to the list behind it.
		return Collections.unmodifiableList(path);
	}
}
