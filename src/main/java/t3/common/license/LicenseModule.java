package t3.common.license;

/**
 * Anchor of the licensing module: the manifest of the jar that holds this class describes the
 * running build (AppInfo reads it from here).
 */
public final class LicenseModule {

	/**
	 * Never instantiated; only the class itself is used, as the anchor.
	 */
	private LicenseModule() {
	}
}
