package t3.common.license.trial;

import t3.common.jar.BuildInfo;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.license2.DaysLeftLicense;
import t3.utils.connman.version.LicenseDate;

/**
 * Tells whether the trial this machine had is over for the running build: it has ended, or it
 * was issued for an older version than this build.
 */
public class ExpiryCheck {

	private final BuildInfo buildInfo;

	public ExpiryCheck(BuildInfo buildInfo) {
		this.buildInfo = buildInfo;
	}

	public boolean isExpired() {
		License trial = new LicenseManager2().getEnterpriseLicense();
		// No trial license installed means there is nothing to expire.
		if (!(trial instanceof DaysLeftLicense)) {
			return false;
		}
		DaysLeftLicense daysLeftLicense = (DaysLeftLicense) trial;
		// An inactive trial counts as expired whatever version it was issued for.
		if (!daysLeftLicense.getStatus().isActive()) {
			return true;
		}
		LicenseDate issuedFor = daysLeftLicense.getParentLicense();
		// A trial without a parent version date expires only by its status.
		return issuedFor != null && issuedFor.isOlderThan(buildInfo.getVersionDate());
	}
}
