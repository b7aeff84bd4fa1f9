/*
 * Stores SSH credentials by name and keeps them in step with the connections they are assigned to.
 * Assignments live in an AssociationIndex of credential name to connection UUIDs. Applying one
 * records it there, updates the connection with the credential and syncs that connection back to
 * the ConnectionStore. Updates push the changed credential to each assigned connection that still
 * exists, and deletes unassign all connections first. Changes are reported as telemetry events
 * carrying the caller's location string and the resulting connection count.
 */
package t3.eldanex.gui.credentials.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.credentials.index.AssociationIndex;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.store.FileBackedStore;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import app.utils.connman.connections.ConnectionStore;
import t3.utils.telemetry.TelemetryLogger;

public class CredentialManager extends DelegatingStore {
  protected final ConnectionStore connections;
  protected final AssociationIndex associations;

  CredentialManager(FileBackedStore fileBacked, ConnectionStore connMan, AssociationIndex index) {
    super(fileBacked);
    connections = connMan;
    associations = index;
  }

  public void assignConnections(SshCredential cred, List<Connection4> connections, String location) throws Exception {
    // Set once any assignment actually changes something, so the batch logs at most one ASSIGN
    // event. Example: three connections, two already holding this credential, gives one change and
    // one event with the credential's new total.
    boolean whatever = false;
    for (var connection : connections) {
      boolean result = applyAssignment(cred, connection);
      if (!whatever && result) {
        whatever = true;
      }
    }
    if (whatever) {
      TelemetryLogger.INSTANCE.logSshCredentialEvent(location, CredentialAction.ASSIGN, countConnections(cred.getName()));
    }
  }

  /**
   * Assign the credential to the connection with the given UUID, looked up in the
   * connection manager. Logs an error and does nothing if no such connection exists.
   *
   * @param location where it is assigned
   */
  public void assignConnection(SshCredential cred, UUID uuid, String location) throws Exception {
    Connection4 connection = (Connection4) connections.findConnectionByUuid(uuid);
    if (connection == null) {
      Logger.error("Connection with connection UUID of " + uuid + " does not exist!");
      return;
    }
    assignConnection(cred, connection, location);
  }

  /**
   * Assign the credential to the given connection, which was
   * already fetched from the connection manager.
   *
   * @param location where it is assigned
   */
  public void assignConnection(SshCredential cred, Connection4 connection, String location) throws Exception {
    boolean result = applyAssignment(cred, connection);
    if (result) {
      TelemetryLogger.INSTANCE.logSshCredentialEvent(location, CredentialAction.ASSIGN, countConnections(cred.getName()));
    }
  }

  private boolean applyAssignment(SshCredential cred, Connection4 connection) throws Exception {
    // Returns false, and so no telemetry is logged, when the credential is unknown, when the
    // connection is not in the store, or when it already holds this credential.
    if (!containsKey(cred.getName())) {
      Logger.error("Credential with the name " + cred.getName() + " does not exist!");
      return false;
    }
    if (connections.findConnectionByUuid(connection.getUuid()) == null) {
      Logger.error("Credential " + cred.getName() + "cannot be assigned because connection " +
          connection.getName() + " does not exist in the repository!");
      return false;
    }
    String prevAssignedCredential = associations.findCredentialName(connection.getUuid());
    if (cred.getName().equals(prevAssignedCredential)) {
      return false;
    }
    // Moving a connection from another credential first removes that credential's association, so
    // the connection is not left listed under both names.
    if (prevAssignedCredential != null) {
      unassignConnection(prevAssignedCredential, connection.getUuid());
    }
    associations.addConnection(cred.getName(), connection.getUuid());
    // The connection is updated with the credential and synced alone through the ConnectionStore.
    connection.updateSshCredential(cred);
    connections.syncConnections(List.of(connection));
    return true;
  }

  public void updateCredential(String oldName, SshCredential credential, String location) throws Exception {
    // A rename moves the stored credential and, if any, its associations to the new name before
    // the new value is stored, so assigned connections stay linked.
    if (!oldName.equals(credential.getName())) {
      renameCredential(oldName, credential.getName());
      if (associations.containsKey(oldName)) {
        associations.renameCredential(oldName, credential.getName());
      }
    }
    put(credential.getName(), credential);
    refreshConnections(credential, location);
  }

