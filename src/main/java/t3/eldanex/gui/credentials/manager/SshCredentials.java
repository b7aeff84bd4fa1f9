/*
 * Holds the process-wide CredentialManager. initialize must run before getInstance returns one. It
 * connects a credential store and an association store to the given ConnectionStore; both are JSON
 * file stores in the same namespace but backed by separate files. Until then, or after reset,
 * getInstance returns an empty Optional and logs a debug message.
 */
package t3.eldanex.gui.credentials.manager;

import java.util.Optional;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.credentials.index.AssociationIndex;
import t3.eldanex.gui.store.FileBackedStore;
import t3.eldanex.gui.store.SshCredentialFileStore;
import app.utils.AppPaths;
import app.utils.JsonFileStore;
import app.utils.connman.connections.ConnectionStore;

public final class SshCredentials {
  private static final String CREDENTIALS_NAMESPACE = "3t.credentials";
  private static final String CREDENTIALS_LIST_KEY = "studio3t.ssh_credentials.list";
  private static final String ASSOCIATIONS_LIST_KEY = "studio3t.ssh_credential_associations.list";
  private static CredentialManager instance = null;

  private SshCredentials() {
    //nop
  }

  public static void reset() {
    instance = null;
  }

  public static void initialize(ConnectionStore connMan) throws Exception {
    // Each call replaces any previous instance with a fresh one.
    instance = new CredentialManager(
        new SshCredentialFileStore(
            new JsonFileStore(CREDENTIALS_NAMESPACE),
            AppPaths.getHomeRoamingFile(CREDENTIALS_LIST_KEY)
        ),
        connMan,
        new AssociationIndex(
            new FileBackedStore(
                new JsonFileStore(CREDENTIALS_NAMESPACE),
                AppPaths.getHomeRoamingFile(ASSOCIATIONS_LIST_KEY)
            )
        )
    );
  }

  public static Optional getInstance() {
    if (instance == null) {
      Logger.debug("SSH CREDENTIAL IS NOT AVAILABLE.");
    }
    return Optional.ofNullable(instance);
  }

}
