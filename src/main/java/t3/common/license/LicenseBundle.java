package t3.common.license;

/**
 * The license in force together with the license the user holds without counting a trial.
 */
public final class LicenseBundle {

	private final License license;
	private final License currentLicense;

	/**
	 * @param license        the best license of all (keys, account, trial, free edition)
	 * @param currentLicense the best license held by the user (account, keys, free edition)
	 */
	public LicenseBundle(License license, License currentLicense) {
		// Not checked for null; isLicensed needs a non-null license.
		this.license = license;
		this.currentLicense = currentLicense;
	}

	public License getLicense() {
		return license;
	}

	public License getCurrentLicense() {
		return currentLicense;
	}

	/** The license in force is not empty and is active. */
	public boolean isLicensed() {
		// An empty license counts as unlicensed whatever its status, while an active trial in
		// force counts.
		return !license.isNone() && license.getStatus().isActive();
	}
}
