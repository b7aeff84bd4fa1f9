/*
 * Builds banner notifications: each public method composes a message, often HTML with anchors, and
 * passes it with a Messages key to BannerBuilder, optionally marking it persistent or setting a
 * level. License notices share licenseRenewalText, which picks a purchase link from the license's
 * flags, and licenseBoostedByTrial delegates its wording to boostDescription and formatDays.
 * taskSchedulingPromotion is the only method that can return null.
 */
package t3.eldanex.gui.banner;

import t3.common.license.License;
import t3.common.license.TimeLimitedLicense;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.Edition;
import app.utils.TextUtils2;

public class NotificationFactory {

    public static Notification appEditionUpdates() {
        String msg = AppInfo.getName()
                + " is changing to better support your MongoDB needs. Free becomes Community Edition, and Basic merges with Pro. "
                + "<a href=\"https://www.vendor.example/blog/the-way-you-use-mongodb-is-changing-and-so-are-we/\">Learn more</a>.";

        return new BannerBuilder(Messages.APP_EDITION_UPDATES, msg)
                .setPersistent()
                .setAction(NotificationLevel.INFO)
                .build();
    }

    /**
     * Both byte counts go through TextUtils2.formatBytes and appear as "used of max" in brackets;
     * the banner is raised at WARNING level.
     */
    public static Notification memoryWarning(long usedMemory, long maxMemory) {
        String memoryUsage = ""
                + TextUtils2.formatBytes(usedMemory)
                + " of " + TextUtils2.formatBytes(maxMemory);

        String msg = ""
                + AppInfo.getName() + " is running out of available memory (" + memoryUsage + "). "
                + "Please consider closing tabs or to cancel running operations. "
                + "You may also try to " + DocLinks.increaseHeapSize.htmlAnchor("increase the maximum amount of memory")
                + " that will be available to " + AppInfo.getName() + ".";

        return new BannerBuilder(Messages.CRITICAL_MEMORY_USAGE, msg)
                .setAction(NotificationLevel.WARNING)
                .build();
    }

    /**
     * The Edition value chooses both the displayed edition name and, in boostDescription, which
     * higher editions the trial unlocks.
     */
    public static Notification licenseBoostedByTrial(BannerData data, Edition edition) {
        String prefix = "You are running Orbit Desk " + edition.displayString() + ". ";
        String message = prefix + boostDescription(data, edition);
        return new BannerBuilder(Messages.LICENSE_BOOSTED_BY_TRIAL, message).setPersistent().build();
    }

    private static String boostDescription(BannerData data, Edition edition) {

        String message = "";

        // With a source version the sentence explains the extra days as coming from the update;
        // otherwise it starts with a plain "You".
        if (data.hasSource) {
            message += "Because you updated to version " + data.source.toString() + ", you ";
        } else {
            message += "You ";
        }

        message += "also have ";

        // "left" is added only when priority is below type: for priority 3 and type 7 the text
        // reads "3 days left of free access", for 7 and 7 just "7 days of free access".
        if (data.priority < data.type) {
            message += formatDays(data.priority) + " left ";
        } else {
            message += formatDays(data.priority) + " ";
        }

        message += "of free access to explore the premium features of ";

        if (edition == Edition.CORE) {
            message += "Pro and Ultimate editions.";
        } else {
            message += "the Ultimate edition.";
        }

        return message;
    }

    /**
     * Zero and negative counts read "less than one day", 1 reads "one day", and any other positive
     * count such as 5 reads "5 days".
     */
    private static String formatDays(int days) {
        if (days == 1) {
            return "one day";
        } else if (days > 0) {
            return days + " days";
        } else {
            return "less than one day";
        }
    }

    public static Notification trialEndingToday(boolean newApiSupported) {
        String msg = "Your full access free trial will expire in less than 24 hours.";
        // The flag chooses between the current license-setup help link and the legacy how-to link;
        // both use the same anchor text.
        msg += " " + (newApiSupported ? DocLinks.licenseSetupHelp.htmlAnchor("How to get a license?") : DocLinks.LICENSE_HOWTO_LEGACY_LINK.htmlAnchor("How to get a license?"));

        return new BannerBuilder(Messages.TRIAL_ENDING_TODAY, msg)
                .setAction(NotificationLevel.ERROR).build();
    }

    public static Notification updatePeriodEnded(TimeLimitedLicense license) {
        // Project licenses are checked before subscription, so a license with both flags reads
        // "Your Project License has now ended."
        String msg = license.isProjectLicense()
                ? "Your Project License has now ended."
                : license.isSubscription()
                        ? "Your license has now expired."
                        : "Your update period has now ended.";

        msg += " " + licenseRenewalText(license);

        return new BannerBuilder(Messages.UPDATE_PERIOD_ENDED, msg)
                .setAction(NotificationLevel.ERROR).build();
    }

