/*
 * Asks the user to confirm their email address before a feature can be used, and offers to resend
 * the verification email or contact support. showIfUnverified is the entry point: it syncs the
 * stored usage token with the server through checkVerification, opens the dialog only if the token
 * is still unverified, then reloads the token to report success. A static counter, timer and
 * cooldown task are shared by all instances, so a 60-second resend cooldown keeps counting across
 * dialogs, while each dialog adds its own CountdownTask for its link label. Building the area also
 * resumes any cooldown, may request an email and schedules an AutoCloseTask.
 */
package t3.common.importdialog;

import static t3.common.certificates.VerificationStatus.NEEDS_REVERIFICATION;
import static t3.common.certificates.VerificationStatus.VERIFIED;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.licensing.client.LicenseApiClient;
import t3.common.licensing.client.NotLoggedInException;
import t3.common.licensing.client.VerificationResponse;
import t3.common.certificates.LicenseRefresher;
import t3.common.certificates.UsageToken;
import t3.common.certificates.UsageTokenStore;
import t3.common.certificates.VerificationStatus;
import app.eldanex.gui.AppWindow;
import app.utils.Platform2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import app.utils.gui.FontManager;
import app.utils.gui.FontKeys;
import app.utils.gui.FormLayouts;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import app.utils.gui.AnimatedImageCanvas;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.support.SupportUrlBuilder;
import t3.utils.telemetry.TelemetryLogger;

public class EmailVerificationDialog extends BaseDialog {

    /**
     * Serves both the resend link and the email request made when the dialog area is built.
     */
    final LicenseApiClient client = new LicenseApiClient();
    /**
     * Seconds left before another resend is allowed. It is static so the cooldown outlives a
     * closed dialog, and the next dialog resumes it when the value is above zero.
     */
    final static AtomicInteger secondsRemaining = new AtomicInteger();
    /**
     * A daemon thread, so pending cooldown or auto-close tasks don't keep the JVM from exiting;
     * every dialog shares it.
     */
    private final static Timer timer = new Timer(true /*isDaemon*/);
    private final VerificationStatus status;
    private AnimatedImageCanvas spinner;
    private final String email;
    /**
     * CountdownTask reads this from the timer thread to find the widget it updates; the link's
     * parent's parent is the dialog's main grid.
     */
    Link resendLink;
    /**
     * Only ensureCooldownTimer sets this, and only when it is null. CooldownTask clears it when
     * the count runs out.
     */
    static TimerTask cooldownTask;
    /**
     * Cancelled in close so a pending auto-close doesn't run after the dialog is gone.
     */
    private TimerTask autoCloseTask;
    private final String featureName;

    public EmailVerificationDialog(Shell parentShell, VerificationStatus verificationStatus, String subtitle, String featureName) {
        super(parentShell, null, false);
        setTitle(subtitle);
        this.featureName = featureName;
        this.status = verificationStatus;

        // Without account details the message shows the placeholder "[unknown]" instead of an
        // address.
        final AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
        this.email = accountDetails == null ? "[unknown]" : accountDetails.getEmail();
    }

    /**
     * With no stored token nothing happens. With an unverified token the server is asked, and if
     * it now reports VERIFIED the license is reinstalled and the main window reloaded. An install
     * failure is only logged at debug level and still leads to the reload; login and IO errors are
     * logged and swallowed, so the caller continues with whatever token is stored.
     */
    public static void checkVerification() {
        UsageToken usageToken = UsageTokenStore.getInstance().loadToken();
        if (usageToken == null) {
            return;
        }
        if (usageToken.getEmailVerificationStatus() != VERIFIED) {
            try {
                VerificationResponse msg = new LicenseApiClient().getEmailVerificationStatus();
                if (msg != null && msg.getStatus() == VERIFIED) {
                    try {
                        LicenseRefresher.getInstance().installLicense();
                    } catch (Exception e1) {
                        Logger.debug(e1);
                    }
                    SwtUtils.syncExecOnDisplay(AppWindow.getInstance()::reloadAppWindow);
                }
            } catch (NotLoggedInException e) {
                Logger.warn(e);
            } catch (IOException e) {
                Logger.warn(e, "Verification status could not be fetched");
            }
        }
    }

