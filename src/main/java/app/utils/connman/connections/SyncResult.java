package app.utils.connman.connections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ShareableResource;
import app.model.SharedItem;
import app.utils.connman.Connection2;

/**
 * What a sync does in each shared folder: the connections it adopts, the resources it keeps
 * (and updates) and the strays it moves.
 */
class SyncResult {
    /**
     * The store the sync works against. All three maps below start empty and are keyed by shared
     * folder item.
     */
    final ConnectionStore manager;
    final Map<SharedItem, List<Connection2>> adoptedByFolder;
    final Map<SharedItem, List<ShareableResource>> keptByFolder;
    final Map<SharedItem, List<ShareableResource>> strayInfosByFolder;

    SyncResult (ConnectionStore manager) {
        this.manager = manager;
        // Plain HashMaps, so a SyncResult must be filled and read by one thread at a time, or
        // guarded by its user.
        this.adoptedByFolder = new HashMap<>();
        this.keptByFolder = new HashMap<>();
        this.strayInfosByFolder = new HashMap<>();
    }
}
