package app.utils.connman;

import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XStreamFactory;

/**
 * What the user set on the elements of a connection: aliases, notes and hidden flags, kept per
 * connection store id. An element is named by its path (database, folder type key, name ...); the
 * values of the connection itself (the empty path) are the defaults. All stores live in one XML
 * file of the roaming folder (written through {@link ConnectionRecordConverter}), written on every
 * change.
 */
public class ElementPreferences {
	private static final String FILE_NAME = "element-preferences.xml";
	/**
	 * Null until the first call of stores(), which reads the file once and keeps every store in
	 * memory from then on.
	 */
	private static Map<String, ElementPreferences> stores = null;
	/** Set when the existing file could not be read; it is then not written over. */
	private static boolean readFailed = false;

	/** Alias, note and hidden flag of the connection itself. */
	String defaultAlias;
	String defaultAnnotation;
	Boolean defaultFlag = false;
	/** Alias, note and hidden flag of each element, keyed by its path. */
	Map aliases = new HashMap();
	Map annotations = new HashMap();
	Map flags = new HashMap();
	/** Further per-element entries of the file; kept as read and written back. */
	Map lastSeen = new HashMap();
	Map owners = new HashMap();
	/** When a value was last changed. */
	Instant lastAccess;

	public ElementPreferences() {
	}

	public static void configure(XStream xstream) {
		xstream.registerConverter(new ConnectionRecordConverter());
		xstream.alias("elementPreferences", ElementPreferences.class);
	}

	@SuppressWarnings("unchecked")
	private static synchronized Map<String, ElementPreferences> stores() {
		if (stores == null) {
			stores = new HashMap<>();
			final Path file = AppPaths.getHomeRoamingFile(FILE_NAME);
			if (file != null && Files.exists(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					final Object read = XStreamFactory.fromXML(in);
					// The file holds a map from store id to store; any other content leaves the
					// stores empty.
					if (read instanceof Map) {
						stores.putAll((Map<String, ElementPreferences>) read);
					}
				} catch (Exception e) {
					Logger.error(e, "Could not read {}", file);
					// The stores stay usable in memory, but save() returns at once from now on.
					readFailed = true;
				}
			}
		}
		return stores;
	}