    /**
     * Returns true when the feature may go ahead. For example, a token already VERIFIED after the
     * sync returns true with no dialog. An unverified token opens the dialog; after open returns,
     * the token is read again, and the method returns true with a success notice only if it is now
     * VERIFIED. A missing token gives false both before and after; src is only passed to
     * telemetry.
     */
    public static boolean showIfUnverified(Shell shell, String subtitle, String featureName, String src) {
        checkVerification();
        UsageToken ut = UsageTokenStore.getInstance().loadToken();
        if (ut == null) {
            return false;
        }
        if (ut.getEmailVerificationStatus() == VERIFIED) {
            return true;
        }

        VerificationStatus verificationStatus = ut.getEmailVerificationStatus();
        EmailVerificationDialog d = new EmailVerificationDialog(shell, verificationStatus, subtitle, featureName);
        d.open();
        TelemetryLogger.INSTANCE.logEmailVerificationBannerOpened(src);

        // Re-check verification status after a dialog closed
        ut = UsageTokenStore.getInstance().loadToken();
        if (ut == null) {
            Logger.warn("Usage token became null after waiting for email verification, exiting.");
            return false;
        } else {
            var isVerified = ut.getEmailVerificationStatus() == VERIFIED;
            if (isVerified)
                showSuccess(shell);
            return isVerified;
        }
    }

