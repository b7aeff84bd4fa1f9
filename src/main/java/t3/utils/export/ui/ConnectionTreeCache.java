/*
 * Process-wide singleton that hands out one ConnectionTree per connection, so metadata cached in a
 * tree is reused by every caller until that connection closes.
 */
package t3.utils.export.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import t3.veltavio.jdbc.VeltaVioEditor;

public enum ConnectionTreeCache {
    INSTANCE;

    private final Map<VeltaVioEditor, ConnectionTree> cache;

    private ConnectionTreeCache() {
        cache = Collections.synchronizedMap(new HashMap<>());
    }

    public ConnectionTree forConnection(VeltaVioEditor connection) {
        ConnectionTree tree = cache.get(connection);
        if (tree == null) {
            tree = new ConnectionTree(connection);

            // The close action drops the entry, so a closed connection's tree is not handed out
            // again.
            cache.put(connection, tree);
            connection.addCloseAction(() -> {
                cache.remove(connection);
            });
        }
        return tree;
    }
}
