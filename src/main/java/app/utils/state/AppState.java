/*
 * Base type for persistent state objects: all values live in a NestedMap, with the version, an
 * error slot and a set of referenced state ids kept beside it. Subclasses supply the type string,
 * default version and action factory, and StatefulObject instances write themselves in through
 * accept. replaceIds copies the data with fresh UUIDs for this state and its references, then
 * rebuilds a state through StateRegistry. toMap embeds the referenced states found in StateManager
 * and guards against cycles.
 */
package app.utils.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import app.utils.AppFeature;
import app.utils.NestedMap;
import app.utils.TextUtils2;

/**
 * This is the base class for all persistent state objects.
 */
public abstract class AppState {
  /**
   * Both constructors call this before any subclass field initialiser has run, so implementations
   * must not read subclass fields.
   */
  public abstract int defaultVersion();
  public abstract String getType();

  public abstract StatefulObject createAction(KeyValues keyValues);

  public AppFeature getAppFeature() {
    return null;
  }

  /**
   * Not stored in data; StateRegistry.create overwrites the default with the data's "version"
   * entry.
   */
  private int version;
  private Exception error = null;

  private final NestedMap data;
  private final Set<String> references;

  protected AppState() {
    version = defaultVersion();
    data = new NestedMap();
    references = new HashSet<>();
  }

  @SuppressWarnings("unchecked")
  protected AppState(Map data) {
    version = defaultVersion();
    this.data = new NestedMap(data);
    // The data's "references" entry must hold a Set of id strings; it is copied into a new
    // HashSet.
    references = new HashSet<>((Set<String>) get("references"));
  }

  public final String getId() {
    return (String)get("id");
  }

  final void setId(String id) {
    put2("id", id);
  }

  public final int getVersion() {
    return version;
  }

  public final void setVersion(int version) {
    this.version = version;
  }

  public Exception getError() {
    return error;
  }

  public void setError(Exception error){
    this.error = error;
  }

  public final Object get(String key) {
    return data.get(key);
  }

  public final Object getOrDefault(String key, Object def) {
    Object value = get(key);
    return value != null ? value : def;
  }

  public final void put2(String key, Object value) {
    data.set(key, value);
  }

  final Set<String> getReferences() {
    return references;
  }

  final void addReference(String id) {
    references.add(id);
  }

  public final NestedMap getData() {
    return data;
  }

  @Override
  public final String toString() {
    return String.format("%s(%s)", getType(), getId());
  }

  public final void accept(String key, StatefulObject object) {
    object.saveSubState(this, key);
  }

  public final void accept(StatefulObject object) {
    accept(object.getSubordinateKey(), object);
  }

  public final AppState copy() {
    return StateManager.getInstance().cloneState(this);
  }

  /**
   * idReplacementMap is shared across calls, so an id met in several states gets one new id, and
   * its entries take priority over every other rule. Example: own id A, a UUID not seen so far,
   * becomes a random X and A→X is stored; a later call with the same map turns A into X as well.
   * Other strings, and non-UUIDs not already in the map, stay as they are.
   */
  @SuppressWarnings("unchecked")
  final AppState replaceIds(final Map idReplacementMap) {
    // builds a copy of the data in which this state's own id and its
    // referenced ids are replaced by new random UUIDs

    String selfId = getId();

    Function keyXfn = val -> {
      if (val instanceof String) {
        String id = (String)val;

        if (idReplacementMap.containsKey(id)) {
          return idReplacementMap.get(id);
        } else if ((id.equals(selfId) || references.contains(id))
            && TextUtils2.isUuid(id)) {
          String replacement = UUID.randomUUID().toString();
          idReplacementMap.put(id, replacement);
          return replacement;
        }
      }

      return val;
    };

    // Map keys and string leaves follow the same rule, so an id is replaced whether it appears as
    // a key or as a value.
    Function valueXfn = val -> {
      return (val instanceof String) ? keyXfn.apply(val) : val;
    };

    // Rebuilt through the registry, so the copy gets the class registered for its "type", or
    // UnknownState.
    return StateRegistry.create(
        new NestedMap((Map)transform("", data.getMap(), keyXfn, valueXfn)));
  }

  /**
   * Deep copy that rebuilds each Map and Collection with its own class through a no-arg
   * constructor, falling back to HashMap, ArrayList or HashSet; any other collection that can't be
   * instantiated becomes null.
   */
  @SuppressWarnings("unchecked")
  private final Object transform(
      String path, Object value, Function keyXfn, Function valueXfn) {
    Object newObject;

    if (value == null) {
      return null;
    }

    Class clazz = value.getClass();
    if (value instanceof Map) {
      try {
        newObject = clazz.newInstance();
      } catch (InstantiationException | IllegalAccessException e) {
        newObject = new HashMap();
      }

      Map newMap = (Map)newObject;
      Map map = (Map)value;
      for (Map.Entry me : (Set<Map.Entry>) map.entrySet()) {
        String newPath = String.format("%s.%s", path, me.getKey());

        Object key = keyXfn.apply(me.getKey());
        Object tval = transform(
            newPath, me.getValue(), keyXfn, valueXfn);

        newMap.put(key, tval);
      }

    } else if (value instanceof Collection) {
      try {
        newObject = clazz.newInstance();
      } catch (InstantiationException | IllegalAccessException e) {
        if (value instanceof List) {
          newObject = new ArrayList();
        } else if (value instanceof Set) {
          newObject = new HashSet();
        } else {
          return null;
        }
      }

      Collection newCollection = (Collection)newObject;
      Collection collection = (Collection)value;
      int i = 0;
      for (Object child : collection) {
        String newPath = String.format("%s.%d", path, i++);

        Object tval = transform(
            newPath, child, keyXfn, valueXfn);

        newCollection.add(tval);
      }

    } else {
      // A leaf must keep its class after valueXfn, so a String may only become another String;
      // anything else throws IllegalStateException.
      newObject = valueXfn.apply(value);

      if (newObject.getClass() != clazz) {
        throw new IllegalStateException();
      }
    }

    return newObject;
  }

  /**
   * Works on a temporary clone, which is removed from the manager afterwards, even on failure.
   */
  public Map toMap() {
    AppState tempState = StateManager.getInstance().cloneState(this);
    try {
      return tempState.toMapWithReferences(new HashSet<>());
    } finally {
      StateManager.getInstance().remove(tempState.getId());
    }
  }

  /**
   * visiting holds the ids on the current recursion path. Example: A references B and B references
   * A; A's map gets referenced-states.B, and B's map skips A because A is still being visited.
   */
  private Map toMapWithReferences(Set<String> visiting) {
    String id = getId();
    visiting.add(id);
    NestedMap result = new NestedMap(new HashMap(getData().getMap()));
    getReferences().forEach(refId -> {
      AppState state = StateManager.getInstance().getState(refId);
      // A reference to a state no longer in the manager is skipped.
      if (state != null && !visiting.contains(refId)) {
        // Embeds each referenced state recursively under "referenced-states.<id>" of a copy of
        // the data, so the referenced state itself is left unchanged; a state already on the
        // current path is skipped so it doesn't recurse forever.
        result.set(String.format("referenced-states.%s", refId),
            state.toMapWithReferences(visiting));
      }
    });
    // Removed after the children, so a state reached along two separate paths, say A→B→C and A→C,
    // is embedded under both.
    visiting.remove(id);

    return result.getMap();
  }

}
