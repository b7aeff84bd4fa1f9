/*
 * Maps each credential name to the set of connection UUIDs it is assigned to, stored through the
 * wrapped store, and keeps an in-memory reverse cache from UUID to credential name. addConnection,
 * removeConnection and renameCredential write both the store and the cache; lookups fill the cache
 * lazily.
 */
package t3.eldanex.gui.credentials.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import t3.eldanex.gui.credentials.manager.DelegatingStore;
import t3.eldanex.gui.store.InMemoryStore;

public class AssociationIndex extends DelegatingStore {
  private final Map<UUID, String> credentialByConnection = new HashMap<>();

  public AssociationIndex(InMemoryStore userPass) {
    super(userPass);
  }

  public String findCredentialName(UUID uuid) {
    if (credentialByConnection.containsKey(uuid)) {
      return credentialByConnection.get(uuid);
    }
    // On a cache miss every credential's set is scanned; the first name whose set holds the UUID
    // is cached and returned, otherwise null.
    for (String key : (Set<String>) keys()) {
      Set ids = (Set) get(key);
      if (ids.contains(uuid)) {
        credentialByConnection.put(uuid, key);
        return key;
      }
    }
    return null;
  }

  public int countConnections(String cred) {
    return Optional.ofNullable((Set<?>) get(cred))
        .map(Set::size)
        .orElse(0);
  }

  public void addConnection(String name, UUID uuid) throws Exception {
    Set set = (Set) get(name);
    if (set == null) {
      set = new HashSet();
    }
    set.add(uuid);
    put(name, set);
    credentialByConnection.put(uuid, name);
  }

  public void removeConnection(String name, UUID uuid) throws Exception {
    Set set = (Set) get(name);
    if (set == null) {
      return;
    }
    set.remove(uuid);
    // An emptied set removes the credential's entry rather than storing an empty set.
    if (set.isEmpty()) {
      remove(name);
    } else {
      put(name, set);
    }
    credentialByConnection.remove(uuid);
  }

  @Override
  public synchronized void renameCredential(String oldName, String newName) throws Exception {
    if (!containsKey(oldName)) {
      return;
    }
    var connUUIDs = new ArrayList<>((Collection<UUID>) get(oldName));
    super.renameCredential(oldName, newName);
    for (var conn : connUUIDs) {
      credentialByConnection.put(conn, newName);
    }
  }
}
