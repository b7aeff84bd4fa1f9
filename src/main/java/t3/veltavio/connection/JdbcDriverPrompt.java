/*
 * Tells the user that the JDBC driver for the chosen SQL format is missing and, if they ask, opens
 * the JDBC driver preferences page. The database label in the message is a fixed vendor name for a
 * few formats and the format's display name for all others.
 */
package t3.veltavio.connection;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.veltavio.SqlFormat;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.preferences.SettingsCategory2;

public class JdbcDriverPrompt {
    public static void promptForDriver(AppWindow window, SqlFormat format) {
        Shell shell = AppWindow.getShell();
        String prefix;
        // Several format constants share one label so that every variant reads the same in the
        // message; unlisted formats fall back to getDisplayName.
        switch(format) {
            case ORACLE:
            case ORACLE_12C:
            case ORACLE_12_2C_PLUS:
                prefix = "Oracle Database";
                break;
            case DB2:
                prefix = "IBM DB2 Database";
                break;
            case SYBASE:
                prefix = "Sybase Database";
                break;
            default:
                prefix = format.getDisplayName();
        }

        String driver = format.getDriverInfo().getDisplayName();
        // The buttons are Configure at index 0 and Cancel at index 1, and the returned index
        // identifies the chosen button.
        int result = MessageDialogs.showMessage(shell, "Configure JDBC Driver", "Is this your first time connecting to " + prefix + " from " + AppInfo.getEditionName() + "?\n\nThe required driver for this database, " + driver + ", is missing.\n\nAccording to vendor policy, this driver cannot be bundled with " + AppInfo.getEditionName() + " and must be downloaded separately.\n\nPlease select 'Configure' below and provide a path to the driver.", 3, new String[]{"Configure", "Cancel"}, 0);
        // Only Configure opens the preferences page; any other result, such as Cancel, leaves the
        // driver unconfigured.
        if (result == 0) {
            DialogLauncher.showPreferences(shell, SettingsCategory2.JDBC_DRIVERS);
        }

    }
}
