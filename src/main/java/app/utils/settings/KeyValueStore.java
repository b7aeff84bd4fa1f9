/*
 * Exposes a shared in-memory PreferenceStore under prefixed keys and persists it through a
 * pluggable serializer and byte storage. Factories choose the memory store, backed by a hash map
 * or a weighted Guava cache, and the storage, and the file factories load it on opening. save
 * serializes the whole delegate into a buffer and writes it out, either inline or through
 * saveExecutor. Sub stores share the same delegate under a longer prefix, so one save from the
 * root persists them all. put, get and remove touch memory only, and load and save are the only
 * paths to storage.
 */
package app.utils.settings;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.TextUtils2;
import app.utils.ThrowingSupplier;
import t3.utils.ops.LatestTaskRunner;

public class KeyValueStore extends PreferenceStore {

  private static Pattern escapePattern = Pattern.compile("\\\\");
  private final PreferenceStore delegate;
  private final String prefix;
  private final PropertyStore serializer;
  private final ByteStorage storage;
  private final boolean asyncWrites;
  /**
   * Set once in the constructor and used only when asyncWrites is true.
   */
  private LatestTaskRunner saveExecutor;

  /**
   * Used by wrap, createEphemeral and sub stores. The storage it supplies reads back empty and
   * drops writes, and saves run inline.
   */
  KeyValueStore(String qualifier, PreferenceStore store) {
    this(qualifier, store, PropertyStore.createPropertiesFormat(), new EmptyByteStorage(), false);
  }

  private KeyValueStore(String qualifier, PreferenceStore store, PropertyStore serializer,
      ByteStorage storage, boolean asyncWrites) {
    // The serializer, the storage and the delegate store are required, and the qualifier is not
    // checked.
    Preconditions.checkNotNull(store);
    Preconditions.checkNotNull(serializer);
    Preconditions.checkNotNull(storage);
    this.delegate = store;
    this.prefix = TextUtils2.toStringOrNull(qualifier);
    this.serializer = serializer;
    this.storage = storage;
    this.asyncWrites = asyncWrites;

    this.saveExecutor = new LatestTaskRunner();
  }

  /** Backed by a guava cache of given size. */
  public static KeyValueStore openFileWithCache(int maxCacheSize, File file) {
    // The limit is a total weight computed by StringPairWeigher, so entries can be evicted from
    // memory once that weight is exceeded.
    return openFile(PreferenceStore.ofCache(newWeightedCache(maxCacheSize)), PropertyStore.createFileFormat(),
        file, true);
  }

  /**
   * Create a key value store
   *
   * @param file
   *          Backing file.
   */
  public static KeyValueStore ofFile(File file) {
    return openFile(PreferenceStore.ofMap(Maps.newHashMap()), PropertyStore.createFileFormat(), file, true);
  }

  public static KeyValueStore ofName(String name) {
    // The string is handed to ByteStore as the storage source and loaded straight away.
    return openFromString(PreferenceStore.ofMap(Maps.newHashMap()), PropertyStore.createFileFormat(), name,
        true);
  }

  /**
   * Wraps a PreferenceStore into a KeyValueStore without backing storage.
   *
   * @param store
   *          the default edit and read store
   * @return KeyValueStore
   */
  public static KeyValueStore wrap(PreferenceStore store) {
    // A save on the result writes nothing, because its storage drops every write.
    return new KeyValueStore("", store);
  }

  public static KeyValueStore openFile(PreferenceStore memoryStore, PropertyStore persistance,
      File file, boolean asyncSaveLoad) {
    ByteStorage storage = new FileByteStorage(file);
    KeyValueStore keyValueStore = new KeyValueStore("", memoryStore, persistance, storage,
        asyncSaveLoad);

    // A missing or zero-length file is not read, so the store starts empty without logging a read
    // failure. The first save's move then creates the file.
    if (!file.exists() || file.length() == 0) {
      Logger.debug("first time reading {0}: file does not exist or is empty", file);
    } else {
      keyValueStore.load();
    }

    return keyValueStore;
  }

  public static KeyValueStore openFromString(PreferenceStore memoryStore, PropertyStore persistance,
                                             String line, boolean asyncSaveLoad) {
    ByteStorage storage = new ByteStore(line);
    KeyValueStore keyValueStore = new KeyValueStore("", memoryStore, persistance, storage, asyncSaveLoad);
    // Unlike openFile, this loads unconditionally, and any read failure is logged by load.
    keyValueStore.load();
    return keyValueStore;
  }