    private static void showSuccess(Shell shell) {
        final String message = "Your email address has been successfully verified. You can now use all the features provided by Team Sharing.";
        NoticeManager.instance.showNotice(shell, NoticeType.SUCCESS, message);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite parentContent = (Composite) super.createDialogArea(parent);

        parentContent.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(25, 25, 25, 25).spacing(15, 0).columns(2).build());
        parentContent.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());

        Composite iconComposite = new Composite(parentContent, SWT.NONE);
        iconComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        iconComposite.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        Label label = new Label(iconComposite, SWT.NONE);
        label.setImage(IconRegistry2.getIcon(GuiIcon.EmailVerificationWaiting));

        Composite textComposite = new Composite(parentContent, SWT.NONE);
        textComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 10).build());
        textComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        addHeading(textComposite, "Please verify your email address");

        label = new Label(textComposite, SWT.NONE);
        // The verb becomes "re-verify" when the token needs re-verification; featureName and email
        // fill the other two placeholders.
        label.setText(String.format("For your security, we need to %s your email address before you\n" +
                "can %s.\n\n" +
                "To continue, please click on the link we sent to\n" +
                "%s.\n\n" +
                "You can complete this step now, or close this dialog and try again at\n" +
                "a later time.\n",
            (status == NEEDS_REVERIFICATION ? "re-verify" : "verify"),
            featureName, email
        ));

        SwtUtils.createSeparator(textComposite);

        Composite progressComposite = new Composite(textComposite, SWT.NONE);
        progressComposite.setLayout(FormLayouts.createGridLayout(2));

        // The spinner starts idle here; beginVerificationPolling animates it and close stops it.
        spinner = SpinnerFactory.createLoadingButton(progressComposite, SWT.NONE, SpinnerSize.Spinner16x16);
        spinner.setNormalState();

        label = new Label(progressComposite, SWT.NONE);
        label.setText("Waiting for the process to complete. After successful\n" +
            "verification, this dialog will automatically close.");

        SwtUtils.createSeparator(textComposite);

        // An empty composite spanning both columns that acts as a spacer row between the text
        // block and the links.
        Composite resendComposite = new Composite(parentContent, SWT.NONE);
        resendComposite.setLayout(FormLayouts.createGridLayout(1));
        resendComposite.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).grab(true, true).create());

        // An empty first-column cell, so the resend link added next lands in the second column
        // under the text.
        Composite linkComposite = new Composite(parentContent, SWT.NONE);
        linkComposite.setLayout(FormLayouts.createGridLayout(1));
        linkComposite.setLayoutData(LayoutDataBuilder.swtDefaults().create());

        // A successful resend starts a 60-second cooldown that disables this link. On failure the
        // cooldown stays untouched: login problems are only logged, while IO failures are shown to
        // the user.
        resendLink = addLink(parentContent, GuiIcon.Redo, "Resend verification email", () -> {
            try {
                client.resendVerificationEmail(true);
                secondsRemaining.set(60);
                startResendCooldown();
                MessageDialogs.showInformation(getShell(), "Verification email sent", "A verification email has been sent to " + email + ".\nPlease click the link in the email to verify your account.");
            } catch (NotLoggedInException e) {
                Logger.warn(e);
            } catch (IOException e1) {
                MessageDialogs.showError(getShell(),"Error requesting verification email", "Studio 3T could not request a verification email.", e1);
            }
        });


        // Another empty first-column cell that moves the support link into the second column.
        Composite linkComposite2 = new Composite(parentContent, SWT.NONE);
        linkComposite2.setLayout(FormLayouts.createGridLayout(1));
        linkComposite2.setLayoutData(LayoutDataBuilder.swtDefaults().create());

        addLink(parentContent, GuiIcon.Help, "Contact support", () -> {
            String supportUrl = SupportUrlBuilder.buildSupportUrl()
                .withSource("email-verification-dialog")
                .withMedium("link")
                .withContent("contact-support")
                .asString();
            Program.launch(supportUrl);
        });

        // Resumes a cooldown left over from an earlier dialog, so the link opens disabled and
        // shows the remaining seconds.
        if (secondsRemaining.get() > 0) {
            startResendCooldown();
        }

        // This must run after resendLink exists and after any cooldown is resumed, because it
        // checks secondsRemaining to decide whether to request an email.
        beginVerificationPolling();

        return parentContent;
    }

    /**
     * For example, 42 gives "Resend verification email (42)" and 0 gives the plain label. The grid
     * two levels up is laid out again because the link's width changes with the suffix.
     */
    final void updateResendLabel(int secondsRemaining) {
        String suffix = secondsRemaining == 0 ? "" : " (" + secondsRemaining + ")";
        resendLink.setText(String.format("<a>Resend verification email%s</a>", suffix));
        resendLink.getParent().getParent().layout(true, true);
    }

    /**
     * Keeps a single decrementing task, so the shared counter drops by one per second no matter
     * how many dialogs start a cooldown.
     */
    private static void ensureCooldownTimer() {
        if (cooldownTask != null) {
            return;
        }
        cooldownTask = new CooldownTask();
        timer.schedule(cooldownTask, 1000, 1000);
    }

    /**
     * Expects secondsRemaining to be set already. It shows the count at once, disables the link
     * and adds a per-dialog CountdownTask that refreshes the label each second and re-enables the
     * link at zero.
     */
    private void startResendCooldown() {
        updateResendLabel(secondsRemaining.get());
        resendLink.setEnabled(false);
        ensureCooldownTimer();
        timer.schedule(new CountdownTask(this), 1000, 1000);
    }

    private void addHeading(Composite parent, String text) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 0, 15).build());
        composite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        Label label = new Label(composite, SWT.NONE);
        label.setFont(getTitleFont());
        label.setText(text);
    }

    /**
     * The whole text is wrapped in one anchor so the full label is clickable; when an icon is
     * given, it takes the first column of a small two-column grid.
     */
    private Link addLink(Composite parent, GuiIcon icon, String text, Runnable r) {
        boolean hasIcon = icon != null;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(FormLayouts.createGridLayout(hasIcon ? 2 : 1));
        if (hasIcon) {
            Label resendIcon = new Label(composite, SWT.NONE);
            resendIcon.setImage(IconRegistry2.getIcon(icon));
        }

        Link result = new Link(composite, SWT.NONE);
        result.setText("<a>" + text + "</a>");
        result.addSelectionListener(new RunnableSelectionListener(this, r));

        if (Platform2.isMac() && !ThemeSettings.instance.isDarkTheme()) {
            result.setBackground(result.getBackground());
        }

        return result;
    }

    private Font getTitleFont() {
        return FontManager.getFontForDisplay(FontKeys.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay());
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int id) {
        // Sends the Close button through the overridden close, so the spinner and the auto-close
        // task get cleaned up.
        if (id == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(id);
        }
    }

    @Override
    public boolean close() {
        // Skips stopping a spinner that has already been disposed along with the widget tree.
        if (!spinner.isDisposed()) {
            spinner.stop();
        }
        // This is null if the area was never built. The static cooldown task isn't touched here,
        // so a running cooldown continues after the dialog closes.
        if (autoCloseTask != null) {
            autoCloseTask.cancel();
        }

        return super.close();
    }

    private void beginVerificationPolling() {
        spinner.startAnimation();
        // An email is requested only when no resend cooldown is active, so reopening the dialog
        // during a cooldown doesn't trigger another request here; failures are only logged.
        if (secondsRemaining.get() <= 0) {
            try {
                client.resendVerificationEmail(false);
            } catch (NotLoggedInException e) {
                Logger.warn(e);
            } catch (IOException e) {
                Logger.warn(e, "Verification could not be requested");
            }
        }

        // Schedules the AutoCloseTask 5000 ms after the dialog area is built.
        scheduleAutoClose(5 * 1000L);
    }

    /**
     * Each call replaces the autoCloseTask reference, so close cancels only the most recently
     * scheduled task.
     */
    void scheduleAutoClose(long delay) {
        autoCloseTask = new AutoCloseTask(this);
        timer.schedule(autoCloseTask, delay);
    }
}