	private static synchronized void save() {
		final Path file = AppPaths.getHomeRoamingFile(FILE_NAME);
		if (file == null || readFailed) {
			return;
		}
		try {
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				// A copy of the map of stores is handed to the writer; the store objects inside
				// are not copied.
				XStreamFactory.writeXml(new HashMap<>(stores()), out);
			}
		} catch (Exception e) {
			Logger.error(e, "Could not write {}", file);
		}
	}

	public static synchronized ElementPreferences forUser(Object id) {
		// The key is the string form of the id, so a null id gets the key "null". A new store
		// reaches the file only with the next save.
		return stores().computeIfAbsent(String.valueOf(id), k -> new ElementPreferences());
	}

	/**
	 * Creates the stores of the given connection keys up front.
	 */
	public static void setActiveUserIds(Set ids) {
		for (final Object id : ids) {
			// Only creates missing stores; nothing is saved here.
			forUser(id);
		}
	}

	private static String key(Object... path) {
		return PreferenceFile.join(path);
	}

	private static boolean isEmpty(Object... path) {
		// A path whose key is empty addresses the connection's own defaults rather than an
		// element.
		return key(path).isEmpty();
	}

	private static String emptyToNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	@SuppressWarnings("unchecked")
	private void put(Map map, Object value, Object... path) {
		synchronized (this) {
			if (value == null) {
				map.remove(key(path));
			} else {
				map.put(key(path), value);
			}
			lastAccess = Instant.now();
		}
		save();
	}

	public synchronized String getAlias(String... path) {
		return isEmpty((Object[]) path) ? defaultAlias : (String) aliases.get(key((Object[]) path));
	}

	public void setAlias(String alias, String... path) {
		if (isEmpty((Object[]) path)) {
			synchronized (this) {
				// An empty alias becomes null, so clearing the text clears the alias.
				defaultAlias = emptyToNull(alias);
				lastAccess = Instant.now();
			}
			save();
		} else {
			put(aliases, emptyToNull(alias), (Object[]) path);
		}
	}

	public synchronized String getAnnotation(String... path) {
		return isEmpty((Object[]) path) ? defaultAnnotation : (String) annotations.get(key((Object[]) path));
	}

	public void setAnnotation(String note, String... path) {
		if (isEmpty((Object[]) path)) {
			synchronized (this) {
				defaultAnnotation = emptyToNull(note);
				lastAccess = Instant.now();
			}
			save();
		} else {
			put(annotations, emptyToNull(note), (Object[]) path);
		}
	}

	public synchronized Boolean isHidden(Object... path) {
		// Gives null for an element with no flag stored; only the connection's own flag starts as
		// false.
		return isEmpty(path) ? defaultFlag : (Boolean) flags.get(key(path));
	}

	public void setHidden(Boolean hidden, Object... path) {
		if (isEmpty(path)) {
			synchronized (this) {
				defaultFlag = hidden;
				lastAccess = Instant.now();
			}
			save();
		} else {
			put(flags, hidden, path);
		}
	}

	/**
	 * Moves everything stored for the element at one path (and the elements under it) to another
	 * path.
	 */
	public void renameEntry(String[] from, String[] to) {
		final String fromKey = key((Object[]) from);
		final String toKey = key((Object[]) to);
		synchronized (this) {
			// All five maps move, including the ones only kept for the file.
			for (final Map map : new Map[] { aliases, annotations, flags, lastSeen, owners }) {
				moveKeys(map, fromKey, toKey);
			}
			lastAccess = Instant.now();
		}
		save();
	}

	@SuppressWarnings("unchecked")
	private static void moveKeys(Map map, String fromKey, String toKey) {
		final Map moved = new HashMap();
		// Entries are removed and collected first, then put back, so a target under the source is
		// not moved twice in one pass. With keys "x" and "y", "x/c" becomes "y/c" and "xz" stays.
		// An entry already at a target key is overwritten.
		map.keySet().removeIf(k -> {
			final String key = (String) k;
			if (key.equals(fromKey) || key.startsWith(fromKey + "/")) {
				moved.put(toKey + key.substring(fromKey.length()), map.get(k));
				return true;
			}
			return false;
		});
		map.putAll(moved);
	}

	/**
	 * Forgets everything stored for a database and the elements under it.
	 */
	public void dropDatabase(String databaseName) {
		final String databaseKey = key(databaseName);
		synchronized (this) {
			for (final Map map : new Map[] { aliases, annotations, flags, lastSeen, owners }) {
				// The "/" after the key keeps "ab" when dropping "a", while "a" and "a/b" are
				// removed.
				map.keySet().removeIf(k -> k.equals(databaseKey) || ((String) k).startsWith(databaseKey + "/"));
			}
			lastAccess = Instant.now();
		}
		save();
	}

	/**
	 * Takes over everything another store holds; entries of this store with the same path are
	 * replaced.
	 */
	@SuppressWarnings("unchecked")
	public void copyFrom(ElementPreferences other) {
		if (other == null || other == this) {
			return;
		}
		synchronized (this) {
			synchronized (other) {
				// Null defaults of the other store leave this store's defaults as they are.
				if (other.defaultAlias != null) {
					defaultAlias = other.defaultAlias;
				}
				if (other.defaultAnnotation != null) {
					defaultAnnotation = other.defaultAnnotation;
				}
				if (other.defaultFlag != null) {
					defaultFlag = other.defaultFlag;
				}
				aliases.putAll(other.aliases);
				annotations.putAll(other.annotations);
				flags.putAll(other.flags);
				lastSeen.putAll(other.lastSeen);
				owners.putAll(other.owners);
			}
			lastAccess = Instant.now();
		}
		save();
	}

	/**
	 * Takes over what was stored under the connection's own id, so elements keep their settings
	 * once the connection is registered with its deployment.
	 */
	public void migrate(Connection3 connection) {
		if (connection == null || connection.getInfoUuid() == null) {
			return;
		}
		// forUser creates an empty store under that id if there is none. The source store is kept,
		// not removed.
		copyFrom(forUser(connection.getInfoUuid()));
	}
}
