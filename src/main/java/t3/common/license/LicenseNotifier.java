/*
 * Turns the enterprise license, the active license and the refresh info into banner notifications.
 * populateNotifications builds the list, dismisses each of a fixed set of message keys absent from
 * it, and then shows everything collected. What is collected depends on whether the active license
 * is none, active or something else; a network warning is appended whenever the refresh info asks
 * to warn the user.
 */
package t3.common.license;

import com.google.common.base.Preconditions;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.certificates.AccountLicense;
import t3.common.certificates.LicenseRefreshInfo;
import t3.common.license2.DaysLeftLicense;
import t3.eldanex.gui.banner.BannerBuilder;
import t3.eldanex.gui.banner.BannerData;
import t3.eldanex.gui.banner.NotificationFactory;
import t3.eldanex.gui.banner.Messages;
import t3.eldanex.gui.banner.Notification;
import t3.eldanex.gui.banner.NotificationLevel;
import t3.eldanex.gui.banner.NotificationSink;
import app.utils.Edition;

public class LicenseNotifier {

    private final License enterpriseLicense;
    private final License activeLicense;

    /**
     * Unlike the two licenses, this is not null-checked, yet buildNetworkWarning calls it on every
     * collection.
     */
    private final LicenseRefreshInfo settings;

    public LicenseNotifier(License enterprise, License active, LicenseRefreshInfo info) {
        Preconditions.checkNotNull(enterprise);
        Preconditions.checkNotNull(active);

        enterpriseLicense = enterprise;
        settings = info;
        activeLicense = active;
    }

    public void populateNotifications(NotificationSink ns) {
        // Only these six keys are dismissed, and dismissal runs before showing, so banners from an
        // earlier call whose condition no longer holds are removed.
        var enterpriseMessages = List.of(
            Messages.REGISTERED_LICENSE_EXPIRING_SOON,
            Messages.TRIAL_ENDING_TODAY,
            Messages.LICENSE_BOOSTED_BY_TRIAL,
            Messages.TRIAL_ENDING_SOON,
            Messages.UPDATE_PERIOD_ENDED,
            Messages.USAGE_TOKEN_NEEDS_REFRESH_SOON
        );

        List<Notification> messages = collectNotifications();

        for (Messages msg : enterpriseMessages) {
            boolean noMessage = messages.stream().noneMatch(message -> message.getKey() == msg);
            if (noMessage) {
                ns.dismiss(msg);
            }
        }

        for (Notification notification : messages) {
            ns.show(notification);
        }
    }

    /**
     * @return the notifications that apply to the current licenses
     */
    private List<Notification> collectNotifications() {
        List<Notification> notifications = new ArrayList<>();

        // Passed on to the trial-ending banner so its text can reflect where the active license
        // came from.
        boolean fromAccount = activeLicense instanceof AccountLicense;

        // The none branch and the final inactive branch do the same thing: only a trial-only
        // enterprise license produces trial notifications.
        if (activeLicense.isNone()) {
            if (enterpriseLicense.isTrialOnly()) {
                notifications.addAll(trialNotifications((DaysLeftLicense) enterpriseLicense, fromAccount));
            }
        }
        else if (activeLicense.getStatus().isActive()) {
            if (enterpriseLicense.isTrialOnly()) {
                DaysLeftLicense trialLicense = (DaysLeftLicense) enterpriseLicense;
                notifications.addAll(purchaseNotifications(trialLicense, activeLicense));
            }
            else {
                notifications.addAll(getLicenseNotifications(activeLicense));
            }
        }
        else {
            if (enterpriseLicense.isTrialOnly()) {
                notifications.addAll(trialNotifications((DaysLeftLicense) enterpriseLicense, fromAccount));
            }
        }

        notifications.addAll(buildNetworkWarning());
        return notifications;
    }

    private List<Notification> buildNetworkWarning() {
        if (settings.shouldWarnUser()) {
            // Integer division truncates, so 5400 seconds gives 1 hour and anything under 3600
            // seconds gives 0, which selects the text ending in now.
            long hours = settings.getTimeLeft().getSeconds() / 3600;

            String timeMessage = hours > 0
                ? "within the next " + hours + " hours."
                : "now.";

            String desc = "Lumen Desk has been unable to verify the status of your license. This is most likely due to network issues." +
                " To continue using Lumen Desk, please address this " + timeMessage +
                " <a href=\"lumendesk-action://openLicenseManager\">Manage My License</a>";

            // The banner is raised at ERROR level.
            return List.of(new BannerBuilder(Messages.USAGE_TOKEN_NEEDS_REFRESH_SOON, desc)
                .setAction(NotificationLevel.ERROR)
                .build());
        }

        return Collections.emptyList();
    }

    private List<Notification> getLicenseNotifications(License ai) {
        if (ai instanceof TimeLimitedLicense) {
            return expiryNotifications((TimeLimitedLicense) ai);
        }
        return Collections.emptyList();
    }

    /**
     * Inactive or auto-renewing licenses produce nothing.
     */
    private List<Notification> expiryNotifications(TimeLimitedLicense license) {
        if (!license.getStatus().isActive()) {
            return Collections.emptyList();
        }

        if (license.isAutoRenewing()) {
            return Collections.emptyList();
        }

        int days = license.daysRemaining(Clock.systemDefaultZone());
        // Project licenses warn within 7 days and others within 28, so 10 days left warns only for
        // a non-project license.
        int expiringSoonThreshold = license.isProjectLicense() ? 7 : 28;

        // Days from -1 to -29 give the update-period-ended banner. At -30 or below the first test
        // fails but days is still at most the threshold, so -45 produces an expiring-soon banner
        // with -45 days.
        if (days < 0 && days > -30) {
            return List.of(NotificationFactory.updatePeriodEnded(license));
        }
        if (days <= expiringSoonThreshold) {
            return List.of(NotificationFactory.licenseExpiringSoon(license, days));
        }
        return Collections.emptyList();
    }

    private List<Notification> purchaseNotifications(DaysLeftLicense trialLicense, License ai) {
        // An active license that already includes ENTERPRISE suppresses every purchase
        // notification, whatever the trial's state.
        if (ai.getEditions().contains(Edition.ENTERPRISE)) {
            return Collections.emptyList();
        }

        List<Notification> ret = new ArrayList<>();
        if (ai instanceof TimeLimitedLicense) {
            ret.addAll(expiryNotifications((TimeLimitedLicense) ai));
        }

        return ret;
    }

    private List<Notification> trialNotifications(DaysLeftLicense license, boolean fromAccount) {
        // Purchased trials are silent, and only zero or negative days remaining produce a banner;
        // a trial with days left yields nothing.
        if (license.isPurchased()) {
            return Collections.emptyList();
        }

        if (license.getDaysRemaining() <= 0) {
            return List.of(NotificationFactory.trialEndingToday(fromAccount));
        }

        return Collections.emptyList();
    }

    private BannerData buildBanner(DaysLeftLicense tl) {
        // The sourced variant is used only when the trial has a parent license.
        return tl.getParentLicense() != null
            ? BannerData.ofSourced(tl.getTrialLength(), tl.getDaysRemaining(), tl.getParentLicense())
            : BannerData.of(tl.getTrialLength(), tl.getDaysRemaining());
    }

}
