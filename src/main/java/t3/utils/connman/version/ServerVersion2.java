package t3.utils.connman.version;

import org.pmw.tinylog.Logger;

/** Database server version. */
public class ServerVersion2 extends CompletionItem {
	public static final ServerVersion2 SERVER_5_0 = new ServerVersion2(5, 0, 0);

	public static ServerVersion2 ofMajorMinor(int major, int minor) {
		return new ServerVersion2(major, minor, 0);
	}

	public static ServerVersion2 of(int major, int minor, int rev) {
		return new ServerVersion2(major, minor, rev);
	}

	/** Parses a database server version, falling back to the given default if that fails. A revision
	 *  suffix after '-' (e.g. 5.0.0-2342164) is ignored. */
	public static ServerVersion2 parseOr(String spec, ServerVersion2 defVersion) {
		try {
			return parse(spec);
		} catch (Exception e) {
			Logger.warn("Unable to parse server version " + spec + " fallback to " + defVersion);
			return defVersion;
		}
	}

	private static ServerVersion2 parse(String version) {
		String[] parts = version.split("\\.");
		int major = Integer.parseInt(parts[0].trim());
		int minor = parts.length >= 2 ? Integer.parseInt(parts[1].trim()) : 0;
		int revision = parts.length >= 3 ? parseRevision(parts[2].trim()) : 0;
		return new ServerVersion2(major, minor, revision);
	}
	
	private ServerVersion2(int major, int minor, int rev) {
		super(major, minor, rev);
	}

	/**
	 * The revision is cut at the first '-', so "0-2342164" gives 0. A revision that is still not a
	 * number is only logged and becomes 0. So "5.0.x" parses as 5.0.0 and does not fall back to
	 * the default.
	 */
	private static int parseRevision(String rev) {
		int revision = 0;
		String prepared = rev;
		if (prepared.contains("-")) {
			prepared = rev.substring(0, rev.indexOf("-"));
		}

		try {
			revision = Integer.parseInt(prepared.trim());
		} catch (NumberFormatException ex) {
			Logger.warn(ex, "Invalid revision: " + rev);
		}
		return revision;
	}

	@Override
	public String toString() {
		return String.format("MongoServerVersion(%s)", super.toString());
	}

	// Factories and accessors under the names the callers use.

	public static ServerVersion2 fromMajorMinor(int major, int minor) {
		return ofMajorMinor(major, minor);
	}

	public static ServerVersion2 of(int major, int minor) {
		return ofMajorMinor(major, minor);
	}

	public static ServerVersion2 fromMajorMinorPatch(int major, int minor, int rev) {
		return of(major, minor, rev);
	}

	public String getVersionString() {
		return toFullString();
	}

	public boolean isOlderThan(ServerVersion2 version) {
		return isBefore(version);
	}

	public boolean supportsVersion(ServerVersion2 version) {
		return isAtLeast(version);
	}

}
