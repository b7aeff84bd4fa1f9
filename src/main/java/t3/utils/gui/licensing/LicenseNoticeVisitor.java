/*
 * Turns each kind of License into a TargetTab for a LicenseStatusPanel, made of a title, body
 * text, an optional action button (DataViewPanel) and an optional notice (QueryPanel). Each visit
 * method chooses these from the license's expiry state and the days remaining, measured against
 * the replaceable clock. Account licenses also take the refresher's token state and the seat
 * status into account. Later checks in visit(AccountLicense) overwrite the action and notice set
 * by earlier ones. Reactivating a suspended trial changes the shared license cache and then runs
 * the callback given at construction. NoLicense and RoboLicense produce null, so callers get no
 * tab for them.
 */
package t3.utils.gui.licensing;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.swt.program.Program;

import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.certificates.AccountLicense;
import t3.common.certificates.LicenseRefreshInfo;
import t3.common.edition.FreeEdition;
import t3.common.license.dialog.OfflineLicenseDialog;
import t3.common.license.dialog.NoSeatDialog;
import t3.common.c.license.LegacyLicense;
import t3.common.license2.DaysLeftLicense;
import app.utils.AppInfo;
import app.utils.DocLinks;
import t3.utils.gui.icons.GuiIcon;

/**
 * A license visitor that produces the title, description, "action button" and notice which describe the
 * status of each type of license.
 */
class LicenseNoticeVisitor implements LicenseVisitor {
    /**
     * Run only by the Reactivate action of a suspended trial, after the license cache has been
     * changed.
     */
    private final Runnable refreshAction;
    /**
     * Gives "today" for every daysRemaining call; it defaults to the system zone, and a clock set
     * through setClock applies only to tabs built afterwards.
     */
    private Clock clock = Clock.systemDefaultZone();

    /**
     * Create a new visitor to convert a license into a {@link TargetTab} suitable for presentation in a Composite.
     *
     * @param refreshAction the callback to be run after a trial has been reactivated.
     */
    public LicenseNoticeVisitor(Runnable refreshAction) {
        this.refreshAction = refreshAction;
    }

    /**
     * Replaces the clock for later visit calls; tabs already built keep the day counts and notices
     * computed with the old clock.
     */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Builds the tab for a certificate license: the body shows the checksum and the expiry date,
     * worded as an end date for subscriptions and as an updates cutoff otherwise.
     */
    @Override
    public TargetTab visit(LegacyLicense legacyLicense) {
        String text = "License ID: " + legacyLicense.getChecksum() + "\n";
        // Project licenses warn within 7 days of expiry and others within 28; the same threshold
        // decides both whether the Renew button appears and whether a warning notice appears.
        final int renewalWarningThreshold = legacyLicense.isProjectLicense() ? 7 : 28;
        final int daysRemaining = legacyLicense.daysRemaining(clock);

        if (legacyLicense.isSubscription()) {
            text += "Expires on " + formatDate(legacyLicense.getValidUntil());
        } else {
            text += "Valid for all updates until " + formatDate(legacyLicense.getValidUntil());
        }

        // Only bother with the button if the user needs to renew
        DataViewPanel action;
        // Example: a non-project license with 30 days left exceeds 28, so there is no button; with
        // 28 days left the button appears, and negative days mean it has already expired.
        if (daysRemaining > renewalWarningThreshold) {
            action = null;
        } else {
            String purchaseLink;

            // Expired licenses get the startup renewal links and still-valid ones the ordinary
            // renewal links; in both branches project licenses are checked first, then isCore,
            // then isPro, and anything else gets the Ultimate link.
            if (daysRemaining < 0) {
                if (legacyLicense.isProjectLicense()) {
                    purchaseLink = DocLinks.salesExpiredLicense.asString();
                } else if (legacyLicense.isCore()) {
                    purchaseLink = DocLinks.renewBasicStartup.asString();
                } else if (legacyLicense.isPro()) {
                    purchaseLink = DocLinks.renewProStartup.asString();
                } else {
                    purchaseLink = DocLinks.renewUltimateStartup.asString();
                }
            } else {
                if (legacyLicense.isProjectLicense()) {
                    purchaseLink = DocLinks.salesLicenseRenewals.asString();
                } else if (legacyLicense.isCore()) {
                    purchaseLink = DocLinks.renewBasic.asString();
                } else if (legacyLicense.isPro()) {
                    purchaseLink = DocLinks.renewPro.asString();
                } else {
                    purchaseLink = DocLinks.renewUltimate.asString();
                }
            }

            // purchaseLink is assigned on every branch, so the lambda can capture it; the page
            // opens only when the button is clicked.
            action = new DataViewPanel("Renew", GuiIcon.Renew,
                    composite -> Program.launch(purchaseLink)
            );
        }

        // Only bother with the notice if the user needs to renew
        QueryPanel notice = null;
        // A negative count gives an ERROR notice; 0 up to the threshold gives a WARNING, worded
        // "today" for 0 and, for example, "in 5 days" for 5.
        if (daysRemaining < 0) {
            notice = new QueryPanel("Your Studio 3T license has expired. To renew, click the button above.",
                    Severity.ERROR);
        } else if (daysRemaining <= renewalWarningThreshold) {
            notice = new QueryPanel("Your Studio 3T license will expire "
                    + (daysRemaining == 0 ? "today" : "in " + daysRemaining + " days")
                    + ". To renew, click the button above.",
                    Severity.WARNING);
        }

        // Certificate licenses are always marked active, so their text is never greyed, even after
        // expiry.
        return new TargetTab(legacyLicense.getDisplayName(), text, action, true, notice);
    }

