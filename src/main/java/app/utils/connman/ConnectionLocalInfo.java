/*
 * Keeps per-connection key/value properties in a process-wide map, loaded once from a JSON file in
 * the user's roaming home folder and written back by a background thread. Each public accessor
 * first loads the file if needed and stamps the connection with a last_seen time. setProperty and
 * removeProperty then signal the writer only when a stored value actually changed, and the writer
 * saves a filtered copy together with a version number.
 */
package app.utils.connman;

import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public enum ConnectionLocalInfo {
    INSTANCE;

    private static final int FILE_VERSION = 1;
    private static final String VERSION_KEY = "VERSION";
    private static final String INFO_KEY = "INFO";
    private static final String FILE_NAME = "resources-info.local";
    private static final String LAST_SEEN_KEY = "last_seen";

    /**
     * Maps a connection name to a synchronized map of that connection's properties, including its
     * last_seen timestamp.
     */
    private final Map resourcesInfo = Collections.synchronizedMap(new HashMap<>());

    private final AtomicBoolean resourcesInfoLoaded = new AtomicBoolean(false);

    /** Set when a save is pending; guarded by the resourcesInfo monitor. */
    private boolean saveRequested;

    /**
     * A single daemon-less loop waits for a notify and then writes the whole map. Signals sent
     * while a save runs are remembered, so another save follows.
     */
    ConnectionLocalInfo() {
        // background writer: saves the info file whenever a change is signalled
        new app.utils.NamedThread(() -> {
            while (true)
                try {
                    synchronized (resourcesInfo) {
                        // Waiting in a loop on the flag covers spurious wakeups, and also covers
                        // notifications sent before the thread began waiting.
                        while (!saveRequested)
                            resourcesInfo.wait();
                        saveRequested = false;
                    }
                    saveResourcesInfo();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
        }, "ConnectionLocalInfo::saveResourcesInfo").start();
    }

    private Map getResourceProperties(String connectionName) {
        return (Map) resourcesInfo.computeIfAbsent(connectionName, k -> Collections.synchronizedMap(new HashMap()));
    }

    public void setProperty(String connectionName, String key, String value) {
        loadSharedResourcesSettings();
        updateLastSeen(connectionName);

        Map resourceProperties = getResourceProperties(connectionName);
        // put returns the previous value, so setting a key to the value it already holds, such as
        // "x" over "x", requests no save.
        if (!Objects.equals(resourceProperties.put(key, value), value)) {
            triggerSaveResourcesInfo();
        }
    }

    public void removeProperty(String connectionName, String key) {
        loadSharedResourcesSettings();
        updateLastSeen(connectionName);

        Map resourceProperties = getResourceProperties(connectionName);
        if (resourceProperties.remove(key) != null) {
            triggerSaveResourcesInfo();
        }
    }

    public String getProperty(String connectionName, String key) {
        loadSharedResourcesSettings();
        // Reading refreshes last_seen but requests no save, so the new time reaches the file only
        // with the next save caused by a change.
        updateLastSeen(connectionName);
        return (String) (getResourceProperties(connectionName)).get(key);
    }

    private void updateLastSeen(String connectionName) {
        (getResourceProperties(connectionName)).put("last_seen", Instant.now().toString());
    }

    private synchronized void loadSharedResourcesSettings() {
        if (this.resourcesInfoLoaded.get()) {
            return;
        }
        Map map = app.utils.JsonFileStore.getInstance().load(getResourcesInfoFile());
        // When load returns null or the result has no INFO map, the map stays empty but is still
        // marked loaded, so the file is not read again.
        if (map != null && map.containsKey("INFO")) {
            Object o = map.get("INFO");
            if (o instanceof Map) {
                ((Map) o)
                        .forEach((K, V) -> this.resourcesInfo.put((String) K, Collections.synchronizedMap((Map) V)));
            }
        }

        this.resourcesInfoLoaded.set(true);
    }

    private void triggerSaveResourcesInfo() {
        synchronized (this.resourcesInfo) {
            this.saveRequested = true;
            this.resourcesInfo.notify();
        }
    }

    private void saveResourcesInfo() {
        Map map = new HashMap<>();

        map.put("VERSION", 1);
        map.put("INFO", removeNotSeenResourceInfo());

        app.utils.JsonFileStore.getInstance().save(getResourcesInfoFile(), map);
    }

    private Map removeNotSeenResourceInfo() {
        HashMap result = new HashMap();

        // entries not seen for more than 90 days are dropped
        this.resourcesInfo.forEach(
                (k, v) -> {
                    // Entries without last_seen are kept; the others are kept up to 90 whole days
                    // old, so one seen 90 days ago is saved and one seen 91 days ago is left out.
                    // Stale entries are only left out of the file, not removed from memory.
                    if (!((Map) v).containsKey("last_seen") ||
                            ChronoUnit.DAYS.between(Instant.parse((CharSequence) ((Map) v).get("last_seen")), Instant.now()) <= 90L) {
                        // Copying under the inner map's lock gives a consistent snapshot while
                        // other threads may be writing to it.
                        synchronized ((Map) v) {
                            result.put(k, new HashMap((Map) v));
                        }
                    }
                });
        return result;
    }

    private Path getResourcesInfoFile() {
        return app.utils.AppPaths.getHomeRoamingFile("resources-info.local");
    }
}
