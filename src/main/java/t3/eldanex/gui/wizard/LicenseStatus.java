package t3.eldanex.gui.wizard;

import app.utils.AppInfo;
import app.utils.FeatureFlags;
import t3.utils.gui.eula.EulaContent;
import t3.utils.gui.eula.Fingerprint;
import app.utils.settings.AppProperties;

/**
 * Snapshot of EULA and installation state taken once when constructed.
 */
class LicenseStatus
{
	/**
	 * True if automation accessibility is enabled or the current EULA has been accepted.
	 */
	public final boolean licensed;

	/**
	 * True iff current edition of Acme Workbench is not NONE.
	 */
	public final boolean hasInstallation;

	public LicenseStatus()
	{
		licensed = checkLicensedOrAutomated();
		hasInstallation = !AppInfo.getLicense().isNone();
	}

	/**
	 * The automation flag counts as licensed regardless of EULA state; otherwise the current EULA
	 * must have a fingerprint and be accepted.
	 */
	private static boolean checkLicensedOrAutomated()
	{
		if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled())
		{
			return true;
		}

		Fingerprint fp = EulaContent.getInstance().getFingerprint();
		return fp.hasValue() && AppProperties.getInstance().isEulaAccepted(fp);
	}
}
