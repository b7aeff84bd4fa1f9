/*
 * In-memory store that keeps states in a HashMap keyed by id and writes nothing to disk.
 */
package app.utils.state;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

class MemoryStateStore extends StateStore {
  private final Map states = new HashMap<>();

  public MemoryStateStore(StateManager manager) {
    super(manager);
  }

  @Override
  protected Map loadAll() {
    // Returns a new map, so callers can change it without touching the store, though the state
    // objects are shared.
    return Maps.newHashMap(states);
  }

  @Override
  protected void saveState(AppState state) {
    states.put(state.getId(), state);
  }

  @Override
  protected void removeState(String id) {
    states.remove(id);
  }

  @Override
  protected void deleteAll() {
    states.clear();
  }

}
