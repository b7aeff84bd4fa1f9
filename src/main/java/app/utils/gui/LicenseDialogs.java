package app.utils.gui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.DocLinks;
import app.utils.Edition;
import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Tells the user that a feature is not part of the current license and where to upgrade it. The
 * license itself is not changed here: the caller checks the feature again afterwards.
 */
public final class LicenseDialogs
{
    private static final String UPGRADE_LABEL = "Upgrade";

    private LicenseDialogs()
    {
    }

    /**
     * Shows that the feature needs another edition, with a button that opens the upgrade page.
     *
     * @return {@link TrialResult#PRODUCT_PAGE_OPENED} if the upgrade page was opened, else
     *         {@link TrialResult#DIALOG_CLOSED}.
     */
    public static TrialResult showLicenseDialog(Shell shell, AppFeature feature)
    {
        // With no enabling edition the joined text is empty, and the edition sentence is left out
        // of the message.
        String editions = TextUtils2.joinOr(feature.getEnablingEditions(), e -> ((Edition) e).displayString());
        String message = feature.getFeature() + " is not available with your current license.\n\n"
                + (editions.isEmpty() ? "" : "It is part of the " + editions + " edition. ")
                + "Please upgrade your license to use it.";
        // Button indexes follow the array order, so 0 is Upgrade and 1 is Close.
        int choice = MessageDialogs.showMessage(shell, feature.getFeature(), message, MessageDialog.INFORMATION,
                new String[] { UPGRADE_LABEL, IDialogConstants.CLOSE_LABEL }, 0);
        // Any other result, including closing the window, counts as DIALOG_CLOSED and opens
        // nothing.
        if (choice == 0)
        {
            Program.launch(DocLinks.licenseUpgradeUrl.asString());
            return TrialResult.PRODUCT_PAGE_OPENED;
        }
        return TrialResult.DIALOG_CLOSED;
    }

    /**
     * Shows a message about a feature the license does not include; links in the message open in
     * the browser.
     */
    public static void showFeatureDialog(Shell shell, String title, String message, AppFeature feature)
    {
        // The feature is not used here; the dialog only shows the message with an OK button.
        MessageDialogs.showMessage(shell, title, MessageDialogs.linkContent(message), MessageDialog.INFORMATION,
                new String[] { IDialogConstants.OK_LABEL }, 0);
    }
}
