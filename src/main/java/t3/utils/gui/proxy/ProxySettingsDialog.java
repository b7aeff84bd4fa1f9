package t3.utils.gui.proxy;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.settings.AppProperties;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.settings.ActionPanel;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The network page of the preferences on its own, for setting up a proxy while the login dialog is
 * open and the full preferences are not available.
 */
public class ProxySettingsDialog extends TrayDialog implements ShellDialog {

    private ActionPanel networkPage;

    public ProxySettingsDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Connectivity");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite host = new Composite(area, SWT.NONE);
        host.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        // 600 px width hint; the height is left to the content.
        host.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).hint(600, -1).build());

        networkPage = new ActionPanel(host);
        Composite content = networkPage.getContent();
        // The page may have no content; layout data is set only when there is a composite to
        // stretch.
        if (content != null) {
            content.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        }
        return area;
    }

    /**
     * Validates the page, applies its values and saves them; a problem keeps the dialog open.
     */
    @Override
    protected void okPressed() {
        // A non-null result means the page is invalid, and nothing is applied or saved.
        NotificationAction problem = networkPage.getHelpInfo();
        if (problem != null) {
            MessageDialogs.showError(getShell(), problem.title, problem.description);
            if (problem.action != null) {
                // Runs after the message is shown, e.g. to put focus on the field at fault.
                problem.action.run();
            }
            return;
        }
        try {
            networkPage.onShow();
            AppProperties.getInstance().saveProperties();
        } catch (Exception ex) {
            // A failure while applying or saving is logged and shown, and the dialog stays open so
            // the user can try again.
            Logger.error(ex);
            MessageDialogs.showError(getShell(), "Error", ex);
            return;
        }
        // Reached only when validation and saving both succeeded.
        super.okPressed();
    }
}
