/*
 * Intercepts navigation in the Team Sharing browser for one URL prefix and turns it into the email
 * verification flow. Navigation to any other location goes ahead untouched.
 */
package t3.eldanex.gui.teamsharing;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;

import t3.common.certificates.UsageToken;
import t3.common.certificates.UsageTokenStore;
import t3.common.certificates.VerificationStatus;
import t3.common.importdialog.EmailVerificationDialog;
import app.notification.SharingApi;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;

/**
 * Listens to location changes in the Team Sharing tab's browser view.
 *
 * <p>Starts the verification of the user's email address if the URL indicates that the user clicked on the
 * corresponding link in the intro page.
 */
class VerifyEmailLocationListener extends LocationAdapter {
    final TeamSharingTab tab;

    VerifyEmailLocationListener(TeamSharingTab tab) {
        this.tab = tab;
    }

    @Override
    public void changing(LocationEvent event) {
        if (event.location.startsWith("three://teamsharing/verifyemail/")) {
            // Cancels the navigation, so the browser stays on the intro page and the click is
            // handled in code below.
            event.doit = false;
            // The checks run in order. Not being signed in shows an explanation; a missing usage
            // token ends silently; an already verified address shows a success notice. Only when
            // none of these apply is the verification dialog shown.
            if (!SharingApi.isAuthenticated()) {
                MessageDialogs.showInformation(tab.getShell(), "Team Sharing not available",
                        "Team Sharing is currently only available to users of account-based " +
                        "licenses. Please sign in to a Northwind Account which has a license associated " +
                        "with it.", false);
                return;
            }
            UsageTokenStore tokenStore = UsageTokenStore.getInstance();
            UsageToken usageToken = tokenStore.loadToken();
            if (usageToken == null) {
                return;
            } else if (usageToken.getEmailVerificationStatus() == VerificationStatus.VERIFIED) {
                NoticeManager.instance.showNotice(tab.getShell(), NoticeType.SUCCESS, "Your email address has already " +
                        "been verified. You can use all the features provided by Team Sharing.");
                return;
            }
            EmailVerificationDialog.showIfUnverified(tab.getShell(), "Team Sharing",
                    "use Team Sharing", "Team Sharing startup tab");
        }
    }
}
