/*
 * Base for stores that forward basic key-value operations unchanged to a wrapped InMemoryStore, so
 * subclasses can add their own logic on top. renameCredential, synchronized on this object, gives
 * subclasses access to the wrapped store's renameKey.
 */
package t3.eldanex.gui.credentials.manager;

import java.util.List;
import java.util.Set;

import t3.eldanex.gui.store.InMemoryStore;
import t3.eldanex.gui.store.KeyValueStore;

public abstract class DelegatingStore implements KeyValueStore {
  private final InMemoryStore store;

  public DelegatingStore(InMemoryStore store) {
    this.store = store;
  }

  protected synchronized void renameCredential(String old, String now) throws Exception {
    store.renameKey(old, now);
  }

  @Override
  public void put(String s, Object o) throws Exception {
    this.store.put(s, o);
  }

  @Override
  public void remove(String s) throws Exception {
    this.store.remove(s);
  }

  @Override
  public boolean containsKey(String s) {
    return this.store.containsKey(s);
  }

  @Override
  public Object get(String s) {
    return this.store.get(s);
  }

  @Override
  public List values() {
    return this.store.values();
  }

  @Override
  public Set keys() {
    return this.store.keys();
  }
}
