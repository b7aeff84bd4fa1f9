package app.utils;

/**
 * Feature checks under the name some views use; see {@link FeatureAccess} (same static methods,
 * all decided by AppInfo and the licence).
 */
public final class LicenseChecker extends FeatureAccess {

    private LicenseChecker() {
    }
}
