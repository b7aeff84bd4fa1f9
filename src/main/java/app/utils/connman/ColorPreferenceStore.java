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

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XStreamFactory;

/**
 * The colours the user picked for a connection (its default colour) and for the elements under it
 * (databases, collections, replica set members), kept per connection store id. All stores live in
 * one XML file of the roaming folder, written on every change.
 */
public class ColorPreferenceStore {
	static final Integer VERSION = 1;
	private static final String FILE_NAME = "element-colors.xml";
	/**
	 * Null until first use, then loaded from the file once for the whole process.
	 */
	private static Map<String, ColorPreferenceStore> stores = null;
	/** Set when the existing file could not be read; it is then not written over. */
	private static boolean readFailed = false;

	/** Colour of each element, keyed by its path. */
	Map colors = new HashMap();
	/** Colour of the connection itself. */
	RGB defaultColor;
	/** When a colour was last changed. */
	Instant lastUsed;

	ColorPreferenceStore() {
	}

	public static void registerConverters(XStream xstream) {
		xstream.registerConverter(new SettingsConverter());
		xstream.alias("elementColors", ColorPreferenceStore.class);
	}

	@SuppressWarnings("unchecked")
	private static synchronized Map<String, ColorPreferenceStore> stores() {
		if (stores == null) {
			stores = new HashMap<>();
			final Path file = AppPaths.getHomeRoamingFile(FILE_NAME);
			// A missing file leaves the map empty. Content that is not a Map is ignored.
			if (file != null && Files.exists(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					final Object read = XStreamFactory.fromXML(in);
					if (read instanceof Map) {
						stores.putAll((Map<String, ColorPreferenceStore>) read);
					}
				} catch (Exception e) {
					Logger.error(e, "Could not read {}", file);
					// From now on save writes nothing, so the file that could not be read is not
					// written over.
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
				// A copy of the map is written, not the live one.
				XStreamFactory.writeXml(new HashMap<>(stores()), out);
			}
		} catch (Exception e) {
			Logger.error(e, "Could not write {}", file);
		}
	}

	public static synchronized ColorPreferenceStore forUser(Object id) {
		// The key is String.valueOf(id), so a null id uses the key "null". A newly created store
		// reaches the file only with the next save.
		return stores().computeIfAbsent(String.valueOf(id), k -> new ColorPreferenceStore());
	}

	/**
	 * Creates the stores of the given connection keys up front.
	 */
	public static void setRecentKeys(Set keys) {
		for (final Object key : keys) {
			forUser(key);
		}
	}

	private static String key(Object... path) {
		return PreferenceFile.join(path);
	}

	/**
	 * The colour stored for the element at the path (the connection itself for an empty path), or
	 * null.
	 */
	public synchronized Color getColor(String... path) {
		final RGB rgb = path == null || path.length == 0 ? defaultColor : (RGB) colors.get(key((Object[]) path));
		// A new Color is built on every call from the stored RGB.
		return rgb == null ? null : new Color(Display.getDefault(), rgb);
	}

	public Color findColor(String... path) {
		return getColor(path);
	}

	public Color getNodeColor(String... path) {
		return getColor(path);
	}

	public Color colorFor(String... path) {
		return getColor(path);
	}

	/**
	 * Stores the colour for the element at the path (the connection itself for an empty path); null
	 * removes it.
	 */
	public void setColor(Color color, String... path) {
		// Changes are made under the instance lock. save runs after that lock is released and
		// takes the class lock itself.
		synchronized (this) {
			final RGB rgb = color == null ? null : color.getRGB();
			if (path == null || path.length == 0) {
				defaultColor = rgb;
			} else if (rgb == null) {
				colors.remove(key((Object[]) path));
			} else {
				colors.put(key((Object[]) path), rgb);
			}
			lastUsed = Instant.now();
		}
		save();
	}

	/**
	 * Removes the colours of the elements; the connection's own colour stays.
	 */
	public void clearColors() {
		synchronized (this) {
			colors.clear();
			lastUsed = Instant.now();
		}
		save();
	}

	/**
	 * Takes over all colours of the other store.
	 */
	public void copyFrom(ColorPreferenceStore other) {
		if (other == null || other == this) {
			return;
		}
		synchronized (this) {
			// The map is copied, so later changes to either store do not affect the other.
			colors = new HashMap(other.colors);
			defaultColor = other.defaultColor;
			lastUsed = Instant.now();
		}
		save();
	}

	/**
	 * The connection's own colour as "#rrggbb"; empty when it has none.
	 */
	public synchronized String toColorString() {
		// For example, RGB(255, 128, 0) gives "#ff8000".
		return defaultColor == null ? "" : String.format("#%02x%02x%02x", defaultColor.red, defaultColor.green, defaultColor.blue);
	}

	/**
	 * Sets the connection's own colour from "#rrggbb" (the "#" may be left out); other text is
	 * ignored.
	 */
	public void setFromString(String color) {
		// For example, " #FF8000 " gives 0xFF8000, which is red 255, green 128, blue 0. Text that
		// is not six hex digits changes nothing.
		final String hex = color == null ? "" : color.strip().replaceFirst("^#", "");
		if (!hex.matches("[0-9a-fA-F]{6}")) {
			return;
		}
		final int value = Integer.parseInt(hex, 16);
		synchronized (this) {
			defaultColor = new RGB((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
			lastUsed = Instant.now();
		}
		save();
	}

	/**
	 * The connection's own colour, or null.
	 */
	public synchronized RGB toRgb() {
		return defaultColor;
	}
}