    /**
     * Builds the tab for an account license; the expiry line is added only when the license does
     * not renew automatically.
     */
    @Override
    public TargetTab visit(AccountLicense accountLicense) {
        String text = "License ID: " + accountLicense.getLicenseId();
        if (!accountLicense.isAutoRenewing()) {
            text += "\nExpires on " + formatDate(accountLicense.getValidUntil());
        }
        final int renewalWarningThreshold = accountLicense.isProjectLicense() ? 7 : 28;
        final int daysRemaining = accountLicense.daysRemaining(clock);

        DataViewPanel action = null;
        QueryPanel notice = null;

        // Determine if there's an issue with the license server connection state or recent attempts.
        LicenseRefreshInfo refreshInfo = LicenseRegistry.getServerLicenseCache().getRefreshInfo();
        // Token state comes from the shared LicenseRefresher; a negative time left means the usage
        // token has already expired, otherwise it is about to.
        if (refreshInfo.shouldWarnUser()) {
            String message;
            if (refreshInfo.getTimeLeft().isNegative()) {
                message = "Usage token has expired";
            } else {
                message = "Usage token will expire soon";
            }

            int refreshFailCount = refreshInfo.getFailureCount();
            // Failures add detail: for example, 2 failures add one line, while 4 (more than 3)
            // also add the advice to log out and log in again.
            if (refreshFailCount > 0) {
                message += "\nRefresh of the license list failed (this occurred " + refreshFailCount + " times)";
                if (refreshFailCount > 3) {
                    message += "\nThere are recurring problems with authentication.\n" +
                            "Please log out of your account and log in again.";
                }
            }

            // message is reassigned above, so it is copied into a variable that is never
            // reassigned, which is what a Java lambda needs in order to capture it.
            String fMsg = message;
            // This explanation button has no icon and opens a dialog repeating the same message
            // shown in the notice.
            action = new DataViewPanel("Why am I seeing this message?", null,
                    composite -> new OfflineLicenseDialog(composite.getShell(), fMsg).open());

            notice = new QueryPanel(message, Severity.WARNING);
        }

        // Only bother with the button and/or notice if the user needs to renew
        if (daysRemaining <= renewalWarningThreshold && !accountLicense.isAutoRenewing()) {
            // When renewal applies, it replaces the token-warning button and notice set above;
            // auto-renewing licenses skip this block however few days are left.
            action = new DataViewPanel("Renew", GuiIcon.Renew,
                    composite -> Program.launch(DocLinks.licenseRenewUrl.asString())
            );

            if (daysRemaining < 0) {
                notice = new QueryPanel("Your Studio 3T license has expired. To renew, click the button above.",
                        Severity.ERROR);
            } else {
                notice = new QueryPanel("Your Studio 3T license will expire "
                        + (daysRemaining == 0 ? "today" : "in " + daysRemaining + " days")
                        + ". To renew, click the button above.",
                        Severity.WARNING);
            }
        }

        // Runs after the renewal check, so an over-limit status replaces whatever action and
        // notice were chosen before.
        if (accountLicense.getStatus().isOverLimit()) {
            // If the license is being used on too many computers, display the following notice instead.
            String notice2 = "Your license is being used on too many computers. Please click the button above to " +
                    "contact our support team to resolve this issue.";
            action = new DataViewPanel("Contact support", GuiIcon.Renew, composite -> Program.launch(
                    DocLinks.helpMenuTechnicalSupport
                            .withSource("license-manager")
                            .withMedium("dialog")
                            .withCampaign("license-usage-over-limit")
                            .asString()));
            notice = new QueryPanel(notice2, Severity.WARNING);
        }

        // Checked last, so a missing seat wins over the over-limit, renewal and token states.
        if (accountLicense.getStatus().isSeatMissing()) {
            // If no seat is assigned to the user, display the following notice instead.
            String notice2 = "You have no seat assigned. Until a seat has been assigned to you, you still have " +
                    "access to the Free edition of Studio 3T.";
            action = new DataViewPanel("Contact support", GuiIcon.Renew, composite -> {
                // The dialog uses the clicking panel's shell, and the email is read from the
                // account details when the button is clicked, not when the tab is built.
                NoSeatDialog dialog = new NoSeatDialog(composite.getShell(), "You have no seat assigned");
                dialog.setSeatHolder(
                        LicenseRegistry.getAccountDetails().getEmail()
                );

                dialog.open();
            });

            notice = new QueryPanel(notice2, Severity.WARNING);
        }

        // Account licenses are always marked active.
        return new TargetTab(accountLicense.getDisplayName(), text, action, true, notice);
    }

