package app.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * Static feature checks used by the views and tasks. Every check goes through AppInfo, so the
 * licence decides: hasFeature(feature) only asks, the checks taking a shell show the licence
 * dialog when the feature is missing (free and community editions just get false).
 */
public class FeatureAccess {

    protected FeatureAccess() {
    }

    /** True when the current licence has the feature. No dialog. */
    public static boolean hasFeature(AppFeature feature) {
        return AppInfo.hasFeature(feature);
    }

    /** True when the feature is available; otherwise asks for it with the licence dialog. */
    public static boolean hasFeature(Shell shell, AppFeature feature) {
        return AppInfo.checkFeature(shell, feature);
    }

    public static boolean isEnabled(AppFeature feature) {
        return AppInfo.hasFeature(feature);
    }

    public static boolean isAvailable(AppFeature feature) {
        return AppInfo.hasFeature(feature);
    }

    public static boolean checkFeature(Shell shell, AppFeature feature) {
        return AppInfo.checkFeature(shell, feature);
    }

    public static boolean check(Shell shell, AppFeature feature) {
        return AppInfo.checkFeature(shell, feature);
    }

    public static boolean checkEnabled(Shell shell, AppFeature feature) {
        return AppInfo.checkFeature(shell, feature);
    }

    public static boolean ensureAvailable(Shell shell, AppFeature feature) {
        return AppInfo.checkFeature(shell, feature);
    }

    public static boolean requireFeature(Shell shell, AppFeature feature) {
        return AppInfo.requireFeature(shell, feature);
    }

    public static boolean checkHasDataMasking(Shell shell, AppFeature feature) {
        return AppInfo.checkFeature(shell, feature == null ? AppFeature.DATA_MASKING : feature);
    }

    public static boolean checkAvailable(Shell shell, AppFeature feature) {
        return AppInfo.checkFeature(shell, feature);
    }
}
