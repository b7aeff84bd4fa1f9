package t3.common.license;

import java.time.Instant;

import app.utils.AppInfo;
import t3.common.jar.BuildInfo;
import t3.utils.connman.version.LicenseDate;
import t3.utils.time.Clock2;

/**
 * What the license checks need to know about the running product: its version and build time,
 * and the current time.
 */
public final class LicenseInfo {

	private final LicenseDate versionId;
	private final Instant buildTime;

	public LicenseInfo(LicenseDate versionId, Instant buildTime) {
		this.versionId = versionId;
		this.buildTime = buildTime;
	}

	/** The running product, as its manifest describes it. */
	public static LicenseInfo current() {
		BuildInfo buildInfo = AppInfo.getManifest2();
		// A manifest without a build time falls back to the current time, so build-age checks then
		// treat the build as made at startup.
		Instant buildTime = buildInfo.getBuildTime() != null ? buildInfo.getBuildTime() : Clock2.currentInstant();
		return new LicenseInfo(buildInfo.getVersionDate(), buildTime);
	}

	public LicenseDate getVersionId() {
		return versionId;
	}

	public Instant getBuildTime() {
		return buildTime;
	}

	/**
	 * Read from the clock on every call, unlike the build time, which is fixed when this object is
	 * made.
	 */
	public Instant getCurrentTime() {
		return Clock2.currentInstant();
	}
}
