/*
 * Warns that a time-limited subscription license is about to end. showIfNeeded decides whether to
 * show the warning from the license and a threshold, "renewReminderDays", kept in the
 * "RenewReminder" preference store. If the user presses the first button, the matching renewal or
 * purchase page opens. If the user presses the second button, a lower threshold is stored, so the
 * next warning comes closer to the end date. When the end date is still far away, the threshold is
 * reset to 30.
 */
package t3.utils.gui.dialogs;

import java.time.Clock;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.License;
import t3.common.license.TimeLimitedLicense;
import t3.common.certificates.AccountLicense;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;

public class RenewalReminderDialog extends ButtonLabelMessageDialog {

    private boolean accepted;

    public RenewalReminderDialog(Shell parent, long daysLeft, TimeLimitedLicense license) {
        super(parent, "Renewal Reminder", null, buildMessage(daysLeft, license),
                MessageDialog.WARNING,
                new String[]{license.isProjectLicense() ? "Visit" : "Renew Now",
                             daysLeft <= 1 ? "I Understand" : "Remind Me Later"},
                0);
        // Only a title style is given, with no close style, so the user has to choose one of the
        // two buttons.
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
    }

    private static String buildMessage(long days, TimeLimitedLicense l) {
        if (!l.isProjectLicense()) {
            return "In " + describeRemaining(days) + " your subscription to DocuDesk will end.\n\n"
                   + "If you do not renew, you will no longer have access to DocuDesk.";
        } else {
            return "In " + describeRemaining(days) + " your Project License for DocuDesk will come to an end.\n\n"
                   + "If you would like to continue working with DocuDesk" +
                   ", please visit " + (l instanceof AccountLicense ? DocLinks.licenseSite : DocLinks.buyUrl) + " for all of our licensing options.";
        }
    }

    /**
     * Examples: 0 gives "less than 24h", 1 gives "1 day" and 5 gives "5 days".
     */
    private static String describeRemaining(long days) {
        if (days < 1) {
            return "less than 24h";
        } else if (days == 1) {
            return "1 day";
        } else {
            return days + " days";
        }
    }

    @Override
    public int open() {
        int result = super.open();
        // A return code of 0 means the first button, so only "Renew Now" or "Visit" counts as
        // accepted.
        accepted = result == 0;
        return result;
    }

    public boolean wasAccepted() {
        return accepted;
    }

    public static void showIfNeeded(Shell shell) {
        KeyValueStore store = PreferenceManager.getDefault().subStore("RenewReminder");
        License l = AppInfo.getLicenseHolder();
        if (l.getStatus().isActive() && l instanceof TimeLimitedLicense) {
            TimeLimitedLicense tll = (TimeLimitedLicense) l;
            // Non-subscription licenses and auto-renewing ones never get the reminder.
            if (!tll.isSubscription()) {
                return;
            }

            if (tll.isAutoRenewing()) {
                return;
            }

            long daysLeft = tll.daysRemaining(Clock.systemDefaultZone());
            // The warning window is 7 days for project licenses and 30 days for all others.
            int dp = tll.isProjectLicense() ? 7 : 30;

            if (daysLeft <= dp) {
                // Falls back to the window size when nothing is stored. Example, non-project
                // license: with 20 days left and no stored value, 20 <= 30, so the dialog shows.
                // Declining stores 14, so checks are skipped until 14 days are left.
                long notificationIntervalThreshold = store.getInt("renewReminderDays", dp);
                if (daysLeft <= notificationIntervalThreshold) {
                    RenewalReminderDialog dialog = new RenewalReminderDialog(shell, daysLeft, tll);
                    dialog.create();
                    dialog.open();

                    if (dialog.wasAccepted()) {
                        Program.launch(pickUrl(tll).asString());
                    } else {
                        int newReminder;
                        if (daysLeft <= 1) {
                            // At one day or less, -1 is stored. That is below any daysLeft of 0 or
                            // more, so later checks skip the dialog.
                            newReminder = -1;
                        } else if (daysLeft <= 7) {
                            newReminder = 1;
                        } else if (daysLeft <= 14) {
                            newReminder = 7;
                        } else {
                            newReminder = 14;
                        }
                        store.setInt("renewReminderDays", newReminder);
                        store.save();
                    }

                    dialog.close();
                }
            } else {
                // Being outside the window resets the threshold, so a renewed license starts its
                // reminders fresh next time.
                store.setInt("renewReminderDays", 30);
                store.save();
            }
        }
    }

    /**
     * The first match wins, in this order: account license, project license, core, pro, and
     * otherwise the ultimate startup renewal.
     */
    private static DocLinks pickUrl(TimeLimitedLicense l) {
        return l instanceof AccountLicense ? DocLinks.licenseRenewUrl
                                           : (l.isProjectLicense() ? DocLinks.buyProjectLicense
                                                                   : (l.isCore() ? DocLinks.renewBasicStartup
                                                                                 : (l.isPro() ? DocLinks.renewProStartup
                                                                                              : DocLinks.renewUltimateStartup)));
    }
}
