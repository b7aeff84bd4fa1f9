package t3.common.license;

/**
 * The state a license is in, with the line of text shown for it. Immutable.
 */
public final class LicenseStatus {

	public enum State {
		/** In force. */
		ACTIVE,
		/** No license at all. */
		NONE,
		/** Past its end date, or not valid for this edition or build. */
		EXPIRED,
		/** A license kind that is no longer accepted. */
		DEPRECATED,
		/** Switched off by the user; can be switched on again. */
		DISABLED_BY_USER,
		/** An account license without a signed-in account. */
		NOT_LOGGED_IN,
		/** The license server has to confirm the license again. */
		UPDATE_REQUIRED,
		/** The usage token ran out and has not been renewed yet. */
		USAGE_TOKEN_EXPIRED,
		/** Used on more machines than the license allows. */
		MACHINE_LIMIT_REACHED,
		/** The account has no seat assigned. */
		NO_SEAT
	}

	private final State state;
	private final String title;
	private final boolean trial;

	private LicenseStatus(State state, String title, boolean trial) {
		this.state = state;
		this.title = title;
		this.trial = trial;
	}

	public static LicenseStatus active(String title) {
		return new LicenseStatus(State.ACTIVE, title, false);
	}

	/** An active trial. */
	public static LicenseStatus trial(String title) {
		return new LicenseStatus(State.ACTIVE, title, true);
	}

	public static LicenseStatus noLicense() {
		return new LicenseStatus(State.NONE, "No license", false);
	}

	public static LicenseStatus expired(String title) {
		return new LicenseStatus(State.EXPIRED, title, false);
	}

	public static LicenseStatus deprecated() {
		return new LicenseStatus(State.DEPRECATED, "This license is no longer supported", false);
	}

	public static LicenseStatus disabledByUser() {
		return new LicenseStatus(State.DISABLED_BY_USER, "Deactivated", false);
	}

	public static LicenseStatus notLoggedIn() {
		return new LicenseStatus(State.NOT_LOGGED_IN, "Not signed in", false);
	}

	public static LicenseStatus updateRequired() {
		return new LicenseStatus(State.UPDATE_REQUIRED, "The license needs to be confirmed by the license server", false);
	}

	public static LicenseStatus usageTokenExpired() {
		return new LicenseStatus(State.USAGE_TOKEN_EXPIRED, "Usage token has expired", false);
	}

	public static LicenseStatus machineLimitReached() {
		return new LicenseStatus(State.MACHINE_LIMIT_REACHED, "The license is used on too many computers", false);
	}

	public static LicenseStatus noSeat() {
		return new LicenseStatus(State.NO_SEAT, "No seat assigned", false);
	}

	public State getState() {
		return state;
	}

	public String getTitle() {
		return title;
	}

	public boolean isActive() {
		return state == State.ACTIVE;
	}

	public boolean isTrial() {
		return trial;
	}

	/** Waiting for the license server: the license may become active once it answers. */
	public boolean isPending() {
		return state == State.UPDATE_REQUIRED || state == State.USAGE_TOKEN_EXPIRED;
	}

	public boolean isDeprecated() {
		return state == State.DEPRECATED;
	}

	public boolean isOverLimit() {
		return state == State.MACHINE_LIMIT_REACHED;
	}

	public boolean isSeatMissing() {
		return state == State.NO_SEAT;
	}

	/** The license exists but may not be used on this machine until the user acts. */
	public boolean isBlocked() {
		return state == State.MACHINE_LIMIT_REACHED || state == State.NO_SEAT;
	}

	@Override
	public String toString() {
		return state + ": " + title;
	}
}
