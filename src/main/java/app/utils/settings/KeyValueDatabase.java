package app.utils.settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The named key-value stores of the application directory, each opened once and shared.
 */
public class KeyValueDatabase {

    private static final KeyValueDatabase INSTANCE = new KeyValueDatabase();

    private final Map<String, KeyValueStore> stores = new ConcurrentHashMap<>();

    public static KeyValueDatabase getInstance() {
        return INSTANCE;
    }

    public KeyValueStore getStore(String name) {
        // computeIfAbsent opens each name at most once, even under concurrent calls; later calls
        // get the same store.
        return stores.computeIfAbsent(name, KeyValueStore::forName);
    }
}