  public static KeyValueStore open(int maxCacheSize, File file) {
    return openFileWithCache(maxCacheSize, file);
  }

  /** A store kept in the file of that name in the application directory. */
  public static KeyValueStore forName(String name) {
    return ofFile(AppPaths.getAppFile(name).toFile());
  }

  public static KeyValueStore open(String name) {
    return forName(name);
  }

  public static KeyValueStore createEphemeral() {
    return new KeyValueStore("", PreferenceStore.ofTransient());
  }

  /**
   * Weight bounds the cache, not the entry count, and StringPairWeigher decides how much each
   * key/value pair weighs.
   */
  public static Cache newWeightedCache(int maxCacheWeight) {
    return CacheBuilder.newBuilder().maximumWeight(maxCacheWeight).weigher(new StringPairWeigher())
        .build();
  }

  @Override
  public Map toMap() {
    // Returns the delegate's full contents, so keys appear in qualified form and entries from
    // every scope sharing the delegate are included.
    return delegate.toMap();
  }

  /**
   * Builds the delegate key from the prefix, a backslash, the key and a trailing space. Example: a
   * prefix field of ui and the key width give ui, a backslash, width and a space.
   */
  private String qualifyKey(String partialKey) {
    return prefix + "\\" + escapePattern.matcher(partialKey).replaceAll("\\\\") + " ";
  }

  public KeyValueStore subStore(String key) {
    // The child's qualifier is this store's fully qualified key, so its entries nest one level
    // deeper in the same delegate and its saves go through this store.
    return new ScopedPropertyStore(this, qualifyKey(key), delegate);
  }

  @Override
  public void put(String key, String value) {
    delegate.put(qualifyKey(key), value);
  }

  @Override
  public String get(String key) {
    return delegate.get(qualifyKey(key));
  }

  @Override
  public void remove(String key) {
    delegate.remove(qualifyKey(key));
  }

  @Override
  void clear() {
    // Clears the whole shared delegate, including entries written through any sub store, not just
    // this prefix.
    delegate.clear();
  }

  public void save() {
    // Serialization and the write run together in one task, so a failure in either is logged and
    // never reaches the caller.
    Runnable save = () -> {
      try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
        serializer.write(delegate, buffer);
        storage.write(buffer.toByteArray());
      } catch (Exception e) {
        Logger.error(e, "Failed to write managed property store to disk");
      }
    };

    // With asyncWrites the task is handed to saveExecutor; otherwise it finishes on the calling
    // thread before save returns.
    if (asyncWrites) {
      saveExecutor.submitLatest(save);
    } else {
      save.run();
    }
  }

  /** Reloads the store from its storage while holding the store exclusively */
  public void load() {
    try {
      delegate.runExclusive(() -> {
        // Cleared first, so after a failed read the delegate holds only what was parsed before the
        // failure, possibly nothing.
        delegate.clear();
        try {
          byte[] buffer = storage.read();
          try (ByteArrayInputStream stream = new ByteArrayInputStream(buffer)) {
            serializer.read(delegate, stream);
          }
        } catch (Exception e) {
          Logger.warn(e, "Cannot read managed property store from disk");
        }
      });
    } catch (Throwable t) {
      // Whatever runExclusive throws, checked or not, is rethrown without being declared.
      throw rethrow(t);
    }
  }

  @Override
  public Object runSynchronized(ThrowingSupplier task) throws Throwable {
    // Synchronizes through the delegate, so stores sharing one delegate share its locking.
    return delegate.runSynchronized(task);
  }

  /* Typed access under the names the stores' users call. */

  /** Stores the value, or removes the key when the value is null. */
  public void setProperty(String key, String value) {
    // A null value removes the key instead of storing it, and the boxed Character overload follows
    // the same rule.
    if (value == null) {
      remove(key);
    } else {
      put(key, value);
    }
  }

  public void setValue(String key, String value) {
    setProperty(key, value);
  }

  public void set(String key, String value) {
    setProperty(key, value);
  }

  public void set(String key, boolean value) {
    setBoolean(key, value);
  }

  public void setValue(String key, boolean value) {
    setBoolean(key, value);
  }

  public void set(String key, char value) {
    setChar(key, value);
  }

  public void set(String key, Character value) {
    if (value == null) {
      remove(key);
    } else {
      setChar(key, value);
    }
  }

  public void setValue(String key, int value) {
    setInt(key, value);
  }

  public void setValue(String key, long value) {
    // Stored as a decimal string, so 42L is kept as 42.
    put(key, Long.toString(value));
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
