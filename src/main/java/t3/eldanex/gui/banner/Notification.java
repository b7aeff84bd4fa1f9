/*
 * Holds a notification's key and message, both rejected when null, plus a level, license date and
 * persistence flag that are package-visible so other classes in the package can set them after
 * construction. By default a notification is INFO, not persistent, and stamped with
 * AppInfo.getInstallationId().
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Preconditions;

import app.utils.AppInfo;
import t3.utils.connman.version.LicenseDate;

public class Notification {

    private final Messages result;
    private final String message;

    Notification(Messages result, String message) {
        Preconditions.checkNotNull(result);
        Preconditions.checkNotNull(message);

        this.result = result;
        this.message = message;
    }

    NotificationLevel level = NotificationLevel.INFO;
    LicenseDate licenseDate = AppInfo.getInstallationId();
    boolean persistent = false;

    public NotificationLevel getLevel() {
        return level;
    }

    public LicenseDate getLicenseDate() {
        return licenseDate;
    }

    public Messages getKey() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPersistent() {
        return persistent;
    }

}
