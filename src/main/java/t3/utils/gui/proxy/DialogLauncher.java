package t3.utils.gui.proxy;

import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;
import eldanex.mongodb.app.AppLauncher;
import t3.utils.gui.preferences.SettingsCategory2;

/**
 * A helper class that provides static methods to launch the Preferences dialog.
 */
public class DialogLauncher {

    /**
     * Holds at most one open dialog at a time, shared across both dialog kinds.
     */
    private static ShellDialog activeDialog;

    private DialogLauncher() {
        // Suppress default constructor for noninstantiability
    }

    /**
     * Open {@link PreferencesDialog} with the given <b>parentShell</b>, or the connectivity dialog while the
     * login dialog is open.
     *
     * @param parentShell shell to use as a parent shell
     */
    public static void open(Shell parentShell) {
        // While the login dialog is open, only proxy settings are offered, not the full
        // preferences.
        if (AppLauncher.isLoginDialogOpen()) {
            openConnectivityDialog(parentShell);
            return;
        }

        showPreferences(parentShell, null);
    }

    private static void showDialog(Shell parentShell, ShellDialog dialog) {
        // A second request just activates the open dialog; the newly built dialog is never created
        // or opened.
        if (activeDialog != null) {
            // Only one instance per dialog is allowed, put on top if already opened
            activeDialog.getShell().setActive();
            return;
        }

        if (SwtUtils.isWidgetDisposedOrNull(parentShell)) {
            return;
        }

        // open() blocks until the dialog closes, and finally clears the slot even if open throws.
        activeDialog = dialog;
        activeDialog.create();
        try {
            activeDialog.open();
        } finally {
            activeDialog = null;
        }
    }

    /**
     * Open {@link PreferencesDialog} for the given category.
     *
     * @param parentShell shell to use as a parent shell
     * @param category category for which to open a dialog, may be null
     */
    public static void showPreferences(Shell parentShell, SettingsCategory2 category) {
        showDialog(parentShell, new PreferencesDialog(parentShell, category));
    }

    /**
     * Open the proxy settings dialog.
     *
     * @param parentShell parent shell to use
     */
    public static void openConnectivityDialog(Shell parentShell) {
        showDialog(parentShell, new ProxySettingsDialog(parentShell));
    }
}
