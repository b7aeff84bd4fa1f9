/*
 * Handles clicks on links inside a banner message. Links with the studio3t-action scheme run an
 * in-app action named by the URI host and then notify each of the banner's listeners with that
 * host; any other link is logged to telemetry, opened with the system launcher, and the current
 * notification dismissed. Exceptions, including a malformed URI from URI.create, are logged and
 * not rethrown.
 */
package t3.eldanex.gui.banner;

import java.net.URI;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.license.License;
import t3.common.importdialog.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.telemetry.TelemetryLogger;

class QueryPanel extends SelectionAdapter {

    /**
     * When true, action hosts not matched by the switch leave the notification open; when false
     * they dismiss it.
     */
    final boolean keepOpen;
    final NotificationBanner banner;

    QueryPanel(NotificationBanner banner, boolean keepOpen) {
        this.banner = banner;
        this.keepOpen = keepOpen;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            URI uri = URI.create(e.text);
            String scheme = uri.getScheme();

            if ("studio3t-action".equals(scheme)) {
                switch (uri.getHost()) {
                case "openLicenseManager":
                    DialogLauncher.showPreferences(banner.getShell(), SettingsCategory2.PROFILE_AND_LICENSE);
                    break;

                case "openSqlConnectionManager":
                    AppWindow.getInstance().getConnectionManager().openSqlConnectionManager();
                    break;

                case "verifyEmailAddress":
                    boolean emailVerified = EmailVerificationDialog.showIfUnverified(banner.getShell(), "Team Sharing", "use Team Sharing", "Notification bar");

                    // The banner is dismissed only after the dialog reports a verified address, so
                    // a cancelled verification keeps the prompt visible.
                    if (emailVerified) {
                        banner.dismissCurrent(true);
                    }
                    break;

                case "launchSurveyWebpage":
                    AccountDetails registeredAccount = LicenseRegistry.getAccountDetails();
                    License license = AppInfo.getLicense();

                    // The survey page receives the account email, or NA when no account is
                    // registered, and "Trial" or the most valuable edition's display name as
                    // fragment parameters.
                    Program.launch("https://survey.vendor.example/to/FORM_ID"
                            + "#email=" + (registeredAccount != null ? registeredAccount.getEmail() : "NA")
                            + "&edition=" + (license.isTrialOnly() ? "Trial" : license.getMostValuableEdition().displayString()));
                    break;


                default:
                    if (!keepOpen) {
                        banner.dismissCurrent(true);
                    }
                    break;
                }

                // Listeners are notified for every action host, including ones the switch does not
                // know, and only after the switch has run.
                banner.listeners.forEach(c -> c.accept(uri.getHost()));

            } else {
                TelemetryLogger.INSTANCE.logInAppBannerLinkClicked(banner.peekCurrent().getKey().toString(), e.text);
                Program.launch(e.text);
                banner.dismissCurrent(true);
            }

        } catch (Exception ex) {
            Logger.error(ex, "Unable to execute link message.");
        }
    }
}