    /**
     * Builds the tab for a trial; expired, suspended and running trials each get their own text,
     * and only a suspended trial gets a button.
     */
    @Override
    public TargetTab visit(DaysLeftLicense trialLicense) {
        // Read once for the fallback edition name in the running-trial text; hasCommercialEdition
        // reads the current license again on its own.
        final License currentLicense = AppInfo.getCurrentLicense();
        String name = trialLicense.getDisplayName();
        DataViewPanel action = null;
        String text;

        // If a trial has ended, indicate as such
        if (trialLicense.isExpired()) {
            // The expiry date is optional here: when it is null, the sentence ends without a date.
            text = "Your " + trialLicense.getDisplayName() + " has ended" +
                    (trialLicense.getExpiryDate() == null
                            ? "."
                            : " on " + formatDate(trialLicense.getExpiryDate()) + "."
                    );
        }

        // If a trial has been deactivated, offer a reactivation option
        else if (trialLicense.isSuspended()) {
            // Calls setEnterpriseEnabled(false) on the shared LicenseManager2, then runs the
            // refresh callback so the caller can rebuild what it shows.
            action = new DataViewPanel("Reactivate", GuiIcon.Reactivate,
                    composite -> {
                        LicenseRegistry.getLicenseCache().setEnterpriseEnabled(false);
                        refreshAction.run();
                    }
            );
            text = "Your Studio 3T Full Product Trial was deactivated. Until "
                    + formatDate(trialLicense.getExpiryDate()) + " you can reactivate it at any time. ";
        }

        // Otherwise, display the typical message
        else {
            // Only a running trial gets a title suffix: "(Extended)" when purchased and "(Active)"
            // otherwise.
            if (trialLicense.isPurchased()) {
                name += " (Extended)";
            } else {
                name += " (Active)";
            }

            final String baseMessage = "Your free trial of Studio 3T will be available until "
                    + formatDate(trialLicense.getExpiryDate());

            text = baseMessage + ". ";
            // With a commercial edition, the text names the edition the app will switch to and
            // links to buying more seats; otherwise it links to buying a license. Both are HTML
            // anchors carrying the same tracking parameters and are shown in an SWT Link.
            if (hasCommercialEdition()) {
                text += "At the end of this period, Studio 3T will automatically switch to "
                        + currentLicense.getMostValuableEdition().displayString() + ". You can "
                        + DocLinks.buyRegularLicense
                        .withSource("license-manager")
                        .withMedium("button")
                        .withContent("inapp")
                        .withCampaign("licensing-options")
                        .htmlAnchor("purchase additional seats") + " in the License Manager.";
            } else {
                text += "To purchase one or more of our commercial editions, "
                        + DocLinks.buyGetLicense
                        .withSource("license-manager")
                        .withMedium("button")
                        .withContent("inapp")
                        .withCampaign("licensing-options")
                        .htmlAnchor("click here") + ".";
            }
        }

        // The tab is active only while the trial is neither expired nor suspended, and the panel
        // greys out inactive tabs; trial tabs never carry a notice.
        return new TargetTab(name, text, action, !trialLicense.isSuspended() && !trialLicense.isExpired(), null);
    }

