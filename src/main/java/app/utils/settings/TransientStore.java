/*
 * A store that keeps nothing. Writes are dropped, every get returns an empty string, toMap returns
 * a new empty map and runSynchronized runs the task without locking.
 */
package app.utils.settings;

import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

class TransientStore extends PreferenceStore {

  @Override
  public void put(String key, String value) {
  }

  @Override
  public String get(String key) {
    return "";
  }

  @Override
  public void remove(String key) {
  }

  @Override
  void clear() {
  }

  @Override
  public Map toMap() {
    return Maps.newHashMap();
  }

  @Override
  public Object runSynchronized(ThrowingSupplier task) throws Throwable {
    return task.get();
  }

}
