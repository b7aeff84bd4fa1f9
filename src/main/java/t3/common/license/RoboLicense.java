package t3.common.license;

import java.util.EnumSet;

import app.utils.AppInfo;
import app.utils.Edition;

/**
 * The license of the community build: always active, community edition features only.
 */
public final class RoboLicense implements License {

	/**
	 * The single instance; the private constructor allows no other.
	 */
	public static final RoboLicense INSTANCE = new RoboLicense();

	private RoboLicense() {
	}

	@Override
	public String getName() {
		return "ROBO_LICENSE";
	}

	@Override
	public String getDisplayName() {
		// Built on each call from the application name and the ROBO edition label.
		return AppInfo.getName() + " " + Edition.ROBO.displayString();
	}

	@Override
	public String getDisplayInfoString() {
		return getDisplayName();
	}

	@Override
	public String toCrashReportEditionFieldText() {
		return "robo";
	}

	@Override
	public <V> V accept(LicenseVisitor<V> visitor) {
		return visitor.visit(this);
	}

	@Override
	public EnumSet<Edition> getEditions() {
		return EnumSet.of(Edition.ROBO);
	}

	@Override
	public LicenseStatus getStatus() {
		// Always active, whatever the current time or the build.
		return LicenseStatus.active(Edition.ROBO.displayString());
	}

	@Override
	public String toString() {
		return toCrashReportEditionFieldText();
	}
}