    public static Notification licenseExpiringSoon(TimeLimitedLicense license, int days) {
        String msg = "";
        boolean daysIsLow = false;

        // Project wording is reachable only for subscription licenses; a non-subscription project
        // license gets the update-period sentence here.
        if (license.isSubscription()) {
            msg += license.isProjectLicense()
                    ? "Your Project License will come to an end "
                    : "Your license will expire ";
        } else {
            msg += "Your update period will end ";
        }

        // Below 1 day, negatives included, is the only ERROR case; 1 reads "tomorrow", 2 to 13
        // show days, and 14 or more show whole weeks by integer division, so 20 days reads "in 2
        // weeks."
        if (days < 1) {
            msg += "in less than 24 hours.";
            daysIsLow = true;
        } else if (days < 2) {
            msg += "tomorrow.";
        } else if (days < 14) {
            msg += "in " + days + " days.";
        } else {
            msg += "in " + days / 7 + " weeks.";
        }

        // Non-subscription licenses get an extra sentence about losing updates and, further down,
        // are marked persistent.
        if (!license.isSubscription()) {
            msg += " You will not be able to benefit from further software updates after your update period has ended.";
        }

        msg += " " + licenseRenewalText(license);

        BannerBuilder builder = new BannerBuilder(Messages.REGISTERED_LICENSE_EXPIRING_SOON, msg)
                .setAction(daysIsLow ? NotificationLevel.ERROR : NotificationLevel.INFO);

        if (!license.isSubscription()) {
            builder.setPersistent();
        }

        return builder.build();
    }

    /**
     * Non-commercial licenses get an empty string and so no purchase link. Otherwise the first
     * matching flag in the order evaluation, project, core, pro, enterprise picks the page, with
     * buyUrl as fallback, and project licenses get the pricing sentence instead of the renewal
     * one.
     */
    private static String licenseRenewalText(TimeLimitedLicense license) {
        if (license.isNonCommercial()) {
            return "";
        }

        DocLinks page;
        if (license.isEvaluation()) {
            page = DocLinks.buyTrialBanner;
        } else if (license.isProjectLicense()) {
            page = DocLinks.buyProjectBanner;
        } else if (license.isCore()) {
            page = DocLinks.buyBasicPro;
        } else if (license.isPro()) {
            page = DocLinks.buyProFeature;
        } else if (license.isEnterprise()) {
            page = DocLinks.buyEnterpriseInstall;
        } else {
            page = DocLinks.buyUrl;
        }

        String msg = "Please visit " + page.asString();
        msg += license.isProjectLicense()
                ? " to see pricing for our annual licenses or for another 90-day Project License."
                : " to renew your license.";

        return msg;
    }

    public static Notification updateDownloading() {
        return new BannerBuilder(Messages.UPDATE_BACKGROUND_DOWNLOAD,
                "The update is now downloading in the background. You will receive a notification when the download completes.")
                .build();
    }

    public static Notification updateAlreadyDownloading() {
        return new BannerBuilder(Messages.UPDATE_ALREADY_DOWNLOADING,
                "A new update is already downloading in the background. You will receive a notification when the download completes.")
                .build();
    }

    /**
     * Edition checks run core, pro, enterprise; a license matching none yields null rather than a
     * notification, so callers must check the result.
     */
    public static Notification taskSchedulingPromotion(License license) {
        String message = null;

        if (license.isCore()) {
            message = "NEW: Task Scheduler is now available with your Basic license. Schedule your first import or export by clicking on \"Tasks\" in the toolbar.";
        } else if (license.isPro()) {
            message = "NEW: Task Scheduler is now available with your Pro license. Schedule your first import, export or data comparison by clicking on \"Tasks\" in the toolbar.";
        } else if (license.isEnterprise()) {
            message = "Don’t forget - you can always schedule imports, exports, SQL migrations, Reschema and data masking jobs, and more by clicking on \"Tasks\" in the toolbar.";
        }

        if (message != null) {
            return new BannerBuilder(Messages.TASK_SCHEDULING_PROMOTION, message)
                    .setPersistent()
                    .build();
        } else {
            return null;
        }
    }

    public static Notification summerSurveyPromotion() {
        // The anchor is an in-app action link that QueryPanel handles in its launchSurveyWebpage
        // case by building and opening the survey address itself.
        String message = "<a href=\"studio3t-action://launchSurveyWebpage\">Take our Orbit Desk Customer Survey</a> "
                + "for a chance to win Bose QuietComfort Ultra Earbuds. "
                + "It should take less than five minutes, and your feedback would help us improve your Orbit Desk experience. "
                + "Thank you very much in advance – and best of luck!";

        return new BannerBuilder(Messages.SUMMER_SURVEY_PROMOTION_2025, message)
                .setPersistent()
                .build();
    }

    public static Notification oracleChange() {
        // The openSqlConnectionManager action link is handled in QueryPanel, which opens the SQL
        // connection manager.
        String message = "Oracle connections have changed in Orbit Desk 2023.4. Please verify the Oracle version in <a href=\"studio3t-action://openSqlConnectionManager\">SQL Connections</a>.";
        return new BannerBuilder(Messages.ORACLE_CHANGE, message)
                .setPersistent()
                .setAction(NotificationLevel.WARNING)
                .build();
    }

    public static Notification teamSharingVerification() {
        // The verifyEmailAddress action link runs the email verification dialog in QueryPanel,
        // which dismisses this banner once the address is verified.
        String message = "In order to use Team Sharing, you have to verify your email address. "
                + "<a href=\"studio3t-action://verifyEmailAddress\">Click here</a> to verify your email address now.";

        return new BannerBuilder(Messages.TEAM_SHARING_EMAIL_VERIFICATION, message)
                .setPersistent()
                .setAction(NotificationLevel.INFO)
                .build();
    }
}
