/*
 * Remembers per-window state (size, location, sash weights, maximized, fullscreen and collapsed
 * flags, expanded connection groups) as values in a map keyed by a window id plus a fixed suffix.
 * open loads the map from a JSON settings file in the app directory; each persistent save updates
 * the map, creating it if needed, and writes the whole map back once a file path is set. The temp
 * size and location methods keep values only in a second in-memory map that is never written.
 * Loads return the caller's default when no map exists, the key is absent or parsing fails.
 */
package app.utils.settings;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import app.utils.JsonFileStore;
import app.utils.AppPaths;

/**
 * Util for storing/restoring window state.
 *
 */
public class WindowStateManager {
    /**
     * Null until open or the first persistent save; load methods treat null as nothing stored and
     * return the default.
     */
    private Map settings = null;
    /**
     * Session-only store for the temp size and location methods; never written to disk.
     */
    private Map tempSettings = new HashMap();
    /**
     * Null until open runs; until then saves change only the in-memory map.
     */
    private Path settingsFile = null;
    /**
     * Each key is the window id followed by one of these suffixes, e.g. id "main" with this one
     * gives "main_size".
     */
    private static String sizeSuffix = "_size";
    private static String locationSuffix = "_location";
    private static String sashWeightsSuffix = "_sash_weights";
    private static String maximizedSuffix = "_maximized";
    private static String fullscreenSuffix = "_fullscreen";
    private static String collapsedSuffix = "_collapsed";
    private static String expandedConnGroupsSuffix = "_expanded_conn_groups";

    WindowStateManager() {
    }