  public void createCredential(SshCredential credential, String location) throws Exception {
    // A null name or an existing name logs an error and stores nothing; no CREATE event is sent in
    // either case.
    if (credential.getName() == null) {
      Logger.error("credential or credential.getName() cannot be null!");
      return;
    }
    if (containsKey(credential.getName())) {
      Logger.error("A credential with the name " + credential.getName() + " exists already!");
      return;
    }
    put(credential.getName(), credential);
    // The count is 0 because a new credential has no assignments yet.
    TelemetryLogger.INSTANCE.logSshCredentialEvent(location, CredentialAction.CREATE, 0);
  }

  public void deleteCredential(SshCredential credential, String location) throws Exception {
    if (credential == null) {
      Logger.error("credential cannot be null!");
      return;
    }
    // Stays 0 when the credential has no associations, so the REMOVE event reports how many
    // connections it held before deletion.
    int count = 0;
    if (associations.containsKey(credential.getName())) {
      count = countConnections(credential.getName());
      // Iterates a copy because each unassign edits the association set for this name and removes
      // the entry once it empties.
      for (UUID connId : new ArrayList<>((Collection<UUID>) associations.get(credential.getName()))) {
        unassignConnection(credential.getName(), connId);
      }
      if (associations.containsKey(credential.getName())) {
        associations.remove(credential.getName());
      }
    }
    remove(credential.getName());
    TelemetryLogger.INSTANCE.logSshCredentialEvent(location, CredentialAction.REMOVE, count);
  }

  public void unassignConnection(String credName, UUID connId) throws Exception {
    associations.removeConnection(credName, connId);
  }

  public void clearConnectionCredential(Connection4 connection) throws Exception {
    String credName = getCredentialName(connection.getUuid());
    if (credName != null && !credName.isEmpty()) {
      unassignConnection(credName, connection.getUuid());
    }
  }

  /**
   * Return an empty list if there's no match. Regex can be used for 'text'.
   */
  public List<String> findNamesMatching(String text) {
    // The text goes into the pattern unescaped, so for example "a.c" matches the name "abc", and
    // an invalid pattern throws PatternSyntaxException.
    List<String> names = ((Set<String>) keys()).stream().
        filter(x -> x.matches(".*" + text + ".*")).
        toList();
    return names;
  }

  public SshCredential getCredential(final UUID uuidNullable) {
    if (uuidNullable == null) {
      return null;
    }
    String credName = associations.findCredentialName(uuidNullable);
    if (credName == null) {
      return null;
    }
    return (SshCredential) get(credName);
  }

  public String getCredentialName(UUID id) {
    return associations.findCredentialName(id);
  }

  public boolean isAssigned(String credName, UUID id) {
    return associations.containsKey(credName) && ((Set) associations.get(credName)).contains(id);
  }

  public int countConnections(String credName) {
    return associations.countConnections(credName);
  }

  public List getAssignedConnections(String credName) {
    // Returns a new, empty list when the credential or its associations are missing; otherwise a
    // new list of the UUIDs, so callers may modify it.
    if (!containsKey(credName)) {
      return new ArrayList();
    }
    if (!associations.containsKey(credName)) {
      return new ArrayList();
    }
    return new ArrayList((Collection) associations.get(credName));
  }

  private void refreshConnections(SshCredential cred, String source) throws Exception {
    if (cred == null) {
      return;
    }
    Collection<Connection2> connectionsToCommit = new ArrayList<>();
    // With no associations the UPDATE event is still logged, reporting the count countConnections
    // gives for this name.
    if (!associations.containsKey(cred.getName())) {
      TelemetryLogger.INSTANCE.logSshCredentialEvent(source, CredentialAction.UPDATE,
          countConnections(cred.getName()));
      return;
    }
    // Iterates a copy since unassignConnection edits this credential's association while the loop
    // runs.
    List<UUID> connections_ids = new ArrayList<>((Collection<UUID>) associations.get(cred.getName()));
    for (var connId : connections_ids) {
      Connection4 connection = (Connection4) connections.findConnectionByUuid(connId);
      if (connection == null) {
        // The connection no longer exists, so its association is dropped.
        unassignConnection(cred.getName(), connId);
        continue;
      }
      connection.updateSshCredential(cred);
      connectionsToCommit.add(connection);
    }
    // If every assigned connection was gone, nothing is synced and no UPDATE event is sent.
    if (connectionsToCommit.isEmpty()) {
      return;
    }
    connections.syncConnections(connectionsToCommit);
    TelemetryLogger.INSTANCE.logSshCredentialEvent(source, CredentialAction.UPDATE,
        countConnections(cred.getName()));
  }
}
