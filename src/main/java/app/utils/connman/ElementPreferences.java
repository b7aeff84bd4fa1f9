package app.utils.connman;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the user set on the elements of a connection: aliases, notes, comments, flags, options,
 * hidden and enabled states; kept per connection store id. An element is named by its path
 * (database, folder type key, name ...).
 */
public class ElementPreferences {
	private static final PreferenceFile FILE = new PreferenceFile("element-preferences.xml");
	private static final Map<String, ElementPreferences> STORES = new ConcurrentHashMap<>();

	private final String id;

	private ElementPreferences(String id) {
		this.id = id;
	}

	public static ElementPreferences forUser(Object id) {
		return STORES.computeIfAbsent(String.valueOf(id), ElementPreferences::new);
	}

	/**
	 * Creates the stores of the given connection keys up front.
	 */
	public static void setActiveUserIds(Set ids) {
		for (final Object id : ids) {
			forUser(id);
		}
	}

	private String key(String attribute, Object... path) {
		return id + PreferenceFile.join(path) + "#" + attribute;
	}

	private String get(String attribute, Object... path) {
		return FILE.get(key(attribute, path));
	}

	private void set(String attribute, String value, Object... path) {
		FILE.put(key(attribute, path), value == null || value.isEmpty() ? null : value);
	}

	public String getAlias(String... path) {
		return get("alias", (Object[]) path);
	}

	public void setAlias(String alias, String... path) {
		set("alias", alias, (Object[]) path);
	}

	public String getAnnotation(String... path) {
		return get("note", (Object[]) path);
	}

	public void setAnnotation(String note, String... path) {
		set("note", note, (Object[]) path);
	}

	public String getComment(Object... path) {
		return get("comment", path);
	}

	public void setComment(String comment, Object... path) {
		set("comment", comment, path);
	}

	public String getFlag(Object... path) {
		return get("flag", path);
	}

	public void setFlag(String flag, Object... path) {
		set("flag", flag, path);
	}

	public String getOptions(Object... path) {
		return get("options", path);
	}

	public void setOptions(String options, Object... path) {
		set("options", options, path);
	}

	public Boolean getEnabled(Object... path) {
		final String value = get("enabled", path);
		return value == null ? null : Boolean.valueOf(value);
	}

	public void setEnabled(Boolean enabled, Object... path) {
		set("enabled", enabled == null ? null : enabled.toString(), path);
	}

	public Boolean isHidden(Object... path) {
		final String value = get("hidden", path);
		return value == null ? null : Boolean.valueOf(value);
	}

	public void setHidden(Boolean hidden, Object... path) {
		set("hidden", hidden == null ? null : hidden.toString(), path);
	}

	/**
	 * Moves everything stored for the element at one path to another path.
	 */
	public void renameEntry(String[] from, String[] to) {
		FILE.copyPrefix(id + PreferenceFile.join((Object[]) from) + "#", id + PreferenceFile.join((Object[]) to) + "#", true);
	}

	/**
	 * Forgets everything stored for a database and the elements under it.
	 */
	public void dropDatabase(String databaseName) {
		FILE.removePrefix(id + PreferenceFile.join(databaseName) + "#");
		FILE.removePrefix(id + PreferenceFile.join(databaseName) + "/");
	}

	/**
	 * Takes over everything another store holds; entries of this store with the same path are
	 * replaced.
	 */
	public void copyFrom(ElementPreferences other) {
		if (other == null || other == this) {
			return;
		}
		FILE.copyPrefix(other.id + "/", id + "/", false);
		FILE.copyPrefix(other.id + "#", id + "#", false);
	}

	/**
	 * Takes over what was stored under the connection's own id, so elements keep their settings
	 * once the connection is registered with its deployment.
	 */
	public void migrate(Connection3 connection) {
		if (connection == null || connection.getInfoUuid() == null) {
			return;
		}
		copyFrom(forUser(connection.getInfoUuid()));
	}
}
