package app.utils.connman;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XStreamFactory;

/**
 * A string map kept in an XML file of the roaming folder, written on every change.
 */
class PreferenceFile {
	private final String fileName;
	private Map<String, String> values = null;

	PreferenceFile(String fileName) {
		this.fileName = fileName;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> values() {
		if (values == null) {
			values = new HashMap<>();
			final Path file = AppPaths.getHomeRoamingFile(fileName);
			if (file != null && Files.exists(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					final Object read = XStreamFactory.fromXML(in);
					if (read instanceof Map) {
						values.putAll((Map<String, String>) read);
					}
				} catch (Exception e) {
					Logger.error(e, "Could not read {}", file);
				}
			}
		}
		return values;
	}

	private void save() {
		final Path file = AppPaths.getHomeRoamingFile(fileName);
		if (file == null) {
			return;
		}
		try {
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				XStreamFactory.writeXml(new HashMap<>(values), out);
			}
		} catch (Exception e) {
			Logger.error(e, "Could not write {}", file);
		}
	}

	synchronized String get(String key) {
		return values().get(key);
	}

	synchronized void put(String key, String value) {
		if (value == null) {
			if (values().remove(key) != null) {
				save();
			}
			return;
		}
		values().put(key, value);
		save();
	}

	/**
	 * Copies every entry whose key starts with fromPrefix to the same key under toPrefix.
	 */
	synchronized void copyPrefix(String fromPrefix, String toPrefix, boolean move) {
		final Map<String, String> copies = new HashMap<>();
		for (final Map.Entry<String, String> e : values().entrySet()) {
			if (e.getKey().startsWith(fromPrefix)) {
				copies.put(toPrefix + e.getKey().substring(fromPrefix.length()), e.getValue());
			}
		}
		if (copies.isEmpty()) {
			return;
		}
		if (move) {
			values().keySet().removeIf(k -> k.startsWith(fromPrefix));
		}
		values().putAll(copies);
		save();
	}

	synchronized void removePrefix(String prefix) {
		if (values().keySet().removeIf(k -> k.startsWith(prefix))) {
			save();
		}
	}

	/**
	 * Joins the non-null parts of an element path into one key part.
	 */
	static String join(Object... path) {
		final StringBuilder sb = new StringBuilder();
		if (path != null) {
			for (final Object part : path) {
				if (part != null) {
					sb.append('/').append(part);
				}
			}
		}
		return sb.toString();
	}
}
