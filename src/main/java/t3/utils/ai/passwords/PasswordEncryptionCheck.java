/*
 * Makes sure an EncryptionManager is active and can decrypt the stored MongoDB and SQL connection
 * passwords. With the default key store it installs the default manager. Otherwise it loops on
 * MasterPasswordDialog until the key store loads, the user resets it, or the process exits. Each
 * connections store is then checked; if its passwords do not match the active manager, the user
 * must clear them or the application exits. Listeners registered with addListener are told about
 * successful resets.
 */
package t3.utils.ai.passwords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.connman.LocalCredentialStore;
import app.utils.connman.connections.MongoConnectionsStore;
import app.utils.connman.connections.SqlConnectionsStore;
import t3.utils.crypto.EncryptionManager;
import t3.utils.crypto.KeyStoreType;
import t3.utils.crypto.ResetKeyStoreDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.settings.AppProperties;

public class PasswordEncryptionCheck {
    /**
     * Static and never cleared. Each listener is called once per successful reset with a new
     * password, but not when falling back to the default key store.
     */
    private static final List<KeyStoreChangeListener> listeners = new ArrayList<>();

    public static void addListener(KeyStoreChangeListener listener) {
        listeners.add(listener);
    }

    public static void checkPasswords(Shell shell) {
        MongoConnectionsStore mongo = new MongoConnectionsStore(false);
        SqlConnectionsStore sql = new SqlConnectionsStore();

        // If a manager is already active, all prompting is skipped and the code goes straight to
        // the store checks.
        if (!EncryptionManager.isActiveSet()) {
            if (AppProperties.getInstance().getKeyStore() == KeyStoreType.DefaultKeyStore) {
                EncryptionManager.installDefault();
            } else {
                String error = null;
                while (true) {
                    MasterPasswordDialog mpd = new MasterPasswordDialog(shell);
                    // error is null on the first pass and afterwards holds the message of the last
                    // load failure.
                    int result = mpd.openWithError(error);

                    if (result == IDialogConstants.HELP_ID) {
                        // A successful reset clears the Mongo, SQL and local credential passwords
                        // and returns, skipping the store checks below. A declined or failed reset
                        // reopens the password dialog.
                        if (resetKeyStore(shell)) {
                            mongo.clearPasswords();
                            sql.clearPasswords();
                            LocalCredentialStore.INSTANCE.clearPasswords();
                            return;
                        }
                    } else if (result == MasterPasswordDialog.OK) {
                        char[] password = mpd.getPassword();

                        try {
                            // If load throws, its message is kept for the next dialog and the loop
                            // repeats.
                            EncryptionManager.setActive(EncryptionManager.load(password));
                            break;
                        } catch (Exception ex) {
                            error = ex.getMessage();
                        } finally {
                            Arrays.fill(password, '*');
                        }
                    } else
                        System.exit(0);
                }
            }
        }

        if (!mongo.checkEncryption(EncryptionManager.getActive()))
            clearMongoPasswords(mongo, shell);

        if (!sql.checkEncryption(EncryptionManager.getActive()))
            clearSqlPasswords(sql, shell);
    }

    /**
     * Returns true once a new manager is active, either from a fresh key store with the new
     * password or from the default one. Returns false when the dialog is cancelled or the fallback
     * is declined.
     */
    private static boolean resetKeyStore(Shell shell) {
        ResetKeyStoreDialog rksd = new ResetKeyStoreDialog(shell);

        if (rksd.open() != Dialog.OK)
            return false;

        // The old key store is deleted before the new one is created. If creation throws, there is
        // no store to go back to, hence the offer of the default key store below.
        t3.utils.crypto.EncryptionManager.deleteKeyStore();

        try {
            char[] newPassword = rksd.getPassword();
            EncryptionManager.setActive(EncryptionManager.create(newPassword));
            Arrays.fill(newPassword, '*');

            for (KeyStoreChangeListener listener : listeners) {
                listener.onEvent();
            }

            return true;
        } catch (Exception ex) {
            boolean installDefault = MessageDialogs.confirmWithLabel(
                    shell,
                    AppInfo.getName() + " - Reset Key Store",
                    "Couldn't reset private key store (see error message below).\n\n" +
                    "Would you like to switch to " + AppInfo.getName() + "'s default key store (you can change this at any time in the preferences)?\n\n" +
                    ExceptionMessages.describe(ex),
                    "Use Default Key Store"
            );

            if (installDefault) {
                EncryptionManager.installDefault();
                // The choice is saved to the properties, so later runs take the default-key-store
                // branch of checkPasswords.
                AppProperties.getInstance().setKeyStore(KeyStoreType.DefaultKeyStore);
                AppProperties.getInstance().saveProperties();
                return true;
            }

            return false;
        }
    }

    private static void clearMongoPasswords(MongoConnectionsStore conns, Shell shell) {
        final String title = AppInfo.getName() + " Password Encryption";
        final String message = "The passwords stored in your MongoDB connections file weren't encrypted with your active encryption method. " +
                AppInfo.getName() + " therefore cannot decrypt them.\n\n" +
                "Would you like to clear all MongoDB connection passwords to proceed?";

        boolean clear = MessageDialogs.confirmWithLabel(shell, title, message, "Clear Passwords");
        // Declining exits, so the application never continues with passwords it cannot decrypt.
        if (!clear)
            System.exit(0);

        conns.clearPasswords();
    }

    private static void clearSqlPasswords(SqlConnectionsStore conns, Shell shell) {
        final String title = AppInfo.getName() + " Password Encryption";
        final String message = "The passwords stored in your SQL connections file weren't encrypted with your active encryption method. " +
                AppInfo.getName() + " therefore cannot decrypt them.\n\n" +
                "Would you like to clear all SQL connection passwords to proceed?";

        boolean clear = MessageDialogs.confirmWithLabel(shell, title, message, "Clear Passwords");
        if (!clear)
            System.exit(0);

        conns.clearPasswords();
    }
}
