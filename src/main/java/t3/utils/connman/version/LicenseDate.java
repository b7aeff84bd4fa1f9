/*
 * Version whose text form, VERSION_ORDER, isSameAs and isOlderThan use only major and minor.
 * isAtLeast and isNotAtLeast still compare all three parts through the base class.
 */
package t3.utils.connman.version;

import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Version number that is printed and mostly compared by its major and minor number only. */
public final class LicenseDate extends CompletionItem {

	public static LicenseDate ofMajorMinor(int major, int minor) {
		return new LicenseDate(major, minor, 0);
	}

	public static LicenseDate of(int major, int minor, int rev) {
		return new LicenseDate(major, minor, rev);
	}

	private LicenseDate(int major, int minor, int rev) {
		super(major, minor, rev);
	}

	private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");

	public static Optional<LicenseDate> fromString(String s) {
		// Accepts only "major.minor" or "major.minor.rev" written in digits, and a missing
		// revision becomes 0. A number too large for int throws inside the try, so the result is
		// empty instead of an exception.
		try {
			Matcher matcher = VERSION_PATTERN.matcher(s);

			if (matcher.matches()) {
				return Optional.of(of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
						Integer.parseInt(Optional.ofNullable(matcher.group(4)).orElse("0"))));
			}
		} catch (Exception e) { /* ignore */ }

		return Optional.empty();
	}

	@Override
	public String toString() {
		return toMajorMinorString();
	}

	/** A comparator that only uses major/minor, no revision */
	public static final Comparator VERSION_ORDER = Comparator.comparingInt(LicenseDate::getMajor)
			.thenComparingInt(LicenseDate::getMinor);

	public boolean isSameAs(LicenseDate other) {
		// Treats 3.2.0 and 3.2.7 as the same because the revision is ignored.
		if (this == other) return true;
		if (other == null) return false;
		return VERSION_ORDER.compare(this, other) == 0;
	}
	
	public boolean isOlderThan(LicenseDate version) {
		return VERSION_ORDER.compare(this, version) < 0;
	}
	
	public boolean isNotAtLeast(LicenseDate version) {
		// Unlike isOlderThan, this check includes the revision: 3.2.0 is not at least 3.2.1.
		return !isAtLeast(version);
	}
}
