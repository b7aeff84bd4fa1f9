/*
 * Wraps a map from collection reference to root node in a final field and returns that same map.
 */
package t3.eldanex.gui.reschema;

import java.util.Map;

import t3.eldanex.gui.schema.tree.RootNode;

class MapHolder {
    private final Map<CollectionRef, RootNode> map;

    public MapHolder(Map<CollectionRef, RootNode> map) {
        this.map = map;
    }

    public Map<CollectionRef, RootNode> getMap() {
        return map;
    }
}
