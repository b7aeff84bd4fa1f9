/*
 * Database server version whose factories all end in the private three-part constructor. Text goes
 * through parseOr, which catches any exception from parse, logs a warning and returns the caller's
 * default. The extra factory and accessor names delegate to ofMajorMinor, of, toFullString,
 * isBefore and isAtLeast.
 */
package t3.utils.connman.version;

import org.pmw.tinylog.Logger;

/** Database server version. */
public class ServerVersion extends CompletionItem {
	public static final ServerVersion SERVER_5_0 = new ServerVersion(5, 0, 0);

	public static ServerVersion ofMajorMinor(int major, int minor) {
		return new ServerVersion(major, minor, 0);
	}

	public static ServerVersion of(int major, int minor, int rev) {
		return new ServerVersion(major, minor, rev);
	}

	/** Parses a database server version, falling back to the given default if that fails. A revision
	 *  suffix after '-' (e.g. 5.0.0-2342164) is ignored. */
	public static ServerVersion parseOr(String spec, ServerVersion defVersion) {
		// Any exception from parse lands here, including NumberFormatException from a bad major or
		// minor and NullPointerException on a null spec. The method then returns defVersion as
		// given, which may itself be null.
		try {
			return parse(spec);
		} catch (Exception e) {
			Logger.warn("Unable to parse server version " + spec + " fallback to " + defVersion);
			return defVersion;
		}
	}

	private static ServerVersion parse(String version) {
		String[] parts = version.split("\\.");
		// Each part is trimmed, so " 6 . 0 " parses as 6.0.0. Only a bad major or minor throws,
		// because parseRevision handles revision failures itself.
		int major = Integer.parseInt(parts[0].trim());
		int minor = parts.length >= 2 ? Integer.parseInt(parts[1].trim()) : 0;
		int revision = parts.length >= 3 ? parseRevision(parts[2].trim()) : 0;
		return new ServerVersion(major, minor, revision);
	}
	
	private ServerVersion(int major, int minor, int rev) {
		super(major, minor, rev);
	}

	private static int parseRevision(String rev) {
		// Drops the text from the first '-', so "0-2342164" gives 0. A revision that still fails
		// to parse is logged and taken as 0 instead of failing the whole version.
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

	public static ServerVersion fromMajorMinor(int major, int minor) {
		return ofMajorMinor(major, minor);
	}

	public static ServerVersion of(int major, int minor) {
		return ofMajorMinor(major, minor);
	}

	public static ServerVersion fromMajorMinorPatch(int major, int minor, int rev) {
		return of(major, minor, rev);
	}

	public String getVersionString() {
		return toFullString();
	}

	public boolean isOlderThan(ServerVersion version) {
		return isBefore(version);
	}

	public boolean supportsVersion(ServerVersion version) {
		return isAtLeast(version);
	}

}
