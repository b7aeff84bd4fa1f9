/*
 * Refresh button handler for the resources pane: it logs the click, checks email verification,
 * warns once about an unverified email, and then always refreshes the pane.
 */
package t3.eldanex.gui.popup;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import app.utils.settings.AppProperties;
import t3.common.certificates.UsageTokenStore;
import t3.common.importdialog.EmailVerificationDialog;
import t3.utils.gui.dialogs.ButtonLabelMessageDialog;
import t3.utils.telemetry.TelemetryLogger;

class RefreshResourcesListener extends SelectionAdapter {

    RefreshResourcesListener(MyResourcesPane myResourcesPane) {
        this.owner = myResourcesPane;
    }

    final MyResourcesPane owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        TelemetryLogger.INSTANCE.logRefreshServerResourcesClicked();

        EmailVerificationDialog.checkVerification();
        // The warning shows only while the email is unverified and the bookmark flag is not 1; the
        // flag is written after the dialog, so the warning appears at most once per stored
        // settings.
        if (!UsageTokenStore.isVerified()
                && AppProperties.getInstance()
                        .getBookmarks()
                        .getInt("refreshEmailNotVerified") != 1){
            // The link listener needs the dialog, which does not exist yet while its content
            // lambda is built, so the listener gets this reference, filled on the next line.
            AtomicReference<Dialog> dialog = new AtomicReference<>();
            dialog.set(new ButtonLabelMessageDialog(owner.getShell(), "Email not verified", null, null,
                    MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0, comp -> {
                        Link link = new Link((Composite) comp, SWT.WRAP);
                        link.setText(
                                "You can currently only see your local resources. To create and receive shared folders, please <a>verify your email here</a>, or through the Preferences.");
                        link.addSelectionListener(new VerifyEmailLinkListener(this, dialog));
                        return link;
                    }));
            dialog.get().open();

            AppProperties.getInstance().getBookmarks()
                    .setInt("refreshEmailNotVerified", 1);

        }
        // Runs whether or not the warning was shown.
        owner.refreshContent();
    }

}
