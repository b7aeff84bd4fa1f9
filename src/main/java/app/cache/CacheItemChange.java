/*
 * Kinds of change a cache reports for each item it passes to listeners.
 */
package app.cache;

public enum CacheItemChange {
  CHANGED,
  DELETED
}
