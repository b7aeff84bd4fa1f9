/*
 * Decides whether the app should look for updates and whether an update may be installed, using
 * the current license and the user's settings. shouldCheckForUpdate picks a settings source by
 * license type, and for a LegacyLicense it also calls isUpToDate. That method reads the
 * Last-Modified header at serverUrl and compares that day, in UTC, with the license's validity
 * end. isUpdateAllowed is separate and looks only at the license status code.
 */
package app.utils.online.updates;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.HttpConnections;
import app.utils.settings.AppProperties;
import t3.utils.settings.OnlineSettingsStore;
import t3.common.edition.FreeEdition;
import t3.common.c.license.LegacyLicense;
import t3.common.license.License;
import t3.common.license.LicenseStatus;

public class UpdateChecker2 {

    private String serverUrl;
    private final OnlineSettingsStore onlineSettingsStore;

    public UpdateChecker2(String serverUrl) {
        this.serverUrl = serverUrl;
        onlineSettingsStore = new OnlineSettingsStore();
    }

    public boolean shouldCheckForUpdate() {
        License license = AppInfo.getLicense();
        // Development builds never check, whatever the license or settings say.
        if (AppInfo.getManifest2().isDevelopmentBuild()) {
            return false;
        } else if (license instanceof LegacyLicense) {
            // The && short-circuits, so the network request in isUpToDate runs only when the
            // setting is enabled.
            return onlineSettingsStore.isCheckForUpdates() && isUpToDate((LegacyLicense) license);
        } else if (license instanceof FreeEdition) {
            return onlineSettingsStore.isCheckForUpdates();
        } else {
            // Licenses of any other type read the flag from AppProperties instead of the online
            // store.
            return AppProperties.getInstance().isCheckForUpdates();
        }
    }

    public boolean isUpToDate(LegacyLicense license) {
        try {
            HttpURLConnection connection = (HttpURLConnection) HttpConnections.openProxied(serverUrl);
            // Both timeouts are 7000 ms (7 seconds) and must be set before getLastModified, which
            // makes the request.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            // HttpURLConnection returns 0 when the header is absent, which yields a publish date
            // of the epoch day.
            long timestamp = connection.getLastModified();
            LocalDate publishDate = Instant.ofEpochMilli(timestamp).atOffset(ZoneOffset.UTC).toLocalDate();
            // The test is inclusive: a license valid through the same day the update was published
            // still counts as up to date.
            if(license.getValidUntil().isAfter(publishDate) || license.getValidUntil().isEqual(publishDate)){
                return true;
            }
        } catch (IOException ex) {
           // On an IOException the result falls through to false, so a network failure suppresses
           // the check for legacy licenses.
           Logger.error("Error checking update timestamp: " + ex);
        }
        return false;
    }

    public boolean isUpdateAllowed() {
        LicenseStatus.Code code = AppInfo.getLicense().getStatus().getCode();
        // Every status code other than these two allows the update.
        return code != LicenseStatus.Code.LICENSE_EXPIRED && code != LicenseStatus.Code.DISABLED_BY_USER;
    }
}