    public synchronized void saveMaximized(String id, boolean isMaximized) {
        // The session-restore check only adds a debug log; the value is stored here either way.
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveMaximized to application state", id);
        }
        if (settings == null) {
            settings = new HashMap();
        }
        settings.put(id + maximizedSuffix, isMaximized ? "true" : "false");
		// Without a file the value lives only in memory, and a later open replaces the map with
		// the file's contents.
		if (settingsFile == null)return;
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized boolean loadMaximized(String id, boolean defaultSetting) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadMaximized to application state", id);
        }
        if (settings == null) {
            return defaultSetting;
        }
        Object isMaximized = settings.get(id + maximizedSuffix);
        try {
            if (isMaximized == null) {
                return defaultSetting;
            }
            // Parses the value's text, so a stored "true" string or a Boolean both read as true,
            // and any other text reads as false.
            return Boolean.parseBoolean(isMaximized.toString());
        } catch (Exception ex) {
            Logger.error("Maximized state of " + id + " not found: " + ex + " saved object: " + isMaximized);
            return defaultSetting;
        }
    }

    public synchronized void saveFullscreen(String id, boolean isFullscreen) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveFullscreen to application state", id);
        }
        if (settings == null) {
            settings = new HashMap();
        }
        settings.put(id + fullscreenSuffix, isFullscreen ? "true" : "false");
		if (settingsFile == null) return;
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized boolean loadFullscreen(String id, boolean isFullscreen) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadFullscreen to application state", id);
        }
        if (settings == null) {
            return isFullscreen;
        }
        Object fs = settings.get(id + fullscreenSuffix);
        try {
            if (fs == null) {
                return isFullscreen;
            }
            return Boolean.parseBoolean(fs.toString());
        } catch (Exception ex) {
            Logger.error("Fullscreen state of " + id + " not found: " + ex + " saved object: " + fs);
            return isFullscreen;
        }
    }

    /**
     * Reads the stored shell size for the id, at least 100x100, or the given default.
     */
    public synchronized Point loadSize(String id, Point defaultPoint) {

        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadSize to application state", id);
        }
		if (settings == null)return defaultPoint;

        Object nodeObj = settings.get(id + sizeSuffix);
        try {
            // Only a String value is parsed; a missing key or a value of another type returns the
            // default.
            if (!(nodeObj instanceof String)) return defaultPoint;
            String s = (String) nodeObj;

            // Each axis is raised to at least 100: a stored "40,600" comes back as (100, 600).
            return atLeast(parsePoint(s), 100, 100);
        } catch (Exception ex) {
            // parsePoint throws on text such as "800" or "a,b"; the error is logged and the
            // default returned below.
            Logger.error(ex, "size for id: {0} not found. Value was {1}", id, nodeObj);
        }
        return defaultPoint;
    }

    public synchronized void saveSize(String id, Point point) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveSize to application state", id);
        }
        if (settings == null) {
            settings = new HashMap();
        }
        // Stored as "x,y", e.g. (800, 600) becomes "800,600", the form parsePoint reads back.
        settings.put(id + sizeSuffix, formatPoint(point));
		if (settingsFile == null)return ;
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized Point loadTempSize(String id, Point defaultPoint) {

        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadTempSize to application state", id);
        }

        // tempSettings is created with the object, so no null check is needed here.
        Object nodeObj = tempSettings.get(id + sizeSuffix);
        try {
            if (!(nodeObj instanceof String)) return defaultPoint;
            String s = (String) nodeObj;
            return atLeast(parsePoint(s), 100, 100);
        } catch (Exception ex) {
            Logger.error(ex, "size for id: {0} not found. Value was {1}", id, nodeObj);
        }
        return defaultPoint;
    }

    public synchronized void saveTempSize(String id, Point point) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveTempSize to application state", id);
        }
        tempSettings.put(id + sizeSuffix, formatPoint(point));
    }

    public synchronized Point loadLocation(String id, Point defaultPoint) {

        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadLocation to application state", id);
        }
        if (settings == null) {
            return defaultPoint;
        }
        Object nodeObj = settings.get(id + locationSuffix);
        try {
            if (!(nodeObj instanceof String)) return defaultPoint;

            String s = (String) nodeObj;

            // Unlike size, location is returned without clamping, so negative coordinates come
            // back as stored.
            return parsePoint(s);
        } catch (Exception ex) {
            Logger.error("location of " + id + " not found: " + ex + " saved object: " + nodeObj);
        }
        return defaultPoint;
    }

    public synchronized void saveLocation(String id, Point point) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveLocation to application state", id);
        }
        if (settings == null) {
            settings = new HashMap();
        }
        settings.put(id + locationSuffix, formatPoint(point));
		if (settingsFile == null) return;
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized Point loadTempLocation(String id, Point defaultPoint) {

        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadTempLocation to application state", id);
        }

        Object nodeObj = tempSettings.get(id + locationSuffix);
        try {
            if (!(nodeObj instanceof String)) return defaultPoint;

            String s = (String) nodeObj;

            return parsePoint(s);
        } catch (Exception ex) {
            Logger.error("location of " + id + " not found: " + ex + " saved object: " + nodeObj);
        }
        return defaultPoint;
    }

    public synchronized void saveTempLocation(String id, Point point) {

        tempSettings.put(id + locationSuffix, formatPoint(point));

    }

    public synchronized int[] loadWeights(String id, int[] defaultWeights) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadWeights to application state", id);
        }
        if (settings == null) {
            return defaultWeights;
        }
        Object weights = settings.get(id + sashWeightsSuffix);
        try {
            // Drops the first and last characters, the brackets from List.toString, then splits on
            // commas: "[30, 70]" gives {30, 70}. A missing key leaves weights null, and the
            // resulting exception lands in the catch, returning the default.
            String[] parts = weights.toString().substring(1, weights.toString().length() - 1).split(",");
            int[] arr = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                arr[i] = Integer.parseInt(parts[i].trim());
            }
            return arr;
        } catch (Exception ex) {
            Logger.error("weights of " + id + " not found: " + ex + " saved object: " + weights);
            return defaultWeights;
        }
    }

    public synchronized void saveWeights(String id, int[] weights) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveWeights to application state", id);
        }
        if (settings == null) {
            settings = new HashMap();
        }
        // Boxing into a List makes toString produce the "[a, b]" form that loadWeights strips and
        // splits.
        List weightsL = Arrays.stream(weights).boxed().collect(Collectors.toList());
        Logger.debug(weightsL);
        settings.put(id + sashWeightsSuffix, weightsL.toString());
		if (settingsFile == null) return ;
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized boolean loadCollapsed(String id, boolean defaultCollapsed) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadCollapsed to application state", id);
        }
        if (settings == null) {
            return defaultCollapsed;
        }
        Object isCollapsed = settings.get(id + collapsedSuffix);
        try {
            if (isCollapsed == null) {
                return defaultCollapsed;
            }
            return Boolean.parseBoolean(isCollapsed.toString());
        } catch (Exception ex) {
            Logger.error("Collapsed state of " + id + " not found: " + ex + " saved object: " + isCollapsed);
            return defaultCollapsed;
        }
    }

    public synchronized void saveCollapsed(String id, boolean isCollapsed) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveCollapsed to application state", id);
        }
        if (settings == null) {
            settings = new HashMap();
        }
        // This flag is stored as a Boolean object; loadCollapsed goes through toString, so either
        // form reads back.
        settings.put(id + collapsedSuffix, isCollapsed);
		if (settingsFile == null) return ;
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized void saveExpandedConnectionGroups(final String id, final Set<String> expandedGroups) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.saveExpandedConnectionGroups to application state", id);
        }
        if (settings == null) {
            settings = new HashMap();
        }
        // Joins the ids with '|': {a, b} gives "a|b", and an empty set gives "".
        StringBuilder groups = new StringBuilder();
        boolean first = true;
        for (String uuid : expandedGroups) {
            // first is cleared after the first id, so each later id is preceded by a separator.
            if (first)
                first = !first;
            else groups.append('|');
            groups.append(uuid);
        }
        settings.put(id + expandedConnGroupsSuffix, groups.toString());
		if (settingsFile == null) return ;
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized Set<String> loadExpandedConnectionGroups(final String id) {
        if (AppProperties.getInstance().isSessionRestoreEnabled()) {
            Logger.debug("consider moving {0}.loadExpandedConnectionGroups to application state", id);
        }
        if (settings == null) {
            return null;
        }
        Set<String> expandedGroups = new HashSet<>();
        Object stored = settings.get(id + expandedConnGroupsSuffix);
        if (stored instanceof String) {
            // split takes a regex, so the bar is escaped; a bare "|" would split between every
            // character.
            String[] uuids = ((String) stored).split("\\|");
            // An empty stored string means an empty set was saved, so an empty set is returned
            // rather than null.
            if (stored.equals(""))
                return expandedGroups;
            for (String uuid : uuids) {
                try {
                    expandedGroups.add(
                            uuid
                    );
                } catch (Exception ex) {
                    Logger.error("Couldn't read UUID for " + id + ": " + uuid);
                }
            }
        }
        // Null means nothing was saved for this id or no map exists; a stored non-String value
        // yields an empty set.
        return (stored == null ? null : expandedGroups);
    }

    public synchronized void clearExpandedConnectionGroups(final String id) {
        if (settings == null) {
            return;
        }
        settings.remove(id + expandedConnGroupsSuffix);
        JsonFileStore.getInstance().save(settingsFile,settings);
    }

    public synchronized void removeGeometry(String id) {
        if (settings == null) {
            return;
        }
        // Removes only size, location and sash weights; the flags and expanded groups for the id
        // remain.
        settings.remove(id + sizeSuffix);
        settings.remove(id + locationSuffix);
        settings.remove(id + sashWeightsSuffix);
        JsonFileStore.getInstance().save(settingsFile, settings);
    }

    public synchronized void open() {
        // Fixing the path makes later saves write to disk; the loaded map replaces anything saved
        // in memory before this call.
        settingsFile = AppPaths.getAppFile("shell-size-position.settings");
        settings = JsonFileStore.getInstance().load(settingsFile);
        Logger.debug(this);
    }

    protected static String formatPoint(Point point) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder .append( point.x).append(",").append( point.y);
        return strBuilder.toString();
    }

    protected static Point parsePoint(String s) {
        String[] splits = s.split(",");
        // Expects "x,y": a value without a comma throws an index error and non-digits or spaces
        // throw NumberFormatException, both caught by the loaders; parts after the second are
        // ignored.
        return new Point(Integer.valueOf(splits[0]), Integer.valueOf(splits[1]));
    }

    protected Point atLeast(Point p, int x, int y) {
        // Raises each axis to its minimum: (50, 300) with 100, 100 becomes (100, 300).
        return new Point(Math.max(p.x, x), Math.max(p.y, y));
    }

    @Override
    public String toString() {
        // Otherwise lists every key and value on its own tab-indented line, which open writes to
        // the debug log.
        if (settings == null)
            return getClass()+" no config loaded";
        StringBuilder sb = new StringBuilder(getClass().toString());
        settings.forEach((k, v) -> {
            sb.append("\n\t" + k + ": " + v);
        });
        return sb.toString();
    }


    /* The same values under the names the window and sash helpers use. */

    public void onPropertiesLoaded() {
        // Each call re-reads the file through open, replacing the in-memory map.
        open();
    }

}
