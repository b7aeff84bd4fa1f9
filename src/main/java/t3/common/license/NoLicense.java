package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * The empty license ({@link License#NONE}). It is marked tampered when license data was found in
 * the stores but could not be read back, which rules out a new trial.
 */
public final class NoLicense implements License {

	private boolean tampered;

	/**
	 * Package-private, so instances are only made inside this package, as License.NONE is.
	 */
	NoLicense() {
	}

	public boolean isTampered() {
		return tampered;
	}

	/**
	 * Switches the crash report text, and toString with it, from "none" to "none|tampered".
	 */
	public void setTampered(boolean tampered) {
		this.tampered = tampered;
	}

	@Override
	public boolean isNone() {
		return true;
	}

	@Override
	public String getName() {
		return "NONE";
	}

	@Override
	public String getDisplayName() {
		return "No license";
	}

	@Override
	public String getDisplayInfoString() {
		return getDisplayName();
	}

	@Override
	public String toCrashReportEditionFieldText() {
		return tampered ? "none|tampered" : "none";
	}

	@Override
	public <V> V accept(LicenseVisitor<V> visitor) {
		return visitor.visit(this);
	}

	@Override
	public EnumSet<Edition> getEditions() {
		// No editions at all, so no edition feature counts as licensed.
		return EnumSet.noneOf(Edition.class);
	}

	@Override
	public LicenseStatus getStatus() {
		return LicenseStatus.noLicense();
	}

	@Override
	public String toString() {
		return toCrashReportEditionFieldText();
	}
}
