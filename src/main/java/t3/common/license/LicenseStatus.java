package t3.common.license;

/**
 * The state a license is in, with the line of text shown for it. Immutable.
 */
public final class LicenseStatus {

	public enum Code {
		/** In force. */
		ACTIVE,
		/** No license at all. */
		NONE,
		/** Past its end date, or not valid for this edition or build. */
		LICENSE_EXPIRED,
		/** A license kind that is no longer accepted. */
		DEPRECATED_LICENSE_TYPE,
		/** Switched off by the user; can be switched on again. */
		DISABLED_BY_USER,
		/** An account license without a signed-in account. */
		NOT_LOGGED_IN,
		/** The license server did not grant the use of the license; it has to be updated there. */
		USAGE_DENIED_UNKNOWN_REASON,
		/** The usage token ran out and has not been renewed yet. */
		USAGE_TOKEN_EXPIRED,
		/** Used on more machines than the license allows. */
		MACHINE_LIMIT_REACHED,
		/** The account has no seat assigned. */
		NO_SEAT
	}

	private final Code code;
	private final String title;
	private final boolean trial;

	private LicenseStatus(Code code, String title, boolean trial) {
		this.code = code;
		this.title = title;
		this.trial = trial;
	}

	public static LicenseStatus active(String title) {
		return new LicenseStatus(Code.ACTIVE, title, false);
	}

	/** An active trial. */
	public static LicenseStatus trial(String title) {
		return new LicenseStatus(Code.ACTIVE, title, true);
	}

	public static LicenseStatus noLicense() {
		return new LicenseStatus(Code.NONE, "No license", false);
	}

	public static LicenseStatus expired(String title) {
		return new LicenseStatus(Code.LICENSE_EXPIRED, title, false);
	}

	public static LicenseStatus deprecated() {
		return new LicenseStatus(Code.DEPRECATED_LICENSE_TYPE, "This license is no longer supported", false);
	}

	public static LicenseStatus disabledByUser() {
		return new LicenseStatus(Code.DISABLED_BY_USER, "Deactivated", false);
	}

	public static LicenseStatus notLoggedIn() {
		return new LicenseStatus(Code.NOT_LOGGED_IN, "Not signed in", false);
	}

	public static LicenseStatus updateRequired() {
		return new LicenseStatus(Code.USAGE_DENIED_UNKNOWN_REASON, "The license needs to be confirmed by the license server", false);
	}

	public static LicenseStatus usageTokenExpired() {
		return new LicenseStatus(Code.USAGE_TOKEN_EXPIRED, "Usage token has expired", false);
	}

	public static LicenseStatus machineLimitReached() {
		return new LicenseStatus(Code.MACHINE_LIMIT_REACHED, "The license is used on too many computers", false);
	}

	public static LicenseStatus noSeat() {
		return new LicenseStatus(Code.NO_SEAT, "No seat assigned", false);
	}

	public Code getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public boolean isActive() {
		return code == Code.ACTIVE;
	}

	public boolean isTrial() {
		return trial;
	}

	/** Waiting for the license server: the license may become active once it answers. */
	public boolean isPending() {
		return code == Code.USAGE_DENIED_UNKNOWN_REASON || code == Code.USAGE_TOKEN_EXPIRED;
	}

	public boolean isDeprecated() {
		return code == Code.DEPRECATED_LICENSE_TYPE;
	}

	public boolean isOverLimit() {
		return code == Code.MACHINE_LIMIT_REACHED;
	}

	public boolean isSeatMissing() {
		return code == Code.NO_SEAT;
	}

	/** The license exists but may not be used on this machine until the user acts. */
	public boolean isBlocked() {
		return code == Code.MACHINE_LIMIT_REACHED || code == Code.NO_SEAT;
	}

	@Override
	public String toString() {
		return code + ": " + title;
	}
}
