/*
 * Pushes a fixed set of sample license notifications through a sink so the banner texts can be
 * seen together. showAllNotifications first clears the persisted list of dismissed notifications
 * and saves the properties, then wraps the given sink in a DelegatingBannerListener and hands that
 * wrapper to each private helper in turn. Each helper builds its notifications through
 * NotificationFactory, using BannerData values or AbsolutePathsListener instances with chosen
 * flags to steer the factory's branches.
 */
package t3.eldanex.gui.banner;

import app.utils.Edition;
import t3.utils.connman.version.LicenseDate;
import app.utils.settings.AppProperties;

public class ItemContext {

    /**
     * Version shown by the two "after update" cases, whose text begins "Because you updated to
     * version" followed by this value's toString.
     */
    private static final LicenseDate LICENSE_DATE = LicenseDate.of(1, 2, 3);

    private static void showProTrialBoost(NotificationSink sink) {
        // Both numbers are 7, so boostDescription's priority < type test is false and the text
        // reads "7 days of free access" without "left".
        sink.show(NotificationFactory.licenseBoostedByTrial(BannerData.of(7, 7), Edition.PRO));
    }

    private static void showProTrialBoostAfterUpdate(NotificationSink sink) {
        sink.show(NotificationFactory.licenseBoostedByTrial(
                BannerData.ofSourced(7, 4, LICENSE_DATE), Edition.PRO));
    }

    private static void showCoreTrialBoost(NotificationSink sink) {
        sink.show(NotificationFactory.licenseBoostedByTrial(BannerData.of(7, 5), Edition.CORE));
    }

    private static void showCoreTrialBoostAfterUpdate(NotificationSink sink) {
        sink.show(NotificationFactory.licenseBoostedByTrial(
                BannerData.ofSourced(7, 7, LICENSE_DATE), Edition.CORE));
    }

    private static void showTrialEndingToday(NotificationSink sink) {
        sink.show(NotificationFactory.trialEndingToday(false));
    }

    /**
     * A non-subscription, non-project license takes the last branch of updatePeriodEnded: "Your
     * update period has now ended."
     */
    private static void showUpdatePeriodEnded(NotificationSink sink) {
        sink.show(NotificationFactory.updatePeriodEnded(new AbsolutePathsListener()
                .setSubscription(false)));
    }

    /**
     * The four day counts cover each branch of licenseExpiringSoon: 16 gives "in 2 weeks." (16 / 7
     * = 2), 5 gives "in 5 days.", 1 gives "tomorrow." and 0 gives "in less than 24 hours." at
     * ERROR level; with subscription off each also gets the update-period sentence and is
     * persistent.
     */
    private static void showLicenseExpiringSoon(NotificationSink sink) {
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setSubscription(false), 16));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setSubscription(false), 5));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setSubscription(false), 1));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setSubscription(false), 0));

        // Default instances are subscriptions, so these use "Your license will expire" and are not
        // marked persistent.
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener(), 16));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener(), 5));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener(), 1));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener(), 0));

        // Non-commercial licenses get an empty renewal text.
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setNonCommercial(true), 16));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setNonCommercial(true), 5));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setNonCommercial(true), 1));
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setNonCommercial(true), 0));

        // Evaluation is tested first in licenseRenewalText, so this case links the trial purchase
        // page.
        sink.show(NotificationFactory.licenseExpiringSoon(new AbsolutePathsListener()
                .setEvaluation(true), 0));
    }

    @Deprecated
    public static void showAllNotifications(NotificationSink sink) {
        AppProperties.getInstance().getDismissedNotifications().clear();
        AppProperties.getInstance().saveProperties();

        NotificationSink newSink = new DelegatingBannerListener(sink);
        showProTrialBoost(newSink);
        showProTrialBoostAfterUpdate(newSink);
        showCoreTrialBoost(newSink);
        showCoreTrialBoostAfterUpdate(newSink);
        showTrialEndingToday(newSink);
        showUpdatePeriodEnded(newSink);
        showLicenseExpiringSoon(newSink);
    }

}
