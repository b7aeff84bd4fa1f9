package app.utils.connman;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colours the user picked for a connection and for the elements under it (databases,
 * collections, replica set members), kept per connection store id.
 */
public class ColorPreferenceStore {
	private static final PreferenceFile FILE = new PreferenceFile("element-colors.xml");
	private static final Map<String, ColorPreferenceStore> STORES = new ConcurrentHashMap<>();

	private final String id;

	private ColorPreferenceStore(String id) {
		this.id = id;
	}

	public static ColorPreferenceStore forUser(Object id) {
		return STORES.computeIfAbsent(String.valueOf(id), ColorPreferenceStore::new);
	}

	/**
	 * Creates the stores of the given connection keys up front.
	 */
	public static void setRecentKeys(Set keys) {
		for (final Object key : keys) {
			forUser(key);
		}
	}

	private String key(Object... path) {
		return id + PreferenceFile.join(path);
	}

	/**
	 * The colour stored for the element at the path (the connection itself for an empty path), or
	 * null.
	 */
	public Color getColor(String... path) {
		final String value = FILE.get(key((Object[]) path));
		if (value == null) {
			return null;
		}
		final String[] rgb = value.split(",");
		try {
			return new Color(Display.getDefault(), new RGB(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]),
					Integer.parseInt(rgb[2])));
		} catch (RuntimeException e) {
			return null;
		}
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
	 * Stores the colour for the element at the path; null removes it.
	 */
	public void setColor(Color color, String... path) {
		FILE.put(key((Object[]) path), color == null ? null
				: color.getRed() + "," + color.getGreen() + "," + color.getBlue());
	}
}
