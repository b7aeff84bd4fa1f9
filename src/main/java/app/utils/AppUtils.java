package app.utils;

/**
 * Tab helpers under the name some views use; see {@link TabCloseUtils} (setTabTooltip ...).
 */
public final class AppUtils extends TabCloseUtils {

    private AppUtils() {
    }
}
