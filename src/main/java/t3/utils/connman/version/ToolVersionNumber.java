package t3.utils.connman.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tool version parsed from version strings. */
public class ToolVersionNumber extends CompletionItem {
	/** Finds a version following the word "version" anywhere in a text. */
	private static final Pattern LOOSE_PATTERN = Pattern.compile("version:?\\s*[rv]?(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rc>rc[0-9]+))?)?", Pattern.CASE_INSENSITIVE);
	/** Matches a whole version string, optionally with an rc or dev suffix. */ 
	private static final Pattern STRICT_PATTERN = Pattern.compile("^(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rcOrDev>(rc[0-9]+|dev\\.[0-9]+)))?)?$", Pattern.CASE_INSENSITIVE);

	public static ToolVersionNumber of(int major, int minor, int rev) {
		return new ToolVersionNumber(major, minor, rev);
	}

	/** Finds a version in a longer text such as "version 1.2.3". Returns null if there is none. */
	public static ToolVersionNumber parseLoose(String message) {
		// A null message throws NullPointerException from matcher(). Example: "Tool Version: v2.5"
		// gives 2.5.0, since matching ignores case and the revision is optional.
		return fromMatcher(LOOSE_PATTERN.matcher(message));
	}

	/** Parses a string that consists of a version only, e.g. "1.2.3-rc1". Returns null if it does not match. */
	public static ToolVersionNumber parseStrict(String version) {
		// Example: "1.2" gives 1.2.0, while "1.2.3 " with a trailing space gives null because the
		// pattern is anchored.
		Matcher matcher = STRICT_PATTERN.matcher(version);
		return fromMatcher(matcher);
	}

	/**
	 * find() lets the loose pattern match anywhere in the text. The strict pattern is anchored, so
	 * it must cover the whole string. An rc or dev suffix is accepted but not kept, so 1.2.3-rc1
	 * equals 1.2.3. A missing revision becomes 0.
	 */
	private static ToolVersionNumber fromMatcher(Matcher matcher) {
		if (matcher == null) {
			return null;
		}

		if (matcher.find()) {
			String revisionStr = matcher.group("revision");
			if (revisionStr == null) revisionStr = "0";

			// Integer.parseInt throws NumberFormatException for digit runs beyond the int range,
			// such as a twelve-digit major.
			return new ToolVersionNumber(
					Integer.parseInt(matcher.group("major")), 
					Integer.parseInt(matcher.group("minor")),
					Integer.parseInt(revisionStr));
		}

		return null;
	}
	
	private ToolVersionNumber(int major, int minor, int rev) {
		super(major, minor, rev);
	}

	@Override
	public String toString() {
		return String.format("CyreTorVersion(%s)", super.toString());
	}
}
