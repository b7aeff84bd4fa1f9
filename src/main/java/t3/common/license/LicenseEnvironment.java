package t3.common.license;

import java.util.EnumSet;

import t3.common.c.license.LicenseManager;
import t3.common.license2.DaysLeftLicense;
import app.utils.Edition;

/**
 * The licenses of one edition on this machine: the registered key stored for it (account
 * provider) and the trial kept in the encrypted trial stores (local provider).
 */
public class LicenseEnvironment {

	/**
	 * Only these editions are refreshed by refreshAllEditions.
	 */
	private static final EnumSet<Edition> KEYED_EDITIONS = EnumSet.of(Edition.ENTERPRISE, Edition.PRO, Edition.CORE);

	private final LicenseManager accountProvider;
	private final t3.common.license2.LicenseManager localProvider;

	public LicenseEnvironment(Edition edition) {
		this(edition, LicenseInfo.current());
	}

	public LicenseEnvironment(Edition edition, LicenseInfo info) {
		// Both providers work on the same info and edition.
		accountProvider = new LicenseManager(info, edition);
		localProvider = new t3.common.license2.LicenseManager(info, edition);
	}

	public LicenseManager getAccountProvider() {
		return accountProvider;
	}

	public t3.common.license2.LicenseManager getLocalProvider() {
		return localProvider;
	}

	/** The registered key stored for this edition, or {@link License#NONE}. */
	public License getStandaloneLicense() {
		return accountProvider.getLicenseStatus();
	}

	/** The trial of this edition, or {@link License#NONE} (marked tampered when unreadable). */
	public License getTrialLicense() {
		return localProvider.getLicense();
	}

	/** The active registered key if there is one, else the trial, else whatever key is stored. */
	public License getEffectiveLicense() {
		License key = getStandaloneLicense();
		// The provider's result is null-checked. An active key wins over everything else.
		if (key != null && key.getStatus().isActive()) {
			return key;
		}
		License trial = getTrialLicense();
		// Order: active key, then trial, then inactive key, then NONE. An expired key next to a
		// running trial gives the trial.
		if (!trial.isNone()) {
			return trial;
		}
		return key != null ? key : License.NONE;
	}

	/** Records whether the trial data was found tampered with. */
	public void setFlag(boolean tampered) {
		localProvider.updateTampered(tampered);
	}

	/** Ends the current trial, so that a new one replaces it. */
	public void deactivate() {
		localProvider.markStale();
	}

	/** Reads the trial again and writes its refreshed state back. */
	public void refresh() {
		// The result is discarded on purpose; the call is kept for its side effect of writing the
		// refreshed state back.
		localProvider.getLicense();
	}

	public static void refreshAllEditions() {
		for (Edition edition : KEYED_EDITIONS) {
			// Each edition gets a fresh environment built from the current license info.
			new LicenseEnvironment(edition).refresh();
		}
	}

	public boolean isExpired() {
		License trial = getTrialLicense();
		// Only DaysLeftLicense trials can be expired or suspended; NONE and other kinds give
		// false.
		return trial instanceof DaysLeftLicense && ((DaysLeftLicense) trial).isExpired();
	}

	public boolean isDisabledByUser() {
		License trial = getTrialLicense();
		return trial instanceof DaysLeftLicense && ((DaysLeftLicense) trial).isSuspended();
	}

	/** Switches the trial off (suspended) or on again. */
	public void setTrialMode(boolean suspended) {
		localProvider.setSuspended(suspended);
	}
}
