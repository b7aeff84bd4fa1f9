/*
 * Bundles a store with two maps from folder items to connection lists. The maps start empty, and
 * their references are final but the maps themselves stay mutable for package code to fill.
 */
package app.utils.connman.connections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.SharedItem;
import app.utils.connman.Connection2;

/**
 * Values container class for decision making
 */
class SyncPlan {
    final ConnectionStore manager;
    final Map<SharedItem, List<Connection2>> childrenByFolder;
    final Map<SharedItem, List<Connection2>> strayByFolder;

    SyncPlan (ConnectionStore manager) {
        this.manager = manager;
        this.childrenByFolder = new HashMap<>();
        this.strayByFolder = new HashMap<>();
    }
}