    /**
     * Free edition tab: fixed text with links to the comparison page and to support, plus a
     * Purchase button that opens the license purchase page.
     */
    @Override
    public TargetTab visit(FreeEdition freeEdition) {
        DocLinks genericSupportDialogLink = DocLinks.helpMenuTechnicalSupport
                .withSource("license-manager")
                .withMedium("dialog");

        String text = "Studio 3T Professional and Ultimate editions are loaded with powerful tools and features that " +
                "help you get more done and save time. To find out more, "
                + DocLinks.compareUrl
                .withSource("freemylicense")
                .withMedium("button")
                .withContent("inapp")
                .htmlAnchor("check out our product comparison page") + ".\n\nIf you believe your organization has " +
                "purchased " +
                "licensing for you, but you have not received an invitation, " +
                "please contact your license admin to request access. " +
                "For any further issues, don't hesitate to " + genericSupportDialogLink
                .htmlAnchor("contact our customer support team") + ".";
        return new TargetTab("No license", text,
                new DataViewPanel("Purchase a license", GuiIcon.Purchase,
                        composite -> Program.launch(DocLinks.buyGetLicense.asString())), true, null);
    }

    /**
     * Produces no tab for this license type; the caller receives null.
     */
    @Override
    public TargetTab visit(NoLicense noLicense) {
        return null;
    }

    /**
     * Like NoLicense, produces no tab and returns null.
     */
    @Override
    public TargetTab visit(RoboLicense roboLicense) {
        return null;
    }

    /**
     * Uses the FULL localized style fixed to English whatever the user's locale, so the date reads
     * in the same language as the surrounding text.
     */
    private static String formatDate(LocalDate date) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
                .withLocale(Locale.ENGLISH).format(date);
    }

    /**
     * True when the current license answers yes to any of isCore, isPro, isEnterprise or
     * isProfessional.
     */
    private boolean hasCommercialEdition() {
        final License currentLicense = AppInfo.getCurrentLicense();
        return currentLicense.isCore() || currentLicense.isPro()
                || currentLicense.isEnterprise() || currentLicense.isProfessional();
    }
}
